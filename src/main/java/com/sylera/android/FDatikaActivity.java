/*
 * Shows an answer card for the favourited questions: a grid with one numbered cell per favourite
 * in fav_time order, coloured by whether it was answered correctly, wrongly or not at all. Two
 * header lines give the total, answered, wrong and correct counts, read with SQL counts over the
 * same favourites. onCreate fills the adapter from the query and sets the headers, and
 * getLeftString must run before getRightString because it stores the answered count the second one
 * subtracts from.
 */
package com.sylera.android;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

public class FDatikaActivity extends BaseActivity {
	private GridView list;
	private MyAdapter adapter;
	private TextView left, right;
	private int answer_num;
	private int item_height;
	private AbsListView.LayoutParams params;
	/**
	 * Green marks correct answers and counts, orange wrong ones, grey the number of an unanswered
	 * cell.
	 */
	private static final int GREEN_COLOR = 0xff34cc42;
	private static final int ORANGE_COLOR = 0xffff9000;
	private static final int GREY_COLOR = 0xff888888;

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
		List<Timu> timus = TikuApplication
				.getInstance()
				.getFinalDb()
				.findAllByWhere(Timu.class, "is_favour=1", "fav_time");
		left.setText(getLeftString(timus.size()));
		right.setText(getRightString());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Cell height is a ninth of the screen width after 84dp is taken off, e.g. 1080px with
		// dp2px returning 252 gives 828 / 9 = 92px.
		item_height = (int) ((dm.widthPixels - Util.dp2px(this, 84)) / 9.0);
		params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, item_height);
		// Items keep the query's fav_time order, so cell position + 1 is the question's number in
		// the same order navigation uses.
		for (int i = 0; i < timus.size(); i++) {
			Item item = new Item();
			Timu timu = timus.get(i);
			item.answer = timu.getAnswer();
			item.my_answer = timu.getMy_answer();
			adapter.add(item);
		}
		list.setAdapter(adapter);
	}

	private class Item {
		private String answer;
		private String my_answer;
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when one is given and inflates a new one otherwise; every
			// branch below resets background, colour and text, so no old state carries over.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.dati_list_item, null);
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// An empty or null my_answer means unanswered; otherwise a plain string comparison
			// with the correct answer decides green or orange.
			if (!TextUtils.isEmpty(item.my_answer)) {
				if (item.answer.equals(item.my_answer)) {
					aq.id(R.id.item).background(R.drawable.shape_green)
							.textColor(GREEN_COLOR)
							.text(String.valueOf(position + 1));
				} else {
					aq.id(R.id.item).background(R.drawable.shape_orange)
							.textColor(ORANGE_COLOR)
							.text(String.valueOf(position + 1));
				}
			} else {
				aq.id(R.id.item).background(R.drawable.shape_white)
						.textColor(GREY_COLOR)
						.text(String.valueOf(position + 1));
			}
			// Every cell gets the same shared params, giving the grid rows a fixed height.
			convertView.setLayoutParams(params);
			return convertView;
		}
	}

	/**
	 * Produces "共N题，已答M题" with both numbers in green, and stores M in answer_num for
	 * getRightString.
	 */
	private SpannableStringBuilder getLeftString(int size) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append("共");
		stringBuilder.append(size + "");
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(GREEN_COLOR);
		// Start offset 1 skips the one-character "共", so the span covers exactly the total's
		// digits.
		stringBuilder.setSpan(colorSpan, 1, stringBuilder.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		stringBuilder.append("题，已答");
		String s = TikuApplication
				.getInstance()
				.getFinalDb()
				.findDbModelBySQL(
						"select count(_id) as answer_num from timu where is_favour=1 AND my_answer is not null")
				.getString("answer_num");
		answer_num = Integer.valueOf(s);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(GREEN_COLOR);
		stringBuilder.append(s);
		stringBuilder.setSpan(colorSpan2, stringBuilder.length() - s.length(),
				stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		stringBuilder.append("题");
		return stringBuilder;
	}

	private SpannableStringBuilder getRightString() {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append("答错");
		String s = TikuApplication
				.getInstance()
				.getFinalDb()
				.findDbModelBySQL(
						"select count(_id) as wrong_num from timu where is_favour=1 AND my_answer<>answer AND my_answer is not null")
				.getString("wrong_num");
		stringBuilder.append(s);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(ORANGE_COLOR);
		stringBuilder.setSpan(colorSpan, stringBuilder.length() - s.length(),
				stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		stringBuilder.append("题，答对");
		// Correct equals answered minus wrong, e.g. 10 answered with 3 wrong gives "答错3题，答对7题".
		String s1 = (answer_num - Integer.valueOf(s)) + "";
		stringBuilder.append(s1);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(GREEN_COLOR);
		stringBuilder.setSpan(colorSpan2, stringBuilder.length() - s1.length(),
				stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		stringBuilder.append("题");
		return stringBuilder;
	}
}
