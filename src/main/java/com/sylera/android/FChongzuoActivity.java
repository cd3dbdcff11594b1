/*
 * Runs a timed practice session over the favourited questions, showing one question at a time by
 * its stored record and letting the user move to the previous or next favourite, toggle the
 * favourite flag, switch between the question, answer and note tabs, and hand in the paper. A
 * background timer counts elapsed seconds into the header clock. Navigation walks favourites in
 * fav_time order, with index kept in step as the 1-based position. Handing in counts correct
 * favourites in the database, turns them into a percentage of total and shows a scored result
 * dialog built from digit images, which finishes the activity when closed.
 */
package com.sylera.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sylera.android.entity.Timu;
import com.sylera.android.fragment.FDaanFragment;
import com.sylera.android.fragment.FDatiSubFragment;
import com.sylera.android.fragment.FXiebijiFragment;
import com.sylera.android.util.Util;
import com.sylera.android.widget.HotalkMenuView;

import java.util.Timer;
import java.util.TimerTask;

public class FChongzuoActivity extends BaseActivity {
	/**
	 * Current question record; getTimuDetails replaces it with the neighbouring favourite by
	 * fav_time, and index/total give its 1-based position and the count shown as "index/total".
	 */
	public Timu timus;
	public int index = 1;
	public int total;
	private TextView time;
	/**
	 * Elapsed seconds, incremented on the timer's background thread and formatted for the clock.
	 */
	private int seconds;
	private Timer timer;
	/**
	 * Static so the favourite label can be reached through getShoucang() without holding this
	 * activity.
	 */
	private static TextView shoucang;
	/**
	 * Indexed by digit value, so ns[7] is the image drawn for the character '7' in the score.
	 */
	private int[] ns = { R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3,
			R.drawable.n4, R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9 };
	private Button more;
	private HotalkMenuView hotalkMenuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dati_layout);
		aQuery.id(R.id.left).clicked(this);
		timu = (RadioButton) findViewById(R.id.timu);
		chakan = (RadioButton) findViewById(R.id.chakan);
		wbiji = (RadioButton) findViewById(R.id.wbiji);
		time = aQuery.id(R.id.time).getTextView();
		shoucang = aQuery.id(R.id.shoucang).getTextView();
		aQuery.id(R.id.jiaojuan).clicked(this);
		aQuery.id(R.id.shangyiti).clicked(this);
		aQuery.id(R.id.pnext).clicked(this);
		more = aQuery.id(R.id.more).clicked(this).getButton();
		timu.setOnClickListener(this);
		chakan.setOnClickListener(this);
		wbiji.setOnClickListener(this);
		temp = timu;
		// Both index and total default to 1 when the intent has no extra.
		index = getIntent().getIntExtra("index", 1);
		timus = TikuApplication.getInstance().getFinalDb()
				.findById(getIntent().getIntExtra("id", 0), Timu.class);
		FDatiSubFragment datiFragment = new FDatiSubFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, datiFragment).commit();
		seconds = 0;
		total = getIntent().getIntExtra("total", 1);
		timu.setText(index + "/" + total);
		// Only is_favour == 0 shows the unfavourited label and icon; any other value shows the
		// favourited state.
		shoucang.setText(timus.getIs_favour() == 0 ? "收藏" : "已收藏");
		shoucang.setCompoundDrawablesWithIntrinsicBounds(0,
				timus.getIs_favour() == 0 ? R.drawable.shoucang
						: R.drawable.shoucang_f, 0, 0);
		shoucang.setOnClickListener(this);
		time.setText(Util.secToTime(seconds));

		// Fires first after one second and then every second, until onDestroy cancels it.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				seconds++;
				final String s = Util.secToTime(seconds);
				// TimerTask runs off the main thread, so the formatted text is posted to the view
				// rather than set directly.
				time.post(new Runnable() {
					@Override
					public void run() {
						time.setText(s);
					}
				});
			}
		}, 1000, 1000);
		initSearchMenu();
	}

	private void initSearchMenu() {
		hotalkMenuView = new HotalkMenuView(this, more);
		hotalkMenuView.add(0, "软件更新", R.drawable.gengxin_back);
		hotalkMenuView.add(1, "答题卡", R.drawable.datika_back);
		hotalkMenuView.add(2, "错误反馈", R.drawable.fankui_back);
		hotalkMenuView.listview.setOnItemClickListener(listClickListener);
	}

	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked row's tag, parsed as an int, picks the menu action; a non-numeric tag
			// would throw here.
			int key = Integer.parseInt(view.getTag().toString());
			switch (key) {
			// Only the answer-card entry does anything: it opens the card for the same "id" extra;
			// every other key just closes the menu.
			case 1:
				Intent in = new Intent();
				in.setClass(FChongzuoActivity.this, FDatikaActivity.class);
				in.putExtra("id", getIntent().getIntExtra("id", 0));
				startActivity(in);
				break;

			default:
				break;
			}
			hotalkMenuView.close();
		}
	};

	public static TextView getShoucang() {
		return shoucang;
	}

	/**
	 * temp holds the tab currently checked; it starts as the question tab, matching the fragment
	 * added in onCreate.
	 */
	public RadioButton temp, timu, chakan, wbiji;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background timer so it no longer posts clock updates after the activity is
		// gone.
		timer.cancel();
		timer = null;
	}

	private void createAlert(String info, final int answer_num) {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage(info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Counts favourites whose stored answer equals the correct one; rows with
						// a null my_answer never match the equality in SQL.
						int right = TikuApplication
								.getInstance()
								.getFinalDb()
								.findDbModelBySQL(
										"select count(_id) as answer_num from timu where is_favour=1 AND my_answer=answer")
								.getInt("answer_num");
						// The ratio is computed in double and truncated, e.g. 3 right out of 4
						// gives (int)(0.75 * 100) = 75.
						int percent = (int) (right / ((double) total) * 100);
						String hege = "";
						int tips = 0;
						// Score bands: 80 and above, 50 to 79, and below 50 each pick their own
						// tip text and heading, so 75 falls in the middle band.
						if (percent >= 80) {
							tips = R.string.tips3;
							hege = "太棒了！";
						} else if (percent < 80 && percent >= 50) {
							tips = R.string.tips2;
							hege = "合格！";
						} else {
							tips = R.string.tips;
							hege = "不合格！";
						}
						createResultDialog(hege, hege, percent, right, tips);
					}
				}).setNegativeButton("取消", null).create();
		alert.show();
	}

	/**
	 * Builds the result heading: the verdict enlarged and black, the score drawn as images, then
	 * the correct count with percentage in orange and the elapsed time in green.
	 */
	private SpannableStringBuilder getHeString(final String hege,
			final int percent, int right) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append(hege);
		stringBuilder.append("\t");
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2f);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff000000);
		stringBuilder.setSpan(sizeSpan, 0, hege.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		stringBuilder.setSpan(colorSpan, 0, hege.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// each digit of the score is drawn with its own image
		char[] s = Integer.toString(percent).toCharArray();
		// Each digit is appended as text and then covered by an image span of the same length,
		// e.g. percent 75 appends '7' and '5' drawn as ns[7] and ns[5].
		for (int i = 0; i < s.length; i++) {
			final int it = Integer.valueOf(String.valueOf(s[i]));
			DynamicDrawableSpan imageSpan = new DynamicDrawableSpan(
					DynamicDrawableSpan.ALIGN_BASELINE) {
				@Override
				public Drawable getDrawable() {
					Drawable d = getResources().getDrawable(ns[it]);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					return d;
				}
			};
			// The span is set on the last character just appended, so it must follow the append.
			stringBuilder.append(String.valueOf(s[i]));
			stringBuilder.setSpan(imageSpan, stringBuilder.length() - 1,
					stringBuilder.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		stringBuilder.append("分");
		DynamicDrawableSpan imageSpan = new DynamicDrawableSpan(
				DynamicDrawableSpan.ALIGN_BASELINE) {
			@Override
			public Drawable getDrawable() {
				Drawable d = getResources().getDrawable(R.drawable.n_unit);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};
		// Covers the just-appended "分" with the unit image, using the same last-character range as
		// the digits.
		stringBuilder.setSpan(imageSpan, stringBuilder.length() - 1,
				stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		stringBuilder.append("\n");
		stringBuilder.append("\n");
		stringBuilder.append("您答对");
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				0xfff7b940);
		// For 3 right at 75 percent this is "3(75%)", and the colour span is measured back from
		// the end by its length.
		String s1 = right + "(" + percent + "%)";
		stringBuilder.append(s1);
		stringBuilder.setSpan(foregroundColorSpan,
				stringBuilder.length() - s1.length(), stringBuilder.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		stringBuilder.append("道题");
		stringBuilder.append("\n");
		stringBuilder.append("耗时：");
		// Reads whatever the clock shows at this moment, so the reported time is the timer value
		// when the dialog is built.
		String times = time.getText().toString();
		stringBuilder.append(times);
		ForegroundColorSpan f = new ForegroundColorSpan(0xff2a9157);
		stringBuilder.setSpan(f, stringBuilder.length() - times.length(),
				stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return stringBuilder;
	}

	private void createResultDialog(String he, String de, int percent,
			int right, final int tips) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		// The dialog cannot be dismissed by back or outside touch; only the save button closes it,
		// and that also finishes the activity.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.jiaojuan_result_dialog);
		TextView hege = (TextView) dialog.findViewById(R.id.hege);
		TextView desc = (TextView) dialog.findViewById(R.id.desc);
		hege.setText(getHeString(he, percent, right));
		desc.setText(tips);
		dialog.findViewById(R.id.save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						FChongzuoActivity.this.finish();
					}
				});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// Leaves a 20dp margin on each side; e.g. on a 1080px-wide screen where dp2px returns 60,
		// the width is 1080 - 120 = 960px.
		attributes.width = dm.widthPixels - Util.dp2px(this, 20) * 2;
		window.setAttributes(attributes);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Handles header and bottom buttons first; afterwards any RadioButton click also goes
		// through the tab logic below.
		if (v.getId() == R.id.left) {
			finish();
		} else if (v.getId() == R.id.shangyiti) {
			// Bounds on index keep navigation within 1..total, so no query is made before the
			// first or past the last favourite.
			if (index > 1) {
				getTimuDetails("-1");
			}
		} else if (v.getId() == R.id.jiaojuan) {
			// Favourites with a null my_answer count as unanswered, and the confirmation text says
			// how many remain.
			int answer_num = TikuApplication
					.getInstance()
					.getFinalDb()
					.findDbModelBySQL(
							"select count(_id) as answer_num from timu where is_favour=1 AND my_answer is null")
					.getInt("answer_num");
			String in = answer_num == 0 ? "您已答题完毕，确定交卷？" : "您还剩" + answer_num
					+ "道题目未作答，确定交卷？";
			createAlert(in, answer_num);
		} else if (v.getId() == R.id.shoucang) {
			// Toggles the favourite flag, keeps label and icon in step, and writes the record back
			// straight away.
			if (timus.getIs_favour() == 1) {
				timus.setIs_favour(0);
				timus.setFav_time(0);
				shoucang.setText("收藏");
				shoucang.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.shoucang, 0, 0);
				TikuApplication.getInstance().getFinalDb().update(timus);
			} else if (timus.getIs_favour() == 0) {
				timus.setIs_favour(1);
				// Re-favouring stamps the current time, which moves this question to the end of
				// the fav_time order used for navigation.
				timus.setFav_time(System.currentTimeMillis());
				shoucang.setText("已收藏");
				shoucang.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.shoucang_f, 0, 0);
				TikuApplication.getInstance().getFinalDb().update(timus);
			}
		} else if (v.getId() == R.id.pnext) {
			if (index < total) {
				getTimuDetails("1");
			}
		} else if (v.getId() == R.id.more) {
			hotalkMenuView.show();
		}
		// Clicking the tab already checked does nothing; a different tab unchecks the old one,
		// becomes temp and replaces the content fragment.
		if (v instanceof RadioButton) {
			RadioButton rb = (RadioButton) v;
			if (temp != rb) {
				temp.setChecked(false);
				rb.setChecked(true);
				temp = rb;
				switch (rb.getId()) {
				case R.id.timu:
					switchFragment(new FDatiSubFragment());
					break;
				case R.id.chakan:
					switchFragment(new FDaanFragment());
					break;
				case R.id.wbiji:
					switchFragment(new FXiebijiFragment());
					break;
				}
			}
		}
	}

	/**
	 * replace drops whatever fragment is in R.id.main, so each tab switch builds a fresh fragment.
	 */
	private void switchFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, fragment).commit();
	}

	/**
	 * 获取题目详情
	 */
	private void getTimuDetails(String direction) {
		// "1" fetches the favourite with the next larger fav_time, anything else the next smaller
		// one, and index moves one step the same way.
		if (direction.equals("1")) {
			index += 1;
			timus = TikuApplication
					.getInstance()
					.getFinalDb()
					.findAllByWhere(
							Timu.class,
							"is_favour=1 AND fav_time>" + timus.getFav_time()
									+ " order by fav_time limit 1").get(0);
		} else {
			index -= 1;
			timus = TikuApplication
					.getInstance()
					.getFinalDb()
					.findAllByWhere(
							Timu.class,
							"is_favour=1 AND fav_time<" + timus.getFav_time()
									+ " order by fav_time desc limit 1").get(0);
		}
		timu.setText(index + "/" + total);
		shoucang.setText(timus.getIs_favour() == 0 ? "收藏" : "已收藏");
		switchFragment(new FDatiSubFragment());
		// Sends a click for the question tab so the tab selection returns to it when another tab
		// was showing.
		onClick(timu);
	}
}
