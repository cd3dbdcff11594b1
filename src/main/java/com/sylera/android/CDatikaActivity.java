/*
 * Shows an answer-sheet grid with one numbered cell per timu row where is_cuoti=1, in addtime then
 * _id order, and two coloured summary lines above it. onCreate loads the rows once, builds the
 * summaries, sizes the cells from the screen width and fills MyAdapter. getLeftString must run
 * before getRightString, because it stores the answered count in answer_num and the correct count
 * is derived from it. A cell is green when my_answer equals answer, orange when it differs and
 * grey on white when my_answer is empty.
 */
package com.sylera.android;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.Util;

import java.util.List;

public class CDatikaActivity extends BaseActivity{
	private GridView list;
    private AbsListView.LayoutParams params;
    private int item_height;
    private MyAdapter adapter;
    private  TextView left;
    private TextView right;
    private static final int GREEN_COLOR=0xFF34CC42;
    private static final int ORANGE_COLOR=0xFFFF9000;
    private static final int GREY_COLOR=0xFF888888;
    /**
     * Answered count from getLeftString's query, reused by getRightString; zero until
     * getLeftString runs.
     */
    private int answer_num;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datika_layout);
		aQuery.id(R.id.title).text("答题卡");
		aQuery.id(R.id.left).visible().clicked(this);
		left=aQuery.id(R.id.t1).getTextView();
		right=aQuery.id(R.id.t2).getTextView();
		list=(GridView) this.findViewById(android.R.id.list);
		adapter=new MyAdapter(this);
		List<Timu>datas=TikuApplication.getInstance().getFinalDb().findAllByWhere(Timu.class, "is_cuoti=1","addtime,_id");
		// Left before right: getRightString subtracts its wrong count from answer_num, which only
		// getLeftString sets.
		left.setText(getLeftString(datas.size()));
		right.setText(getRightString());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // The cell height is the screen width minus Util.dp2px(this, 84), divided by 9; if that
	    // call returns 252 on a 1080-px-wide screen, each cell is (1080-252)/9 = 92 px tall.
	    item_height=(int) ((dm.widthPixels-Util.dp2px(CDatikaActivity.this, 12*7))/9.0);
	    // One shared LayoutParams object, applied to every cell in getView, so all cells get the
	    // same height.
	    params=new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,item_height);
	    for(int i=0;i<datas.size();i++){
	    	Item item=new Item();
	    	Timu timu=datas.get(i);
			item.answer=timu.getAnswer();
			item.my_answer=timu.getMy_answer();
			adapter.add(item);
	    }
	    list.setAdapter(adapter);
	}
    private class MyAdapter extends ArrayAdapter<Item>{
        
		public MyAdapter(Context context) {
			super(context,0);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated only when the grid has none to recycle; a recycled view is fully
			// restyled below, so no earlier colour survives.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.dati_list_item, null);
			}
			AQuery aq=aQuery.recycle(convertView);
			Item datika=getItem(position);
			// Cell labels are position+1, so the first row shows 1.
			if(!TextUtils.isEmpty(datika.my_answer)){
				if(datika.answer.equals(datika.my_answer)){
					aq.id(R.id.item).background(R.drawable.shape_green).textColor(GREEN_COLOR).text(String.valueOf(position+1));
				}else{
					aq.id(R.id.item).background(R.drawable.shape_orange).textColor(ORANGE_COLOR).text(String.valueOf(position+1));
				}
			}else{
				aq.id(R.id.item).background(R.drawable.shape_white).textColor(GREY_COLOR).text(String.valueOf(position+1));
			}
			convertView.setLayoutParams(params);
			return convertView;
		}

	
}
    private class Item{
    	private String answer;
    	private String my_answer;
    }
    private SpannableStringBuilder getLeftString(int total){
    	SpannableStringBuilder builder=new SpannableStringBuilder();
    	builder.append("共");
    	builder.append(total+"");
    	ForegroundColorSpan colorSpan=new ForegroundColorSpan(GREEN_COLOR);
    	// The span runs from index 1, just after the one-character prefix, to the end, so only the
    	// total's digits are green; for total 25 it covers characters 1 to 3.
    	builder.setSpan(colorSpan, 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    	builder.append("题，已答");
    	// Counts rows with a non-null my_answer, so an empty string counts as answered here even
    	// though the grid paints it grey.
    	String a=TikuApplication.getInstance().getFinalDb().findDbModelBySQL("select count(_id) as answer_num from timu where is_cuoti=1 AND my_answer is not null").getString("answer_num");
    	answer_num=Integer.valueOf(a);
    	ForegroundColorSpan colorSpan1=new ForegroundColorSpan(GREEN_COLOR);
    	builder.append(a);
    	// Marks only the answered count just appended, measured back from the end by its length.
    	builder.setSpan(colorSpan1, builder.length()-a.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    	builder.append("题");
    	return builder;
    }
    private SpannableStringBuilder getRightString(){
    	SpannableStringBuilder builder=new SpannableStringBuilder();
    	builder.append("答错");
    	// Counts answered rows whose my_answer differs from answer.
    	String a=TikuApplication.getInstance().getFinalDb().findDbModelBySQL("select count(_id) as wrong_num from timu where is_cuoti=1 AND my_answer<>answer AND my_answer is not null").getString("wrong_num");
    	builder.append(a);
    	ForegroundColorSpan colorSpan=new ForegroundColorSpan(ORANGE_COLOR);
    	builder.setSpan(colorSpan, builder.length()-a.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    	builder.append("题，答对");
    	
    	// Correct is answered minus wrong; 20 answered and 3 wrong gives 17.
    	String r=(answer_num-Integer.valueOf(a))+"";
    	builder.append(r);
    	ForegroundColorSpan colorSpan1=new ForegroundColorSpan(GREEN_COLOR);
    	builder.setSpan(colorSpan1, builder.length()-r.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    	builder.append("题");
    	return builder;
    }
}
