/*
 * Shows an exam result screen: a drawable whose resource id arrives in the intent is scaled to the
 * screen width at a 5:3 ratio and set as the zoomable header of a pull-to-zoom scroll view, and
 * score, accuracy and time taken are written into text views below it. onCreate does all the work,
 * and getString and getString2 build the styled text for each label from a title, numbers and
 * units.
 */
package com.sylera.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;

public class DatiResultActivity extends BaseActivity {
	
	private PullToZoomScrollViewEx scrollView;
	private TextView l1,l2,l3,desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dati_result_layout);
		aQuery.id(R.id.title).text("考试成绩");
		aQuery.id(R.id.left).visible().clicked(this);
		
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        View zoomView = getLayoutInflater().inflate(R.layout.profile_zoom_view, null, false);
        View contentView = getLayoutInflater().inflate(R.layout.profile_content_view, null, false);
        DisplayMetrics dm = new DisplayMetrics();
        // A missing "resId" extra falls back to 0.
        int resId = getIntent().getIntExtra("resId", 0);
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        BitmapFactory.Options options=new BitmapFactory.Options();  
        // The first decode only reads the image's size into outWidth and outHeight, which the
        // scale factors below need.
        options.inJustDecodeBounds=true;  
        BitmapFactory.decodeResource(getResources(), resId, options);  
        Matrix m=new Matrix();  
        int width=dm.widthPixels;
        // Header height is three fifths of the screen width, so a 1080px-wide screen gives 648px.
        int height=width*3/5;
        // Scales each axis on its own, so the image is stretched to exactly width by height; a
        // 540x324 drawable gets factors 2.0 and 2.0.
        m.postScale((float)width/options.outWidth, (float)height/options.outHeight);   
        // The same options object is reused, so this flag must be reset or decodeResource would
        // return no bitmap.
        options.inJustDecodeBounds=false;  
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;  
        options.inDither=true;  
        Bitmap bitmap1=BitmapFactory.decodeResource(getResources(), resId, options);  
        // Filtering is on (last argument true) so the enlarged or shrunk image is smoothed.
        Bitmap temp=Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), m, true);  
        // Once the scaled copy exists, the full-size decode is freed. An image already at the header's
        // size comes back as itself and is kept.
        if (temp != bitmap1) {
            bitmap1.recycle();
        }
        ((ImageView)zoomView).setImageBitmap(temp);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        // Uses the same width and three-fifths height as the scaled bitmap so the header and its
        // image match.
        scrollView.setHeaderViewSize(dm.widthPixels, dm.widthPixels*3/5);
        
        l1 = (TextView) contentView.findViewById(R.id.l1);
        l2 = (TextView) contentView.findViewById(R.id.l2);
        l3 = (TextView) contentView.findViewById(R.id.l3);
        desc = (TextView) contentView.findViewById(R.id.desc);
        // Seconds are split into minutes and remaining seconds for the time line: 135 becomes "2"
        // minutes and "15" seconds.
        int seconds = getIntent().getIntExtra("seconds", 0);
        l1.setText(getString("得分", String.valueOf(getIntent().getIntExtra("percent", 0)), "分"));
        // The score line above and this accuracy line both read the same "percent" extra.
        l2.setText(getString("正确率", String.valueOf(getIntent().getIntExtra("percent", 0)), "%"));
        l3.setText(getString2("用时", String.valueOf(seconds/60), "分", String.valueOf(seconds%60), "秒"));
        desc.setText(getIntent().getStringExtra("desc"));
	}
	
	/**
	 * Produces the title, a blank line, then the number at double size in blue and the unit in
	 * grey. Each span's range is measured back from the builder's end just after the matching
	 * append, so every setSpan must follow its own append.
	 */
	private SpannableStringBuilder getString(String title,String num,String unit){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(title);
		builder.append("\n\n");
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2.0f);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff2293e1);
		builder.append(num);
		builder.setSpan(sizeSpan, builder.length() - num.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(colorSpan, builder.length() - num.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append(unit);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(0xff666666);
		builder.setSpan(colorSpan2, builder.length() - unit.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return builder;
	}
	
	/**
	 * Same layout as getString but for two number and unit pairs. The first pair is left out when
	 * its number is "0", so 45 seconds shows only "45" and its unit, while the second pair is
	 * always shown, even as "0".
	 */
	private SpannableStringBuilder getString2(String title,String num,String unit,String num2,String unit2){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(title);
		builder.append("\n\n");
		if(!num.equals("0")){
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2.0f);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff555555);
			builder.append(num);
			builder.setSpan(sizeSpan, builder.length() - num.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(colorSpan, builder.length() - num.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.append(unit);
			ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(0xff666666);
			builder.setSpan(colorSpan2, builder.length() - unit.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		RelativeSizeSpan sizeSpan3 = new RelativeSizeSpan(2.0f);
		ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(0xff555555);
		builder.append(num2);
		builder.setSpan(sizeSpan3, builder.length() - num2.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(colorSpan3, builder.length() - num2.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append(unit2);
		ForegroundColorSpan colorSpan4 = new ForegroundColorSpan(0xff666666);
		builder.setSpan(colorSpan4, builder.length() - unit2.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return builder;
	}

}
