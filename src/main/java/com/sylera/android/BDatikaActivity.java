/*
 * Shows an answer sheet for every timu row with a biji, in biji_time order, as a grid of numbered
 * cells coloured by result. onCreate fills two summary lines from count queries, sizes the cells
 * from the screen width, and adds one Item per row to MyAdapter. getLeftString must run before
 * getRightString, because it stores the answered count from which the correct count is derived.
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

public class BDatikaActivity extends BaseActivity {

	private GridView list;
	private MyAdapter adapter;
	private AbsListView.LayoutParams params;
	private TextView left, right;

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

		List<Timu> timus = TikuApplication.getInstance().getFinalDb()
				.findAllByWhere(Timu.class, "biji is not null", "biji_time");

		left.setText(getLeftString(timus.size()));
		right.setText(getRightString());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Each cell's height is one ninth of the screen width after subtracting 84 dp. For
		// example, if dp2px returned 252 on a 1080-pixel-wide screen, each cell would be 92 pixels
		// high.
		item_height=(int) ((dm.widthPixels - Util.dp2px(this, 84))/9d);
		params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, item_height);

		for (int i = 0; i < timus.size(); i++) {
			Item item = new Item();
			Timu timu = timus.get(i);
			item.answer = timu.getAnswer();
			item.my_answer = timu.getMy_answer();
			adapter.add(item);
		}
		list.setAdapter(adapter);
	}

	/**
	 * The answered count, set by getLeftString and read by getRightString.
	 */
	private int answer_num;
	
	private static final int GREY_COLOR=0xff888888;
	private static final int GREEN_COLOR=0xff34CC42;
	private static final int ORANGE_COLOR=0xffff9000;
	
	private int item_height;

	private SpannableStringBuilder getLeftString(int size) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("共");
		builder.append(String.valueOf(size));
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(GREEN_COLOR);
		// The span starts at index 1 so that it skips the leading 共 and colours only the total.
		builder.setSpan(colorSpan, 1, builder.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("题，已答");
		String answer_num = TikuApplication
				.getInstance()
				.getFinalDb()
				.findDbModelBySQL(
						"select count(_id) as answer_num from timu where biji is not null AND my_answer is not null")
				.getString("answer_num");
		// Stores the answered count as a number for the subtraction in getRightString.
		this.answer_num = Integer.valueOf(answer_num);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(GREEN_COLOR);
		builder.append(answer_num);
		builder.setSpan(colorSpan2, builder.length() - answer_num.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("题");
		return builder;
	}

	private SpannableStringBuilder getRightString() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("答错");
		String wrong_num = TikuApplication
				.getInstance()
				.getFinalDb()
				.findDbModelBySQL(
						"select count(_id) as wrong_num from timu where biji is not null AND my_answer<>answer AND my_answer is not null")
				.getString("wrong_num");
		builder.append(wrong_num);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(ORANGE_COLOR);
		builder.setSpan(colorSpan, builder.length() - wrong_num.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("题，答对");
		// The correct count is the answered count minus the wrong count. For example, 10 answered
		// with 3 wrong gives 7.
		String right_num = String.valueOf(answer_num
				- Integer.valueOf(wrong_num));
		builder.append(right_num);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(GREEN_COLOR);
		builder.setSpan(colorSpan2, builder.length() - right_num.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("题");
		return builder;
	}

	/**
	 * The correct answer and the user's answer for one grid cell. An empty my_answer means the
	 * question is unanswered.
	 */
	private class Item {
		private String answer, my_answer;

	}

	private class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			// The layout resource is 0 because getView inflates dati_list_item itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.dati_list_item, null);
			}
			// Points the shared AQuery at this cell's view for the chained calls below.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// An unanswered cell is white with grey text. An answered cell is green when my_answer
			// equals answer and orange otherwise. Cells are numbered from 1.
			if (!TextUtils.isEmpty(item.my_answer)) {
				if (item.answer.equals(item.my_answer)) {
					aq.id(R.id.item).background(R.drawable.shape_green)
							.textColor(GREEN_COLOR).text(String.valueOf(position + 1));
				} else {
					aq.id(R.id.item).background(R.drawable.shape_orange)
							.textColor(ORANGE_COLOR).text(String.valueOf(position + 1));
				}
			} else {
				aq.id(R.id.item).background(R.drawable.shape_white)
				.textColor(GREY_COLOR).text(String.valueOf(position + 1));
			}
			// Applies the shared height to every cell, including recycled ones.
			convertView.setLayoutParams(params);
			return convertView;
		}
	}
}
