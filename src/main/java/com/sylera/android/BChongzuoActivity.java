/*
 * Runs a timed pass over the timu rows that have a biji, showing one record at position index out
 * of total. onCreate loads the record named by the id extra, shows a BDatiSubFragment, sets the
 * favourite label and starts a one-second timer. The three radio tabs swap fragments in the main
 * container, and the previous and next buttons step through records by biji_time. Submitting
 * counts unanswered rows and asks for confirmation. It then scores correct rows against total and
 * shows a result dialog whose save button closes the activity.
 */
package com.sylera.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.androidquery.AQuery;
import com.sylera.android.entity.Timu;
import com.sylera.android.fragment.BDaanFragment;
import com.sylera.android.fragment.BDatiSubFragment;
import com.sylera.android.fragment.BXiebijiFragment;
import com.sylera.android.util.Util;
import com.sylera.android.widget.HotalkMenuView;

import java.util.Timer;
import java.util.TimerTask;

public class BChongzuoActivity extends BaseActivity {

	public RadioButton chakan, timu, wbiji;
	private HotalkMenuView hotalkMenuView;
	/**
	 * The 1-based position of the shown record among total. The previous and next handlers keep it
	 * within 1..total.
	 */
	public int index = 1;

	/**
	 * The record currently shown. It is replaced on every step and written back to the database
	 * when its favourite flag changes.
	 */
	public Timu timus;
	/**
	 * Static so that getShoucang can return it without an instance. Every onCreate reassigns it.
	 */
	private static TextView shoucang;
	private TextView time;
	/**
	 * Elapsed seconds. Only the timer task increments it, and Util.secToTime formats it.
	 */
	private int seconds;
	private Timer timer;
	private Button more;
	public int total;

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

		// Position and total both come from the launching intent and default to 1 when absent.
		index = getIntent().getIntExtra("index", 1);

		// Loads the record by its id extra, using 0 when the extra is missing.
		timus = TikuApplication.getInstance().getFinalDb()
				.findById(getIntent().getIntExtra("id", 0), Timu.class);
		BDatiSubFragment datiFragment = new BDatiSubFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, datiFragment).commit();

		seconds = 0;

		total = getIntent().getIntExtra("total", 1);
		timu.setText(index + "/" + total);
		// The label and icon both follow is_favour. A value of 0 shows the not-favourite state,
		// and any other value shows the favourite state.
		shoucang.setText(timus.getIs_favour() == 0 ? "收藏" : "已收藏");
		shoucang.setCompoundDrawablesWithIntrinsicBounds(
				0,
				timus.getIs_favour() == 0 ? R.drawable.shoucang
						: R.drawable.shoucang_f, 0, 0);
		shoucang.setOnClickListener(this);
		time.setText(Util.secToTime(seconds));
		timer = new Timer();
		// The task runs on the Timer's own thread every second, after a one-second delay. For that
		// reason the text update is posted to the view rather than set directly.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				seconds += 1;
				final String s = Util.secToTime(seconds);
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

	/**
	 * The tab that is currently checked. onClick compares clicks against it to make the tabs
	 * exclusive by hand, starting with timu.
	 */
	public RadioButton temp;

	private void initSearchMenu() {

		// The menu is anchored to the more button, with entries tagged 0 to 2.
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
			// Reads the clicked row's tag as an integer. Only tag 1 acts, opening BDatikaActivity
			// with the same id extra. Every click closes the menu afterwards.
			switch (Integer.parseInt(view.getTag().toString())) {
			case 1:
				Intent in = new Intent();
				in.setClass(BChongzuoActivity.this, BDatikaActivity.class);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so the task no longer posts updates to this activity's view.
		timer.cancel();
		timer = null;
	}

	private void createAlert(String info, int answer_num) {
		Dialog dialog = new AlertDialog.Builder(BChongzuoActivity.this)
				.setTitle("温馨提示")
				.setMessage(info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Counts rows with a biji whose my_answer equals answer, which are the
						// correct answers.
						int number = TikuApplication
								.getInstance()
								.getFinalDb()
								.findDbModelBySQL(
										"select count(_id) as answer_num from timu where biji is not null AND my_answer=answer")
								.getInt("answer_num");
						// The percentage is truncated. For example, 7 correct out of 9 gives 77.7,
						// which becomes 77 and falls in the 50 to 79 band.
						int suc = (int) ((double) number / total * 100);
						final String he;
						int desc;
						if (suc >= 80) {
							he = "太棒了！";
							desc = R.string.tips3;
						} else if (suc < 80 && suc >= 50) {
							he = "合格！";
							desc = R.string.tips2;
						} else {
							he = "不合格！";
							desc = R.string.tips;
						}
						createResultDialog(he, he, suc, number, desc);
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
	}

	/**
	 * Builds the result text in this order: hege at double size in black, the percent drawn as
	 * digit images plus a unit image, the correct count with the percent, and the elapsed time.
	 * Each part gets its own colour.
	 */
	private SpannableStringBuilder getHeString(final String hege, int percent,
			int right) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(hege);
		builder.append("	");
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2f);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF000000);
		builder.setSpan(sizeSpan, 0, hege.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(colorSpan, 0, hege.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Each digit character is appended as text and then covered by a span that draws
		// ns[digit]. For 85, the text "85" is drawn as ns[8] and ns[5].
		char[] items = Integer.toString(percent).toCharArray();
		int i;
		for (i = 0; i < items.length; ++i) {
			final char ch = items[i];
			final int it = Integer.valueOf(String.valueOf(ch));

			DynamicDrawableSpan span = new DynamicDrawableSpan(
					DynamicDrawableSpan.ALIGN_BASELINE) {

				@Override
				public Drawable getDrawable() {
					Drawable drawable = getResources().getDrawable(ns[it]);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					return drawable;
				}
			};
			builder.append(String.valueOf(ch));
			// The span covers only the character just appended.
			builder.setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		builder.append("分");
		DynamicDrawableSpan span = new DynamicDrawableSpan(
				DynamicDrawableSpan.ALIGN_BASELINE) {

			@Override
			public Drawable getDrawable() {
				Drawable drawable = getResources().getDrawable(R.drawable.n_unit);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		// The unit image replaces the 分 character appended just before it.
		builder.setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("\n");
		builder.append("\n");
		builder.append("您答对");
		ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(0xFFF7B940);
		String str = right + "(" + percent + "%)";
		builder.append(str);
		builder.setSpan(colorSpan1, builder.length() - str.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("道题");
		builder.append("\n");
		builder.append("耗时：");
		// The elapsed time is read from the timer label, so it shows the last tick posted before
		// the dialog was built.
		String times = time.getText().toString();
		builder.append(times);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(0xFF2A9157);
		builder.setSpan(colorSpan2, builder.length() - times.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return builder;
	}

	private void createResultDialog(final String he,
			final String de, int percent, int right, int tips) {
		// The dialog cannot be cancelled by back or by an outside touch, so only the save button
		// closes it, and that button also finishes the activity.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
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
						finish();
					}
				});
		

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// The dialog width is the screen width minus 20 dp, converted by Util.dp2px, on each side.
		p.width = (int) (dm.widthPixels-Util.dp2px(this, 20)*2);
		window.setAttributes(p);
		dialog.show();
	}

	/**
	 * Digit images indexed 0 to 9. getHeString uses them to draw each digit of the percent.
	 */
	private int[] ns = { R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3,
			R.drawable.n4, R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9 };

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			finish();
		} else if (v.getId() == R.id.shangyiti) {
			// Steps back only when the current record is not the first.
			if (index > 1) {
				getTimuDetails("-1");
			}
		} else if (v.getId() == R.id.jiaojuan) {

			// Counts rows with a biji that have no my_answer yet. A count of 0 selects the "all
			// answered" message.
			int answer_num = TikuApplication
					.getInstance()
					.getFinalDb()
					.findDbModelBySQL(
							"select count(_id) as answer_num from timu where biji is not null AND my_answer is null")
					.getInt("answer_num");
			String in=answer_num==0?"您已答题完毕，确定交卷？":"您还剩"+answer_num+"道题目未作答，确定交卷？";
			createAlert(in, answer_num);
		} else if (v.getId() == R.id.shoucang) {
			// Toggles the favourite flag. A value of 1 becomes 0 and clears fav_time. A value of 0
			// becomes 1 and stores the current time in milliseconds. Any other value is left as it
			// is.
			if (timus.getIs_favour() == 1) {
				timus.setIs_favour(0);
				timus.setFav_time(0);
				shoucang.setText("收藏");
				shoucang.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.shoucang, 0, 0);
				TikuApplication.getInstance().getFinalDb().update(timus);
			} else if (timus.getIs_favour() == 0) {
				timus.setIs_favour(1);
				timus.setFav_time(System.currentTimeMillis());
				shoucang.setText("已收藏");
				shoucang.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.shoucang_f, 0, 0);
				TikuApplication.getInstance().getFinalDb().update(timus);
			}
		} else if (v.getId() == R.id.pnext) {
			// Steps forward only while the current record is before the last.
			if (index < total) {
				getTimuDetails("1");
			}
		} else if (v.getId() == R.id.more) {
			hotalkMenuView.show();
		}
		// Runs after the branches above for any RadioButton, including the timu tab that
		// getTimuDetails passes in. It replaces the fragment only when the tab actually changes.
		if (v instanceof RadioButton) {
			RadioButton rb = (RadioButton) v;
			if (temp != rb) {
				temp.setChecked(false);
				rb.setChecked(true);
				temp = rb;
				switch (rb.getId()) {
				case R.id.timu:
					switchFragment(new BDatiSubFragment());
					break;

				case R.id.chakan:
					switchFragment(new BDaanFragment());
					break;

				case R.id.wbiji:
					switchFragment(new BXiebijiFragment());
					break;

				default:
					break;
				}
			}
		}
	}

	private void switchFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, fragment).commit();
	}

	/**
	 * A p of "1" moves forward, and any other value moves back. The neighbour is the row with the
	 * nearest larger or smaller biji_time, which matches the biji_time order of BDatikaActivity's
	 * grid.
	 */
	private void getTimuDetails(String p) {
		if (p.equals("1")) {
			index++;
			timus = TikuApplication
					.getInstance()
					.getFinalDb()
					.findAllByWhere(
							Timu.class,
							"biji is not null AND biji_time>"
									+ timus.getBiji_time()
									+ " order by biji_time limit 1").get(0);
		} else {
			index--;
			timus = TikuApplication
					.getInstance()
					.getFinalDb()
					.findAllByWhere(
							Timu.class,
							"biji is not null AND biji_time<"
									+ timus.getBiji_time()
									+ " order by biji_time desc limit 1").get(
							0);
		}
		timu.setText(index + "/" + total);
		shoucang.setText(timus.getIs_favour() == 0 ? "收藏" : "已收藏");
		// Reloads the question fragment for the new record. onClick(timu) then moves the tab
		// selection back to timu, and it changes nothing if timu was already checked.
		switchFragment(new BDatiSubFragment());
		onClick(timu);
	}

}
