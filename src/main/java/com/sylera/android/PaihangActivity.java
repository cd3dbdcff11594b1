/*
 * Shows the user's ranking. On the first window focus, getRankData requests the stats with the
 * saved token, fills the header with the avatar and five styled figures, and appends one Item per
 * rank_list entry to MyAdapter. getString and getString2 build the multi-line styled texts.
 * MyAdapter draws each row from an Item, masking the name through getName.
 */
package com.sylera.android;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.sylera.android.util.DataListener;
import com.sylera.android.widget.NoScrollListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaihangActivity extends BaseActivity {
	private NoScrollListView list;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paihang_layout);
		aQuery.id(R.id.title).text("我的排名");
		aQuery.id(R.id.left).visible().clicked(this);
		list = (NoScrollListView) findViewById(android.R.id.list);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (is_first) {
				is_first = false;
				getRankData();
			}
		}
	}

	private void getRankData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getRankData");
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONObject obj = (JSONObject) json;
							// An empty pic falls back to the bundled touxiang image; a missing pic
							// key throws instead.
							if (!TextUtils.isEmpty(obj.getString("pic"))) {
								aQuery.id(R.id.head).image(obj.getString("pic"));
							} else {
								aQuery.id(R.id.head).image(R.drawable.touxiang);
							}
							aQuery.id(R.id.my_answer_nums).text(
									getString("答题量",
											obj.getString("my_answer_nums"), "道"));
							aQuery.id(R.id.my_right_answer_percent).text(
									getString("正确率",
											obj.getString("my_right_answer_percent"),
											"%"));

							aQuery.id(R.id.my_all_answer_nums_rank).text(
									getString2(
											"全站答题量排名",
											obj.getString("my_all_answer_nums_rank"),
											"/", obj.getString("all_ranks")));

							aQuery.id(R.id.avg_nums).text(
									getString2(
											"全站平均答题量/对题量",
											obj.getString("avg_answer_nums"),
											"/", obj.getString("avg_right_nums")));

							aQuery.id(R.id.all_ranks)
									.text(getString2(
											"全站对题量排名",
											obj.getString("my_all_right_nums_rank"),
											"/", obj.getString("all_ranks")));

							// Each entry uses truename, or nickname when truename is empty. A
							// missing key throws and ends the loop. Entries added before it stay
							// in the adapter, and the header texts already set remain.
							JSONArray rank_list = obj.getJSONArray("rank_list");
							for (int i = 0; i < rank_list.length(); i++) {
								JSONObject rank = rank_list.getJSONObject(i);
								Item item = new Item();
								item.name = TextUtils.isEmpty(rank
										.getString("truename")) ? rank
										.getString("nickname") : rank
										.getString("truename");
								item.nianji = rank.getString("nianji");
								item.rank = rank.getString("rank");
								item.school = rank.getString("school");
								adapter.add(item);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	/**
	 * Builds the title, a blank line, then num at double size in blue and unit in gray. Each span
	 * start is builder.length() minus the part just appended, so every setSpan must follow its own
	 * append. Example: getString("正确率", "85", "%") gives 正确率\n\n85%, with num at 5 to 7 and unit
	 * at 7 to 8.
	 */
	private SpannableStringBuilder getString(String title, String num,
			String unit) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(title);
		builder.append("\n\n");

		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2f);
		final ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				0xFF2293E1);
		builder.append(num);
		builder.setSpan(sizeSpan, builder.length() - num.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		builder.setSpan(colorSpan, builder.length() - num.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		builder.append(unit);
		final ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(
				0xFF666666);
		builder.setSpan(colorSpan2, builder.length() - unit.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return builder;
	}

	/**
	 * Same layout as getString, then num2 appended at double size in gray. Example: a title with
	 * "12", "/", "300" gives title\n\n12/300, where 12 is large and blue, / is gray, and 300 is
	 * large and gray.
	 */
	private SpannableStringBuilder getString2(String title, String num,
			String unit, String num2) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(title);
		builder.append("\n\n");

		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2f);
		final ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				0xFF2293E1);
		builder.append(num);
		builder.setSpan(sizeSpan, builder.length() - num.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		builder.setSpan(colorSpan, builder.length() - num.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		builder.append(unit);
		final ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(
				0xFF666666);
		builder.setSpan(colorSpan2, builder.length() - unit.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(2f);
		final ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(
				0xFF666666);
		builder.append(num2);
		builder.setSpan(sizeSpan2, builder.length() - num2.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		builder.setSpan(colorSpan3, builder.length() - num2.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		return builder;
	}

	/**
	 * Keeps only the first character and adds an asterisk, so "abc" becomes "a*". Null or empty
	 * names are returned unchanged.
	 */
	private String getName(String name) {
		if (!TextUtils.isEmpty(name)) {
			String first = name.substring(0, 1);
			first = first.concat("*");
			name = first;
		}
		return name;
	}

	/**
	 * Resource id 0 is passed to the base class because getView inflates rank_list_item itself.
	 */
	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given. aQuery is then pointed at the
			// row to find its school and name views.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.rank_list_item, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// Html.fromHtml renders the rank in a blue font tag, separated from the school by two
			// non-breaking spaces. The name line is the grade, a tab, then the masked name.
			aq.id(R.id.school).text(
					Html.fromHtml("<font color=\"#2293E1\">" + item.rank
							+ "</font>&nbsp;&nbsp;" + item.school));
			aq.id(R.id.name).text(
					item.nianji + "\t" + getName(item.name));
			return convertView;
		}
	}

	/**
	 * Plain holder filled from one rank_list entry and read by MyAdapter. Its private fields are
	 * reachable from the outer class because it is a nested class.
	 */
	private class Item {
		private String rank;
		private String school;
		private String name;
		private String nianji;
	}
}
