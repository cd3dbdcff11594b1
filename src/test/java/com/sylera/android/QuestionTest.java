/*
 * Robolectric tests that drive the question screens end to end: the subject menus, downloading a
 * paper into the FinalDb store, single and multiple choice answers, notes, favourites, the timer,
 * the answer card, hand-in scoring and the exam countdown. Most tests get a ZhentiListActivity
 * from the Harness helper papers for a subject and is_moni value. The intent that download returns
 * is then passed to open to start DatiActivity. Assertions read both the views and the stored Timu
 * and Dati rows, so each check ties what a screen shows to what was saved. Constant.URL is a
 * static field that some tests repoint at a local address.
 */
package com.sylera.android;

import static com.sylera.android.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylera.android.entity.Dati;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.Constant;
import com.sylera.android.util.Util;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

	/**
	 * Runs before every test; the paper downloads below depend on what server() sets up.
	 */
	@Before
	public void setUp() {
		server();
	}

	/**
	 * Each menu row sends the subject as "type". Past-paper rows also send "is_moni" as "0" or
	 * "1", while module rows send none, which assertOpens checks as null. XIYI puts these rows at
	 * positions 1, 3 and 4, the other two subjects at 1, 2 and 3.
	 */
	@Test
	public void subjectMenusOpenTheirScreensWithExtras() {
		ListView xiyi = open(XiyiZongheActivity.class).findViewById(android.R.id.list);
		assertOpens(xiyi, 1, XiyiJichuActivity.class, "XIYI", null);
		assertOpens(xiyi, 3, ZhentiListActivity.class, "XIYI", "0");
		assertOpens(xiyi, 4, ZhentiListActivity.class, "XIYI", "1");
		ListView yingyu = open(YingyuActivity.class).findViewById(android.R.id.list);
		assertOpens(yingyu, 1, YingyuQhActivity.class, "YINGYU", null);
		assertOpens(yingyu, 2, ZhentiListActivity.class, "YINGYU", "0");
		assertOpens(yingyu, 3, ZhentiListActivity.class, "YINGYU", "1");
		ListView zhengzhi = open(ZhengzhiActivity.class).findViewById(android.R.id.list);
		assertOpens(zhengzhi, 1, ZhengzhiZxActivity.class, "ZHENGZHI", null);
		assertOpens(zhengzhi, 2, ZhentiListActivity.class, "ZHENGZHI", "0");
		assertOpens(zhengzhi, 3, ZhentiListActivity.class, "ZHENGZHI", "1");
		assertEquals("英语--强化模块", text(open(YingyuQhActivity.class).getWindow().getDecorView(), R.id.title));
		assertEquals("政治--专项讲解", text(open(ZhengzhiZxActivity.class).getWindow().getDecorView(), R.id.title));
	}

	/**
	 * The first open stores 4 Timu rows and a Dati row with total 4 and is_download 1. Before the
	 * second open, Constant.URL is pointed at port 1 on loopback, so that open has to work from
	 * the stored rows; the Timu count stays 4 rather than growing.
	 */
	@Test
	public void paperDownloadsIntoDatabaseThenOpensOffline() {
		ZhentiListActivity papers = papers("XIYI", "0");
		Intent dati = download(papers, 0);
		assertEquals("1", dati.getStringExtra("id"));
		assertEquals("XIYI", dati.getStringExtra("type"));
		FinalDb db = TikuApplication.getInstance().getFinalDb();
		assertEquals(4, db.findAllByWhere(Timu.class, "type='XIYI' AND z_id=1").size());
		Dati stored = db.findAllByWhere(Dati.class, "type='XIYI' AND z_id=1").get(0);
		assertEquals(4, stored.getTotal());
		assertEquals(1, stored.getIs_download());
		assertEquals("1/4", ((TextView) open(DatiActivity.class, dati).findViewById(R.id.timu)).getText().toString());

		ZhentiListActivity again = papers("XIYI", "0");
		Constant.URL = "http://127.0.0.1:1/api.php?m=server";
		ListView list = again.findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		assertEquals(DatiActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, db.findAllByWhere(Timu.class, "type='XIYI' AND z_id=1").size());
	}

	/**
	 * A reply with no questions shows a toast and starts nothing. A reply whose second question
	 * carries only z_id and t_id stores no Timu for z_id 3 at all, not even the complete first
	 * question.
	 */
	@Test
	public void paperWithoutQuestionsOrWithABrokenReplyIsNotStored() throws Exception {
		ZhentiListActivity papers = papers("XIYI", "1");
		ListView list = papers.findViewById(android.R.id.list);
		list.performItemClick(null, 1, 1);
		await(() -> "此真题没有题目！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(papers).getNextStartedActivity());
		assertTrue(TikuApplication.getInstance().getFinalDb().findAllByWhere(Dati.class, "z_id=4").isEmpty());

		// the second question of the reply lacks its fields
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			byte[] body = ("{\"status\":1,\"data\":[{\"z_id\":3,\"t_id\":108,\"title\":\"糖酵解的关键酶是\",\"selectors\":\"A|B\","
					+ "\"answer\":\"A\",\"fenxi\":\"\",\"nandu\":1,\"t_type\":0},{\"z_id\":3,\"t_id\":109}]}")
					.getBytes(StandardCharsets.UTF_8);
			// Sends the exact body length as Content-Length before writing, and close ends the
			// exchange so the client gets a complete reply.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		broken.start();
		// The server bound port 0, so the system chose the port and the URL is built from
		// getAddress.
		Constant.URL = "http://127.0.0.1:" + broken.getAddress().getPort() + "/api.php?m=server";
		list.performItemClick(null, 0, 0);
		// The latest dialog is the loading dialog opened by the click. Waiting for it to hide
		// marks the end of the request before the store is checked.
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		// stop(0) shuts the server down without waiting for open exchanges.
		broken.stop(0);
		assertNull(shadowOf(papers).getNextStartedActivity());
		assertTrue(timus("z_id=3").isEmpty());
	}

	/**
	 * Picking option 1 on a single choice question saves its text, "B. 50～80次/分", as my_answer for
	 * t_id 101. It also moves the pager from 1/4 to 2/4 with no other click.
	 */
	@Test
	public void singleChoiceSavesAndMovesOn() {
		DatiActivity dati = open(DatiActivity.class, download(papers("XIYI", "0"), 0));
		assertEquals("【单选题】\n正常成人安静时的心率范围是", text(dati.getWindow().getDecorView(), R.id.title));
		option(dati, 1).performClick();
		frame();
		assertEquals("2/4", dati.timu.getText().toString());
		assertEquals("【单选题】\n维持血浆胶体渗透压的主要物质是", text(dati.getWindow().getDecorView(), R.id.title));
		assertEquals("B. 50～80次/分", timus("z_id=1 AND t_id=101").get(0).getMy_answer());
	}

	/**
	 * Three pnext clicks reach 4/4, the multiple choice question. Completing with nothing checked
	 * only shows a toast and leaves my_answer null. With options 0 and 2 checked, the saved answer
	 * joins both option texts with "|" in option order, and the page stays at 4/4 as it is the
	 * last one.
	 */
	@Test
	public void multipleChoiceNeedsAPickAndSavesAllPicks() {
		DatiActivity dati = open(DatiActivity.class, download(papers("XIYI", "0"), 0));
		for (int i = 0; i < 3; i++) {
			click(dati, R.id.pnext);
			frame();
		}
		assertEquals("4/4", dati.timu.getText().toString());
		click(dati, R.id.complete_select);
		assertEquals("请选择答案！", ShadowToast.getTextOfLatestToast());
		assertNull(timus("t_id=104").get(0).getMy_answer());
		((CheckBox) option(dati, 0)).setChecked(true);
		((CheckBox) option(dati, 2)).setChecked(true);
		click(dati, R.id.complete_select);
		assertEquals("A. 毛细血管内皮细胞|C. 足细胞裂隙膜", timus("t_id=104").get(0).getMy_answer());
		assertEquals("4/4", dati.timu.getText().toString());
	}

	/**
	 * After picking B on question 1 and coming back, the answer tab colours the correct option A
	 * green (0xFF04D317), the wrong pick B red (0xFFE84848) and the rest grey (0xFF666666). The
	 * note editor refuses empty text and stays open.
	 */
	@Test
	public void answerTabMarksWrongPickAndNoteTabSavesNote() {
		DatiActivity dati = open(DatiActivity.class, download(papers("XIYI", "0"), 0));
		option(dati, 1).performClick();
		frame();
		click(dati, R.id.shangyiti);
		frame();
		click(dati, R.id.chakan);
		frame();
		assertEquals("正确答案：A", text(dati.getWindow().getDecorView(), R.id.daan));
		assertEquals(0xFF04D317, option(dati, 0).getCurrentTextColor());
		assertEquals(0xFFE84848, option(dati, 1).getCurrentTextColor());
		assertEquals(0xFF666666, option(dati, 2).getCurrentTextColor());

		click(dati, R.id.wbiji);
		frame();
		click(dati, R.id.edit);
		Dialog editor = ShadowDialog.getLatestDialog();
		editor.findViewById(R.id.save).performClick();
		assertEquals("请输入笔记内容", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isShowing());
		((TextView) editor.findViewById(R.id.msg)).setText("心率正常值60～100");
		// The counter shows typed characters against the limit: "心率正常值60～100" is 11 characters,
		// out of 255.
		assertEquals("11/255", text(editor.getWindow().getDecorView(), R.id.index));
		editor.findViewById(R.id.save).performClick();
		assertFalse(editor.isShowing());
		assertEquals("心率正常值60～100", text(dati.getWindow().getDecorView(), R.id.biji));
		assertEquals("心率正常值60～100", timus("t_id=101").get(0).getBiji());

		// Deleting sets biji to an empty string rather than null. A second delete then finds no
		// note and only shows a toast.
		click(dati, R.id.delete);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("", timus("t_id=101").get(0).getBiji());
		click(dati, R.id.delete);
		assertEquals("你还没有添加这道题的笔记！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Favouriting sets is_favour to 1 and relabels the button 已收藏. Leaving through pause, stop and
	 * destroy saves the position and elapsed seconds in the Dati row. After one pnext and two
	 * timer seconds the row holds position 2 and at least 2 seconds. Reopening the same intent
	 * resumes at 2/4, with the stored time formatted by Util.secToTime.
	 */
	@Test
	public void favouriteTogglesAndTimerIsKeptOnLeaving() {
		Intent intent = download(papers("XIYI", "0"), 0);
		ActivityController<DatiActivity> c = Robolectric.buildActivity(DatiActivity.class, intent).setup();
		DatiActivity dati = c.get();
		click(dati, R.id.shoucang);
		assertEquals("已收藏", text(dati.getWindow().getDecorView(), R.id.shoucang));
		assertEquals(1, timus("t_id=101").get(0).getIs_favour());
		click(dati, R.id.pnext);
		frame();
		// await polls until the timer label reaches 00:02, which is why the stored seconds are at
		// least 2.
		await(() -> "00:02".equals(text(dati.getWindow().getDecorView(), R.id.time)));
		c.pause().stop().destroy();
		Dati kept = TikuApplication.getInstance().getFinalDb().findAllByWhere(Dati.class, "z_id=1").get(0);
		assertEquals(2, kept.getPosition());
		assertTrue(kept.getSeconds() >= 2);

		DatiActivity back = open(DatiActivity.class, intent);
		assertEquals("2/4", back.timu.getText().toString());
		assertEquals(Util.secToTime(kept.getSeconds()), text(back.getWindow().getDecorView(), R.id.time));
		click(back, R.id.shangyiti);
		frame();
		assertEquals("已收藏", text(back.getWindow().getDecorView(), R.id.shoucang));
		// The favourite survives the reopen, and a second click undoes it: the label returns to 收藏
		// and is_favour to 0.
		click(back, R.id.shoucang);
		assertEquals("收藏", text(back.getWindow().getDecorView(), R.id.shoucang));
		assertEquals(0, timus("t_id=101").get(0).getIs_favour());
	}

	/**
	 * shangyiti on the first question stays at 1/4. Five pnext clicks on a 4 question paper stop
	 * at 4/4, on the multiple choice question.
	 */
	@Test
	public void previousAndNextStopAtTheEnds() {
		DatiActivity dati = open(DatiActivity.class, download(papers("XIYI", "0"), 0));
		click(dati, R.id.shangyiti);
		assertEquals("1/4", dati.timu.getText().toString());
		for (int i = 0; i < 5; i++) {
			click(dati, R.id.pnext);
			frame();
		}
		assertEquals("4/4", dati.timu.getText().toString());
		assertEquals("【多选题】\n属于肾小球滤过膜结构的有", text(dati.getWindow().getDecorView(), R.id.title));
	}

	/**
	 * Option 0 is right on question 1 (A) and wrong on question 2 (B is right), so the card counts
	 * 2 answered, 1 right and 1 wrong. Cells are numbered from 1 and coloured green (0xff34cc42)
	 * for right, orange (0xffff9000) for wrong and grey (0xff888888) for unanswered.
	 */
	@Test
	public void answerCardCountsAndColoursCells() {
		DatiActivity dati = open(DatiActivity.class, download(papers("XIYI", "0"), 0));
		option(dati, 0).performClick();
		frame();
		option(dati, 0).performClick();
		frame();
		click(dati, R.id.more);
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.hotalk_menu_listview);
		// The more popup holds 3 entries; entry 1 opens the answer card, DatikaActivity.
		assertEquals(3, menu.getAdapter().getCount());
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		Intent card = shadowOf(dati).getNextStartedActivity();
		assertEquals(DatikaActivity.class.getName(), card.getComponent().getClassName());

		DatikaActivity datika = open(DatikaActivity.class, card);
		assertEquals("共4题，已答2题", text(datika.getWindow().getDecorView(), R.id.t1));
		assertEquals("答错1题，答对1题", text(datika.getWindow().getDecorView(), R.id.t2));
		GridView cells = datika.findViewById(android.R.id.list);
		assertEquals(4, cells.getAdapter().getCount());
		int[] colours = { 0xff34cc42, 0xffff9000, 0xff888888, 0xff888888 };
		for (int i = 0; i < colours.length; i++) {
			TextView cell = (TextView) cells.getAdapter().getView(i, null, cells);
			assertEquals(String.valueOf(i + 1), cell.getText().toString());
			assertEquals(colours[i], cell.getCurrentTextColor());
		}
	}

	/**
	 * With 4 questions, 2 unanswered, one right and one wrong, the score is 1 of 4, or 25 percent,
	 * which takes the buhege banner. Only the wrong pick is recorded as a wrong answer (is_cuoti
	 * 1, my_wrong_answer "A. 球蛋白"); unanswered questions are not. The hand-in also clears every
	 * my_answer and resets the Dati row to finished with position 0 and 0 seconds.
	 */
	@Test
	public void submittingRecordsWrongAnswersAndShowsTheScore() {
		loggedIn(MOBILE, PASSWORD);
		DatiActivity dati = open(DatiActivity.class, download(papers("XIYI", "0"), 0));
		Intent result = handIn(dati, "您还剩2道题目未作答，确定交卷？", 0, 0);
		assertEquals(25, result.getIntExtra("percent", -1));
		assertEquals(R.drawable.buhege_banner, result.getIntExtra("resId", 0));
		assertTrue(dati.isFinishing());

		FinalDb db = TikuApplication.getInstance().getFinalDb();
		assertEquals(1, db.findDbModelBySQL("select count(_id) as n from timu where is_cuoti=1").getInt("n"));
		assertEquals("A. 球蛋白", timus("t_id=102").get(0).getMy_wrong_answer());
		assertEquals(0, db.findDbModelBySQL("select count(_id) as n from timu where my_answer is not null").getInt("n"));
		assertEquals(1, db.findAllByWhere(Dati.class, "z_id=1 AND is_finish=1 AND position=0 AND seconds=0").size());

		// a screen three fifths as high as wide as the banner: the banner is drawn unscaled
		RuntimeEnvironment.setQualifiers("w100dp-h200dp-mdpi");
		// The score screen shows the percent both as the score and as the accuracy, together with
		// the text for the lowest band.
		DatiResultActivity score = open(DatiResultActivity.class, result);
		assertEquals("得分\n\n25分", text(score.getWindow().getDecorView(), R.id.l1));
		assertEquals("正确率\n\n25%", text(score.getWindow().getDecorView(), R.id.l2));
		assertEquals("偷懒了吧？没有认真学习吧？被我发现了吧？", text(score.getWindow().getDecorView(), R.id.desc));
		assertFalse(((BitmapDrawable) ((ImageView) score.findViewById(R.id.iv_zoom)).getDrawable()).getBitmap().isRecycled());
	}

	/**
	 * Two of four right gives 50 percent, the hege banner and its own desc. All four right gives
	 * 100 percent and tai_banner. The same paper intent reopens at 1/4 because the first hand-in
	 * reset the position.
	 */
	@Test
	public void scoreBandsPickTheirBanners() {
		loggedIn(MOBILE, PASSWORD);
		Intent paper = download(papers("XIYI", "0"), 0);
		Intent pass = handIn(open(DatiActivity.class, paper), "您还剩2道题目未作答，确定交卷？", 0, 1);
		assertEquals(50, pass.getIntExtra("percent", -1));
		assertEquals(R.drawable.hege_banner, pass.getIntExtra("resId", 0));
		assertEquals("继续加油啊，还要再努力一些呢！", pass.getStringExtra("desc"));

		DatiActivity all = open(DatiActivity.class, paper);
		assertEquals("1/4", all.timu.getText().toString());
		// Options 0, 1 and 2 are the right picks for questions 1, 2 and 3 in turn; each click
		// saves and moves on.
		for (int right : new int[] { 0, 1, 2 }) {
			option(all, right).performClick();
			frame();
		}
		for (int i = 0; i < 3; i++) {
			((CheckBox) option(all, i)).setChecked(true);
		}
		click(all, R.id.complete_select);
		Intent great = handIn(all, "您已答题完毕，确定交卷？");
		assertEquals(100, great.getIntExtra("percent", -1));
		assertEquals(R.drawable.tai_banner, great.getIntExtra("resId", 0));
	}

	/**
	 * The exam date is taken as 26 December. Once today is past it, the countdown starts at next
	 * year, so on 27 December the four blocks show the following four years. Days are counted with
	 * ChronoUnit, so on 26 December itself the first block shows 0. The blocks' view ids differ
	 * only by the suffix "", "1", "2" or "3".
	 */
	@Test
	public void countdownShowsDaysToTheExamForFourYears() {
		DaojishiActivity countdown = open(DaojishiActivity.class);
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, hence the +1 when building the LocalDate.
		LocalDate today = LocalDate.of(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		int year = today.isAfter(LocalDate.of(today.getYear(), 12, 26)) ? today.getYear() + 1 : today.getYear();
		String[] suffix = { "", "1", "2", "3" };
		for (int i = 0; i < 4; i++) {
			View root = countdown.getWindow().getDecorView();
			int id = countdown.getResources().getIdentifier("lastest_year" + suffix[i], "id", countdown.getPackageName());
			assertEquals("距离" + (year + i) + "年考研还有", text(root, id));
			id = countdown.getResources().getIdentifier("lastest_days" + suffix[i], "id", countdown.getPackageName());
			assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, LocalDate.of(year + i, 12, 26))), text(root, id));
			id = countdown.getResources().getIdentifier("lastest_hour" + suffix[i], "id", countdown.getPackageName());
			assertEquals((year + i) + "年12月26日 AM9:00", text(root, id));
		}
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
	 * checks only the screen started by its own click. The click passes a null view and uses the
	 * position as the id.
	 */
	private static void assertOpens(ListView list, int position, Class<?> screen, String type, String isMoni) {
		list.performItemClick(null, position, position);
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getStringExtra("type"));
		assertEquals(isMoni, intent.getStringExtra("is_moni"));
	}
}
