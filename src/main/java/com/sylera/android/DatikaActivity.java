/*
 * Shows an answer sheet for one question set: the Timu rows matching the intent's type and id are
 * loaded, the header reports total, answered, wrong and right counts from SQL count queries, and a
 * grid shows one numbered cell per question coloured by its answer state. getLeftString must run
 * before getRightString, because it stores answer_num, from which the right count is derived.
 * getWhere rebuilds the same filter for every query.
 */
package com.sylera.android;

import android.content.Context;
import android.database.DatabaseUtils;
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

public class DatikaActivity extends BaseActivity {
	
	private static final int GREY_COLOR = 0xff888888;
	private static final int GREEN_COLOR = 0xff34cc42;
	private static final int ORANGE_COLOR = 0xffff9000;
	
	private TextView left,right;
	private GridView list;
	private MyAdapter adapter;
	private int item_height;
	private AbsListView.LayoutParams params;
	private int answer_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datika_layout);
		aQuery.id(R.id.title).text("答题卡");
		aQuery.id(R.id.left).visible().clicked(this);
		
		left = aQuery.id(R.id.t1).getTextView();
		right = aQuery.id(R.id.t2).getTextView();
		list = (GridView) findViewById(android.R.id.list);
		adapter = new MyAdapter(this);
		List<Timu> testlist = TikuApplication.getInstance().getFinalDb().findAllByWhere(Timu.class,getWhere());
		left.setText(getLeftString(testlist.size()));
		right.setText(getRightString());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Cell height is the screen width less 84dp, divided by 9; if 84dp is 252px, a 1080px
		// screen gives 92px.
		item_height = (int) ((dm.widthPixels - Util.dp2px(this, 84))/9.0);
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, item_height);
		// Cells keep the order of the query result, so position+1 in the adapter is each
		// question's number.
		for(int i=0;i<testlist.size();i++){
			Item item = new Item();
			Timu timu = testlist.get(i);
			item.answer = timu.getAnswer();
			item.my_answer = timu.getMy_answer();
			adapter.add(item);
		}
		list.setAdapter(adapter);
	}
	
	private String getWhere(){
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		// The id is parsed as a long, so a non-numeric id throws NumberFormatException. A null id
		// yields "z_id=null", which in SQL matches no row. The type is quoted with
		// sqlEscapeString, and a null type becomes the text 'null'.
		String zId = id == null ? "null" : String.valueOf(Long.parseLong(id.trim()));
		return "type=" + DatabaseUtils.sqlEscapeString(String.valueOf(type)) + " AND z_id=" + zId;
	}
	
	private SpannableStringBuilder getLeftString(int size){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("共");
		builder.append(size+"");
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(GREEN_COLOR);
		// The span starts at 1 to skip the one-character prefix and colour only the total.
		builder.setSpan(colorSpan, 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("题，已答");
		// Answered means my_answer is not null; the count is kept in the field for getRightString.
		String answer_num = TikuApplication.getInstance().getFinalDb().findDbModelBySQL("select count(_id) as answer_num from timu where "+getWhere()+" AND my_answer is not null").getString("answer_num");
		this.answer_num = Integer.valueOf(answer_num);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(GREEN_COLOR);
		builder.append(answer_num);
		builder.setSpan(colorSpan2, builder.length() - answer_num.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("题");
		return builder;
	}
	
	private SpannableStringBuilder getRightString(){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("答错");
		// Wrong means answered with my_answer differing from answer.
		String wrong_num = TikuApplication.getInstance().getFinalDb().findDbModelBySQL("select count(_id) as wrong_num from timu where "+getWhere() +" AND my_answer<>answer AND my_answer is not null").getString("wrong_num");
		builder.append(wrong_num);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(ORANGE_COLOR);
		builder.setSpan(colorSpan, builder.length() - wrong_num.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("题，答对");
		// Right is answered minus wrong, so 10 answered with 3 wrong gives 7.
		String right_num = (answer_num-Integer.valueOf(wrong_num))+"";
		builder.append(right_num);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(GREEN_COLOR);
		builder.setSpan(colorSpan2, builder.length() - right_num.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("题");
		return builder;
	}
	
	private class Item{
		private String answer;
		private String my_answer;
	}
	
	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.dati_list_item, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// A null or empty my_answer shows a white cell with grey text; otherwise the cell is
			// green when it equals the correct answer and orange when it does not.
			if(!TextUtils.isEmpty(item.my_answer)){
				if(item.answer.equals(item.my_answer)){
					aq.id(R.id.item).background(R.drawable.shape_green).textColor(GREEN_COLOR).text(String.valueOf(position+1));
				}else {
					aq.id(R.id.item).background(R.drawable.shape_orange).textColor(ORANGE_COLOR).text(String.valueOf(position+1));
				}
			}else {
				aq.id(R.id.item).background(R.drawable.shape_white).textColor(GREY_COLOR).text(String.valueOf(position+1));
			}
			// Every cell shares one params object, so all rows have the same computed height.
			convertView.setLayoutParams(params);
			return convertView;
		}
		
	}

}
