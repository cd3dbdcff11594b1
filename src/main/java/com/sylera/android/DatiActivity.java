/*
 * Runs a quiz session over the Timu rows chosen by the "type" and "id" intent extras, with a Dati
 * row as the session record. onCreate loads that record, resumes at the stored question and
 * elapsed seconds, shows a DatiSubFragment and starts a one-second Timer. The previous and next
 * buttons walk the Timu rows by _id while index tracks the 1-based position. onDestroy writes the
 * position, current question id and seconds back unless a submission has completed. Submitting
 * counts the answers and uploads them through DataListener; a worker thread then marks wrong
 * answers, clears all answers, resets the Dati row and posts to a Handler that opens
 * DatiResultActivity.
 */
package com.sylera.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.sylera.android.entity.Dati;
import com.sylera.android.entity.Timu;
import com.sylera.android.fragment.DaanFragment;
import com.sylera.android.fragment.DatiSubFragment;
import com.sylera.android.fragment.XiebijiFragment;
import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;
import com.sylera.android.widget.HotalkMenuView;
import com.sylera.android.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

public class DatiActivity extends BaseActivity {

	/**
	 * The three bottom radio buttons. Each click swaps the fragment in R.id.main, and timu also
	 * shows the "index/total" label.
	 */
	public RadioButton timu;
	public RadioButton chakan;
	public RadioButton wbiji;
	// 当前底部点击的radiobox
	public RadioButton temp;
	// 计时器
	private Timer timer;
	/**
	 * Starts from the stored Dati seconds. It is incremented on the Timer thread and read on the
	 * UI thread when saving or uploading.
	 */
	private int seconds;
	/**
	 * Static so getShoucang can hand this view to other classes without an activity reference. It
	 * holds the view of the most recently created instance.
	 */
	private static TextView shoucang;
	private TextView time;
	// 答题记录（含题的总数）
	public Dati dati;
	// 当前第几题
	public int index = 1;
	// 当前题目
	public Timu timus;
	// 弹出框
	private MyProgressDialog dialog;
	/**
	 * Popup menu anchored to the more button. It is built in initSearchMenu, which needs more to
	 * be found first.
	 */
	private HotalkMenuView hotalkMenuView;
	private Button more;
	// 要显示的数字图片
	private int[] ns = new int[0];
	/**
	 * Set once results are handled, so onDestroy does not save the old position over the reset
	 * record.
	 */
	private boolean is_finish = false;

	// 初始化搜索menu
	private void initSearchMenu() {
		// more must already be assigned, which is why onCreate calls initSearchMenu last.
		hotalkMenuView = new HotalkMenuView(this, more);
		hotalkMenuView.add(0, "软件更新", R.drawable.gengxin_back);
		hotalkMenuView.add(1, "答题卡", R.drawable.datika_back);
		hotalkMenuView.add(2, "错误反馈", R.drawable.fankui_back);
		// 底部按钮弹出框监听
		hotalkMenuView.listview.setOnItemClickListener(listClickListener);
	}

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
		// Shown when submission is confirmed, and dismissed on upload success or failure.
		dialog = new MyProgressDialog(this);
		dialog.setMsg("正在提交答题结果……");
		// temp starts on timu to match the DatiSubFragment added below, so onClick knows which
		// button is checked.
		temp = timu;
		// 获取总题数
		dati = TikuApplication
				.getInstance()
				.getFinalDb()
				.findAllByWhere(
						Dati.class,
						"type='" + getIntent().getStringExtra("type")
								+ "' AND z_id="
								+ getIntent().getStringExtra("id")).get(0);
		// The Dati row is the first match for the type and z_id extras. A stored position of 0
		// means no saved progress, so the session starts at 1; a stored 7 resumes at "7/total".
		index = dati.getPosition() == 0 ? 1 : dati.getPosition();
		// With no saved question id, the row with the smallest _id in the set is loaded; otherwise
		// the saved id is loaded directly. Each get(0) throws if no row matches.
		if (dati.getPosition_id() == 0)
			timus = TikuApplication
					.getInstance()
					.getFinalDb()
					.findAllByWhere(
							Timu.class,
							"_id=(select min(_id) from timu where type='"
									+ getIntent().getStringExtra("type")
									+ "' AND z_id="
									+ getIntent().getStringExtra("id") + ")")
					.get(0);
		else
			timus = TikuApplication.getInstance().getFinalDb()
					.findById(dati.getPosition_id(), Timu.class);
		DatiSubFragment datiFragment = new DatiSubFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, datiFragment).commit();
		// The clock continues from the stored value. For example, a stored 65 shows
		// Util.secToTime(65) and the first tick shows 66.
		seconds = dati.getSeconds();
		timu.setText(index + "/" + dati.getTotal());
		// is_favour 0 selects the plain label and icon; any other value selects the favoured pair.
		shoucang.setText(timus.getIs_favour() == 0 ? "收藏" : "已收藏");
		shoucang.setCompoundDrawablesWithIntrinsicBounds(
				0,
				timus.getIs_favour() == 0 ? R.drawable.shoucang
						: R.drawable.shoucang_f, 0, 0);
		shoucang.setOnClickListener(this);
		time.setText(Util.secToTime(seconds));
		timer = new Timer();
		// Fires every 1000 ms after a 1000 ms delay, on the Timer's own thread. The text is
		// formatted there and posted to time, so the view changes on the UI thread.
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

	public static TextView getShoucang() {
		return shoucang;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped after a completed submission, because the record was already reset to position 0
		// and seconds 0 and saving would put the old position back.
		if(!is_finish){
			dati.setSeconds(seconds);
			dati.setPosition_id(timus.get_id());
			dati.setPosition(index);
			TikuApplication.getInstance().getFinalDb().update(dati);
		}
		// Without cancel, the Timer thread keeps ticking after the activity is gone.
		timer.cancel();
		timer = null;
	}

	/**
	 * 警告框
	 */
	private void createAlert(String info,final int answer_num) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage(info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// A row counts as right when my_answer equals answer. Unanswered
								// rows hold NULL, so they never match.
								int right = TikuApplication
										.getInstance()
										.getFinalDb()
										.findDbModelBySQL(
												"select count(_id) as answer_num from timu where type='"
														+ getIntent()
																.getStringExtra(
																		"type")
														+ "' AND z_id="
														+ getIntent()
																.getStringExtra(
																		"id")
														+ " AND my_answer=answer")
										.getInt("answer_num");
								// Counts questions with any answer. This is the value sent as
								// answer_nums.
								int answer_num = TikuApplication
										.getInstance()
										.getFinalDb()
										.findDbModelBySQL(
												"select count(_id) as answer_num from timu where type='"
														+ getIntent()
																.getStringExtra(
																		"type")
														+ "' AND z_id="
														+ getIntent()
																.getStringExtra(
																		"id")
														+ " AND my_answer is not null")
										.getInt("answer_num");
								// The qualified name is needed because the listener parameter is
								// also called dialog. This refers to the progress dialog field.
								DatiActivity.this.dialog.show();
								uploadResult(right, dati.getTotal(),answer_num);
							}
						})
				.setNegativeButton("取消",
						null).create();
		dialog.show();
	}

	/**
	 * Posts the "uploadResult" action with the token from setting. bingli_id is the same "id"
	 * extra used as z_id, and total_time is the current seconds. On failure only the progress
	 * dialog closes and the stored answers stay as they are.
	 */
	private void uploadResult(final int right, int total, int answer_num) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", setting.getString("token", ""));
		params.put("a", "uploadResult");
		params.put("bingli_id", getIntent().getStringExtra("id"));
		params.put("right_nums", String.valueOf(right));
		params.put("total_nums", String.valueOf(total));
		params.put("total_time", String.valueOf(seconds));
		params.put("answer_nums", String.valueOf(answer_num));
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						// Does the UI work once the worker thread has finished. It sets is_finish
						// before finish so onDestroy does not save, then passes the banner,
						// percent, seconds and message to DatiResultActivity.
						final Handler handler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
								dialog.dismiss();
								is_finish = true;
								Intent intent = new Intent();
								// arg1 carries the banner drawable id, and arg2 carries the
								// whole-number percent.
								intent.putExtra("resId", msg.arg1);
								intent.putExtra("percent", msg.arg2);
								intent.putExtra("seconds", seconds);
								intent.putExtra("desc", msg.obj.toString());
								intent.setClass(DatiActivity.this,
										DatiResultActivity.class);
								startActivity(intent);
								finish();
							}

						};
							// The database updates run off the callback on a new thread. The
							// result returns only through the handler message.
							new Thread() {

								@Override
								public void run() {
									Message msg = new Message();
									String hege;
									int resId;
									// The percent is truncated, not rounded. For example, 7 right
									// out of 9 gives 77.7…, stored as 77, which falls in the
									// middle band.
									int percent = (int) ((double) right
											/ dati.getTotal() * 100);
									// Three bands: 80 and above, 50 to 79, and below 50. Each band
									// has its own message and banner.
									if (percent >= 80) {
										 hege = "太棒了！这是认真学习的结果，保持住！";
										 resId=R.drawable.tai_banner;
									} else if (percent < 80 && percent >= 50) {
										 hege = "继续加油啊，还要再努力一些呢！";
										 resId=R.drawable.hege_banner;
									} else {
										 hege = "偷懒了吧？没有认真学习吧？被我发现了吧？";
										 resId=R.drawable.buhege_banner;
									}
									FinalDb finalDb=TikuApplication.getInstance().getFinalDb();
									// A wrong answer is a row whose my_answer is not null and
									// differs from answer.
									List<Timu> ts=finalDb.findAllByWhere(Timu.class, "type='"
											+ getIntent().getStringExtra("type")
											+ "' AND z_id="
											+ getIntent()
													.getStringExtra(
															"id")
											+ " AND my_answer<>answer AND my_answer is not null");
									int indexs=0;
									for (Timu t : ts) {
										// addtime is now plus the loop counter, so rows updated
										// within the same millisecond still get distinct values
										// that rise in list order.
										t.setAddtime(System.currentTimeMillis()+indexs);
										t.setIs_cuoti(1);
										// The wrong choice is copied before the update below
										// clears my_answer.
										t.setMy_wrong_answer(t.getMy_answer());
										TikuApplication.getInstance()
												.getFinalDb().update(t);
										indexs++;
									}
									// Clears every answer in the set, so the next attempt starts
									// blank. The right and wrong counts must be taken before this
									// step.
									TikuApplication
											.getInstance()
											.getFinalDb()
											.exeSqlInfo(
													"update timu set my_answer=NULL where type='"
															+ getIntent()
																	.getStringExtra(
																			"type")
															+ "' AND z_id="
															+ getIntent()
																	.getStringExtra(
																			"id"));
									// Resets the record so the next onCreate starts at the first
									// question with a zero clock, and marks the record with
									// is_finish 1.
									dati.setPosition_id(0);
									dati.setPosition(0);
									dati.setSeconds(0);
									dati.setIs_finish(1);
									TikuApplication.getInstance().getFinalDb()
											.update(dati);
									msg.arg1 = resId;
									msg.arg2 = percent;
									msg.obj = hege;
									handler.sendMessage(msg);
								}
								
							}.start();
					}

					@Override
					public void OnFail(int status) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 生成合格率和成绩描述文字
	 *
	 * @param hege
	 * @param percent
	 * @param right
	 */
	private SpannableStringBuilder getHeString(String hege, int percent,
			int right) {
		// The message is shown at double size in black. Each digit of the percent stays in the
		// text under a DynamicDrawableSpan that draws an image from ns indexed by the digit value.
		// A unit image follows, then the right count and percent in one colour and the elapsed
		// time in another.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(hege);
		ssb.append("\t");
		RelativeSizeSpan rss = new RelativeSizeSpan(2f);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				Color.BLACK);
		ssb.setSpan(rss, 0, hege.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.setSpan(foregroundColorSpan, 0, hege.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// For example, a percent of 85 yields '8' then '5'. Each character is appended and its
		// span covers only that last character.
		char charArr[] = Integer.toString(percent).toCharArray();
		for (int i = 0; i < charArr.length; i++) {
			final char c = charArr[i];
			final int it = Integer.valueOf(String.valueOf(c));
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
			ssb.append(String.valueOf(c));
			ssb.setSpan(span, ssb.length() - 1, ssb.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// The appended character is then covered by the n_unit image span.
		ssb.append("分");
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
		ssb.setSpan(span, ssb.length() - 1, ssb.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.append("\n");// 换行
		ssb.append("\n");// 换行
		ssb.append("您答对");
		ForegroundColorSpan fs = new ForegroundColorSpan(Color
				.parseColor("#f7b940"));
		// For example, right 7 and percent 77 give "7(77%)". It is coloured by counting back
		// ran.length from the end.
		String ran = right + "(" + percent + "%)";
		ssb.append(ran);
		ssb.setSpan(fs, ssb.length() - ran.length(), ssb.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.append("道题");
		ssb.append("\n");// 换行
		ssb.append("耗时：");
		// Reuses the clock text last shown by the timer, not a fresh format of seconds.
		String times = time.getText().toString();
		ssb.append(times);
		ForegroundColorSpan f = new ForegroundColorSpan(Color
				.parseColor("#2a9157"));
		ssb.setSpan(f, ssb.length() - times.length(), ssb.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	/**
	 * Builds a dialog that cannot be cancelled, with the score text and a tip string resource. Its
	 * save button applies the same marking and reset as the upload thread, except that it does not
	 * set my_wrong_answer, and then finishes the activity.
	 */
	private void createResultDialog(String he, String de,
			final int percent,final int right,int tips) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.jiaojuan_result_dialog);
		TextView hege = (TextView) dialog.findViewById(R.id.hege);
		TextView desc = (TextView) dialog.findViewById(R.id.desc);
		hege.setText(getHeString(he, percent,right));
		desc.setText(tips);
		dialog.findViewById(R.id.save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						FinalDb finalDb=TikuApplication.getInstance().getFinalDb();
						List<Timu> ts=finalDb.findAllByWhere(Timu.class, "type='"
								+ getIntent().getStringExtra("type")
								+ "' AND z_id="
								+ getIntent()
										.getStringExtra(
												"id")
								+ " AND my_answer<>answer AND my_answer is not null");
						int indexs=0;
						for (Timu t : ts) {
							t.setAddtime(System.currentTimeMillis()+indexs);
							t.setIs_cuoti(1);
							TikuApplication.getInstance()
									.getFinalDb().update(t);
							indexs++;
						}
						TikuApplication
								.getInstance()
								.getFinalDb()
								.exeSqlInfo(
										"update timu set my_answer=NULL where type='"
												+ getIntent()
														.getStringExtra(
																"type")
												+ "' AND z_id="
												+ getIntent()
														.getStringExtra(
																"id"));
						dati.setPosition_id(0);
						dati.setPosition(0);
						dati.setSeconds(0);
						dati.setIs_finish(1);
						TikuApplication.getInstance().getFinalDb()
								.update(dati);
						is_finish = true;
						dialog.dismiss();
						finish();
					}
				});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog is the screen width minus 20 dp on each side.
		params.width = dm.widthPixels - Util.dp2px(this, 20) * 2;
		window.setAttributes(params);
		dialog.show();
	}

	@Override
	public void onClick(View v) {

		// A single listener serves every button. The id branches run first, and any RadioButton
		// click is then handled below as well.
		if (v.getId() == R.id.left) {
			finish();
		} else if (v.getId() == R.id.shangyiti) {
			// Back moves only above 1 and next only below the total, which keeps index between 1
			// and total.
			if (index > 1)
				getTimuDetails("-1");
		} else if (v.getId() == R.id.jiaojuan) {
				// 查询未作答的题数
				int answer_num = TikuApplication
						.getInstance()
						.getFinalDb()
						.findDbModelBySQL(
								"select count(_id) as answer_num from timu where type='"
										+ getIntent().getStringExtra("type")
										+ "' AND z_id="
										+ getIntent().getStringExtra("id")
										+ " AND my_answer is null")
						.getInt("answer_num");
				String in = answer_num == 0 ? "您已答题完毕，确定交卷？" : ("您还剩"
						+ answer_num + "道题目未作答，确定交卷？");
				createAlert(in, answer_num);
		} else if (v.getId() == R.id.shoucang) {

				// Toggles between 1 and 0, setting fav_time to now or 0, and saves at once. Any
				// other value leaves the row unchanged.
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
			if (index < dati.getTotal()) {
				getTimuDetails("1");
			}
		} else if (v.getId() == R.id.more) {
			hotalkMenuView.show();
		}
		// Clicking the button that is already checked does nothing. Otherwise the old button is
		// unchecked, the new one is checked and a fresh fragment replaces R.id.main.
		if (v instanceof RadioButton) {

			RadioButton rb = (RadioButton) v;
			if (temp != rb) {
				temp.setChecked(false);
				rb.setChecked(true);
				temp = rb;
				switch (rb.getId()) {
				case R.id.timu:
					switchFragment(new DatiSubFragment());
					break;
				case R.id.chakan:
					switchFragment(new DaanFragment());
					break;
				case R.id.wbiji:
					switchFragment(new XiebijiFragment());
					break;
				}
			}
		}

	}

	/**
	 * Each call commits a new transaction that replaces whatever fragment R.id.main holds.
	 */
	private void switchFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, fragment).commit();
	}

	/**
	 * 获取题目详情
	 */
	private void getTimuDetails(String direction) {
		// Next takes one row in the set with a larger _id, and previous takes the largest _id
		// below the current one. index moves with the query, so it counts position, not _id.
		if (direction.equals("1")) {
			index++;
			timus = TikuApplication
					.getInstance()
					.getFinalDb()
					.findAllByWhere(
							Timu.class,
							"type='" + getIntent().getStringExtra("type")
									+ "' AND z_id="
									+ getIntent().getStringExtra("id")
									+ " AND _id>" + timus.get_id()
									+ " limit 1").get(0);
		} else {
			index--;
			timus = TikuApplication
					.getInstance()
					.getFinalDb()
					.findAllByWhere(
							Timu.class,
							"type='" + getIntent().getStringExtra("type")
									+ "' AND z_id="
									+ getIntent().getStringExtra("id")
									+ " AND _id<" + timus.get_id()
									+ " order by _id desc limit 1").get(0);
		}
		timu.setText(index + "/" + dati.getTotal());
		// 0 收藏 1已收藏
		shoucang.setText(timus.getIs_favour() == 0 ? "收藏" : "已收藏");

		// Rebuilds the question fragment for the new timus. onClick(timu) then makes timu the
		// checked button; if another tab was active, this switches the fragment once more.
		switchFragment(new DatiSubFragment());
		onClick(timu);
	}

	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item view's tag is parsed as an int. Tag 1 opens DatikaActivity with the same
			// type and id extras, and any selection closes the menu.
			int key = Integer.parseInt(view.getTag().toString());
			switch (key) {
			case 1:
					Intent in = new Intent();
					in.setClass(DatiActivity.this, DatikaActivity.class);
					in.putExtra("id", getIntent().getStringExtra("id"));
					in.putExtra("type", getIntent().getStringExtra("type"));
					startActivity(in);
				break;
			}
			hotalkMenuView.close();
		}
	};

}
