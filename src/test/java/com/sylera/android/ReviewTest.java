/*
 * Robolectric tests for the review screens built on stored questions: favourites per subject, the
 * wrong answer book and its redo pager, notes and the screen that reopens a noted question, the
 * favourites pager, and the answer card of each. Each test first fills the store through the paper
 * flow on DatiActivity by answering, favouriting or writing notes. It then opens a review screen
 * and compares its counts, order and colours with the Timu rows. The private helpers at the end
 * hold steps that several tests repeat.
 */
package com.sylera.android;

import static com.sylera.android.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sylera.android.entity.Timu;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	/**
	 * Runs before every test; the stored questions these tests review come from the paper
	 * downloads it makes possible.
	 */
	@Before
	public void setUp() {
		server();
	}

	/**
	 * Two XIYI questions and one YINGYU question are favourited, so the subject tabs read 2, 1 and
	 * 0. The list shows the later favourite, question 2, first. Its options are joined by
	 * newlines, and only the right one, B, carries a ForegroundColorSpan. Clicking the English tab
	 * switches the list to the single English favourite.
	 */
	@Test
	public void favouritesCountPerSubjectAndListRightOptions() {
		DatiActivity xiyi = open(DatiActivity.class, download(papers("XIYI", "0"), 0));
		favourite(xiyi);
		click(xiyi, R.id.pnext);
		frame();
		favourite(xiyi);
		favourite(open(DatiActivity.class, download(papers("YINGYU", "0"), 0)));

		ShoucangActivity2 favourites = open(ShoucangActivity2.class);
		assertEquals("西医综合(2)", text(favourites.getWindow().getDecorView(), R.id.xxzh));
		assertEquals("英语(1)", text(favourites.getWindow().getDecorView(), R.id.yy));
		assertEquals("政治(0)", text(favourites.getWindow().getDecorView(), R.id.zhengzhi));
		ListView list = favourites.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("维持血浆胶体渗透压的主要物质是", text(newest, R.id.title));
		Spanned options = (Spanned) ((TextView) newest.findViewById(R.id.answer)).getText();
		assertEquals("A. 球蛋白\nB. 白蛋白\nC. 纤维蛋白原\nD. 葡萄糖", options.toString());
		ForegroundColorSpan right = options.getSpans(0, options.length(), ForegroundColorSpan.class)[0];
		assertEquals("B. 白蛋白", options.subSequence(options.getSpanStart(right), options.getSpanEnd(right)).toString());

		((RadioButton) favourites.findViewById(R.id.yy)).performClick();
		frame();
		list = favourites.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("The word \"abundant\" is closest in meaning to",
				text(list.getAdapter().getView(0, null, list), R.id.title));
	}

	/**
	 * With an empty store, both screens open and show zero counts.
	 */
	@Test
	public void newInstallOpensFavouritesAndWrongAnswersWithZeroCounts() {
		ShoucangActivity2 favourites = open(ShoucangActivity2.class);
		assertEquals("西医综合(0)", text(favourites.getWindow().getDecorView(), R.id.xxzh));
		ListView subjects = open(CuotiListActivity.class).findViewById(android.R.id.list);
		assertEquals("错题数量：0道", count(subjects, 1));
	}

	/**
	 * The two wrong answers share the same addtime, yet the redo pager still shows them in the
	 * order they were recorded, question 2 then question 3. Clicking the subject with no wrong
	 * answers starts nothing. The redo screen colours the old wrong pick A red and the right B
	 * green, and stops at 2/2.
	 */
	@Test
	public void wrongAnswerBookStepsThroughAndClears() {
		recordTwoWrongAnswers();
		// recorded in the same millisecond, as two hand-ins can be
		TikuApplication.getInstance().getFinalDb().exeSqlInfo("update timu set addtime=1 where is_cuoti=1");
		CuotiListActivity book = open(CuotiListActivity.class);
		ListView subjects = book.findViewById(android.R.id.list);
		assertEquals("错题数量：2道", count(subjects, 1));
		assertEquals("错题数量：0道", count(subjects, 2));
		subjects.performItemClick(null, 2, 2);
		assertNull(shadowOf(book).getNextStartedActivity());
		subjects.performItemClick(null, 1, 1);
		Intent redo = shadowOf(book).getNextStartedActivity();
		assertEquals("(总错题数：2道题)", redo.getStringExtra("num"));
		assertEquals(2, redo.getIntExtra("total", 0));

		ChongzuoActivity chongzuo = open(ChongzuoActivity.class, redo);
		assertEquals("错题重做--西医综合", text(chongzuo.getWindow().getDecorView(), R.id.title));
		assertEquals("1/2", chongzuo.timu.getText().toString());
		assertEquals("【单选题】\n维持血浆胶体渗透压的主要物质是", fragmentTitle(chongzuo));
		assertEquals(0xFFE84848, option(chongzuo, 0).getCurrentTextColor());
		assertEquals(0xFF04D317, option(chongzuo, 1).getCurrentTextColor());
		click(chongzuo, R.id.pnext);
		frame();
		assertEquals("2/2", chongzuo.timu.getText().toString());
		assertEquals("【单选题】\n急性心肌梗死最早出现的心电图改变是", fragmentTitle(chongzuo));
		click(chongzuo, R.id.pnext);
		assertEquals("2/2", chongzuo.timu.getText().toString());
		click(chongzuo, R.id.shangyiti);
		frame();
		assertEquals("【单选题】\n维持血浆胶体渗透压的主要物质是", fragmentTitle(chongzuo));

		// Clearing with confirmation finishes the redo screen with RESULT_OK.
		click(chongzuo, R.id.clear);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(chongzuo.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chongzuo).getResultCode());
		// receiveResult passes the RESULT_OK back to the list screen, which then reads 0 for the
		// subject; no is_cuoti rows remain in the store.
		shadowOf(book).receiveResult(redo, Activity.RESULT_OK, shadowOf(chongzuo).getResultIntent());
		assertEquals("错题数量：0道", count(subjects, 1));
		assertEquals(0, timus("is_cuoti=1").size());
	}

	/**
	 * Notes are written on question 1 and then on question 2. Row 2 of the notes list holds the
	 * later note and opens BChongzuoActivity at index 2 of 2. Going back and picking A on question
	 * 1 saves it and advances. A is right there, so the card counts 1 answered and 1 right, and
	 * the hand-in scores 1 of 2 as 50 percent.
	 */
	@Test
	public void noteOpensAtItsPlaceAndHandInShowsDigitScore() {
		DatiActivity dati = open(DatiActivity.class, download(papers("XIYI", "0"), 0));
		note(dati, "心率");
		click(dati, R.id.pnext);
		frame();
		idleFor(1);
		note(dati, "白蛋白");

		BijiActivity notes = open(BijiActivity.class);
		assertEquals("当前笔记数量为：2", text(notes.getWindow().getDecorView(), R.id.num));
		ListView list = notes.findViewById(android.R.id.list);
		assertEquals("笔记：白蛋白", text(list.getAdapter().getView(2, null, list), R.id.biji));
		list.performItemClick(null, 2, 2);
		Intent place = shadowOf(notes).getNextStartedActivity();
		assertEquals(2, place.getIntExtra("index", 0));
		assertEquals(2, place.getIntExtra("total", 0));

		BChongzuoActivity review = open(BChongzuoActivity.class, place);
		assertEquals("2/2", review.timu.getText().toString());
		assertEquals("【单选题】\n维持血浆胶体渗透压的主要物质是", fragmentTitle(review));
		click(review, R.id.shangyiti);
		frame();
		assertEquals("1/2", review.timu.getText().toString());
		option(review, 0).performClick();
		frame();
		assertEquals("2/2", review.timu.getText().toString());
		assertEquals("A. 60～100次/分", timus("t_id=101").get(0).getMy_answer());
		click(review, R.id.chakan);
		frame();
		assertEquals("正确答案：B", text(review.getWindow().getDecorView(), R.id.daan));
		click(review, R.id.wbiji);
		frame();
		assertEquals("白蛋白", text(review.getWindow().getDecorView(), R.id.biji));
		click(review, R.id.shoucang);
		assertEquals(1, timus("t_id=102").get(0).getIs_favour());

		click(review, R.id.more);
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.hotalk_menu_listview);
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		Intent cardIntent = shadowOf(review).getNextStartedActivity();
		// The card is opened on the same id that the review screen was given.
		assertEquals(place.getIntExtra("id", 0), cardIntent.getIntExtra("id", -1));
		BDatikaActivity card = open(BDatikaActivity.class, cardIntent);
		assertEquals("共2题，已答1题", text(card.getWindow().getDecorView(), R.id.t1));
		assertEquals("答错0题，答对1题", text(card.getWindow().getDecorView(), R.id.t2));

		assertDigitScore(review, "您还剩1道题目未作答，确定交卷？", "合格！", R.drawable.n5, R.drawable.n0,
				R.string.tips2);
	}

	/**
	 * Clearing all notes with confirmation leaves no Timu with a non-null biji, unlike deleting
	 * one note on DatiActivity, which leaves an empty string. Afterwards the list adapter holds
	 * only its header views.
	 */
	@Test
	public void clearingNotesEmptiesTheList() {
		DatiActivity dati = open(DatiActivity.class, download(papers("XIYI", "0"), 0));
		note(dati, "心率");
		BijiActivity notes = open(BijiActivity.class);
		click(notes, R.id.clear);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("无笔记记录", text(notes.getWindow().getDecorView(), R.id.num));
		ListView list = notes.findViewById(android.R.id.list);
		assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
		assertEquals(0, timus("biji is not null").size());
	}

	/**
	 * Question 3 is favourited first and question 1 after it. Opened at index 1 with question 3's
	 * id and total 2, the pager goes to question 1 next, so the order follows favourite time, not
	 * paper order. Picking option 2 on question 3 saves and advances, and the hand-in scores 1
	 * right of 2 as 50 percent.
	 */
	@Test
	public void favouritesReviewWalksByFavouriteTime() {
		DatiActivity dati = open(DatiActivity.class, download(papers("XIYI", "0"), 0));
		click(dati, R.id.pnext);
		frame();
		click(dati, R.id.pnext);
		frame();
		favourite(dati);
		idleFor(1);
		click(dati, R.id.shangyiti);
		frame();
		click(dati, R.id.shangyiti);
		frame();
		favourite(dati);
		Timu first = timus("t_id=103").get(0);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FChongzuoActivity.class)
				.putExtra("index", 1).putExtra("id", first.get_id()).putExtra("total", 2);
		FChongzuoActivity review = open(FChongzuoActivity.class, intent);
		assertEquals("【单选题】\n急性心肌梗死最早出现的心电图改变是", fragmentTitle(review));
		click(review, R.id.pnext);
		frame();
		assertEquals("2/2", review.timu.getText().toString());
		assertEquals("【单选题】\n正常成人安静时的心率范围是", fragmentTitle(review));
		click(review, R.id.shangyiti);
		frame();
		assertEquals("【单选题】\n急性心肌梗死最早出现的心电图改变是", fragmentTitle(review));
		option(review, 2).performClick();
		frame();
		assertEquals("2/2", review.timu.getText().toString());

		click(review, R.id.more);
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.hotalk_menu_listview);
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		FDatikaActivity card = open(FDatikaActivity.class, shadowOf(review).getNextStartedActivity());
		assertEquals("共2题，已答1题", text(card.getWindow().getDecorView(), R.id.t1));

		assertDigitScore(review, "您还剩1道题目未作答，确定交卷？", "合格！", R.drawable.n5, R.drawable.n0,
				R.string.tips2);
	}

	/**
	 * The wrong answer card counts the two stored questions, none of them answered yet, and paints
	 * them grey.
	 */
	@Test
	public void wrongAnswerCardOpensOnStoredQuestions() {
		recordTwoWrongAnswers();
		CDatikaActivity card = open(CDatikaActivity.class);
		assertEquals("共2题，已答0题", text(card.getWindow().getDecorView(), R.id.t1));
		GridView cells = card.findViewById(android.R.id.list);
		assertEquals(2, cells.getAdapter().getCount());
		assertEquals(0xFF888888, ((TextView) cells.getAdapter().getView(1, null, cells)).getCurrentTextColor());
	}

	/** Hands in the paper of 2 questions Q2 and Q3 wrong, in that order. */
	private static void recordTwoWrongAnswers() {
		loggedIn(MOBILE, PASSWORD);
		// Three picks on a four question paper leave one unanswered, as the confirm text says.
		handIn(open(DatiActivity.class, download(papers("XIYI", "0"), 0)), "您还剩1道题目未作答，确定交卷？", 0, 0, 0);
		assertEquals(2, timus("is_cuoti=1").size());
	}

	/**
	 * Clicks favourite and checks that the label became 已收藏. Call it only on a question not yet
	 * favourited, since a second click removes the favourite.
	 */
	private static void favourite(DatiActivity dati) {
		click(dati, R.id.shoucang);
		assertEquals("已收藏", text(dati.getWindow().getDecorView(), R.id.shoucang));
	}

	/** Writes a note on the question on screen through the note tab. */
	private static void note(DatiActivity dati, String text) {
		click(dati, R.id.wbiji);
		frame();
		click(dati, R.id.edit);
		Dialog editor = ShadowDialog.getLatestDialog();
		((TextView) editor.findViewById(R.id.msg)).setText(text);
		editor.findViewById(R.id.save).performClick();
	}

	/** 交卷 on a review screen: the score dialog draws each digit of the percent as its image. */
	private static void assertDigitScore(Activity review, String question, String grade, int tens, int ones, int tips) {
		click(review, R.id.jiaojuan);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(confirm).getMessage().toString());
		confirm(confirm);
		Dialog score = ShadowDialog.getLatestDialog();
		Spanned hege = (Spanned) ((TextView) score.findViewById(R.id.hege)).getText();
		assertTrue(hege.toString().startsWith(grade));
		// Expects exactly three image spans: the tens digit, the ones digit and the unit sign. So
		// only two digit percentages pass; 50 uses n5 then n0.
		DynamicDrawableSpan[] images = hege.getSpans(0, hege.length(), DynamicDrawableSpan.class);
		assertEquals(3, images.length);
		assertEquals(tens, shadowOf(images[0].getDrawable()).getCreatedFromResId());
		assertEquals(ones, shadowOf(images[1].getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.n_unit, shadowOf(images[2].getDrawable()).getCreatedFromResId());
		assertEquals(review.getString(tips), text(score.getWindow().getDecorView(), R.id.desc));
		// Saving on the score dialog finishes the review screen.
		score.findViewById(R.id.save).performClick();
		assertTrue(review.isFinishing());
	}

	/**
	 * Reads the title inside R.id.main, the question's container, because these screens also have
	 * an activity-level R.id.title, such as 错题重做--西医综合.
	 */
	private static String fragmentTitle(Activity a) {
		return text(a.findViewById(R.id.main), R.id.title);
	}

	/**
	 * Builds the row view at the given position and reads its R.id.item text, for example 错题数量：2道.
	 */
	private static String count(ListView subjects, int position) {
		return text(subjects.getAdapter().getView(position, null, subjects), R.id.item);
	}
}
