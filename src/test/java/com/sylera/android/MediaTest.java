/*
 * Drives the lesson, chart, ranking and recharge screens against the local test server. setUp must
 * run first: it starts the server, points Constant.URL at it and derives the served audio URL from
 * it. The lesson tests go through details(), which sets the shared fields: the MediaPlayer shadow,
 * the PlayService controller, its AIDL control proxy and the activity controller. leave() tears
 * that controller down after each test.
 */
package com.sylera.android;

import static com.sylera.android.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.sylera.android.aidl.playInterface;
import com.sylera.android.util.Constant;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.TikuServer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private TikuServer server;
	private String audio;
	/**
	 * Filled by the create listener that details() registers, so it holds the shadow of the latest
	 * MediaPlayer created after that call.
	 */
	private ShadowMediaPlayer player;
	private ServiceController<PlayService> service;
	/**
	 * Proxy over the binder PlayService returned from onBind, so calls reach the same service
	 * instance the screen is bound to.
	 */
	private playInterface control;
	/**
	 * Set only by details(), and a second call replaces it, so leave() tears down just the last
	 * lesson screen opened.
	 */
	private ActivityController<YinpinDetailsActivity> screen;

	@Before
	public void setUp() {
		server = server();
		// Swaps the API path for the served file, e.g. …/api.php?m=server becomes
		// …/files/lesson.wav on the same host and port.
		audio = server.url().replace("api.php?m=server", "files/lesson.wav");
	}

	@Test
	public void subjectButtonsCarryServerCategoryIds() {
		XiyiJichuActivity subjects = open(XiyiJichuActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), XiyiJichuActivity.class).putExtra("type", "XIYI"));
		// Clicks again on every poll until the started intent's id is no longer "0". This waits
		// for the category ids without assuming how long loading takes, and each read consumes
		// that intent.
		await(() -> {
			click(subjects, R.id.neike);
			return !"0".equals(shadowOf(subjects).getNextStartedActivity().getStringExtra("id"));
		});
		int[] buttons = { R.id.neike, R.id.waike, R.id.shengli, R.id.bingli, R.id.shenghua };
		for (int i = 0; i < buttons.length; i++) {
			click(subjects, buttons[i]);
			Intent list = shadowOf(subjects).getNextStartedActivity();
			assertEquals(YinpinListActivity.class.getName(), list.getComponent().getClassName());
			// Consecutive ids from the server: neike gets 11, waike 12, and so on up to shenghua
			// with 15.
			assertEquals(String.valueOf(11 + i), list.getStringExtra("id"));
		}
	}

	@Test
	public void lessonTreeIsListedExpandedAndOpensDetails() {
		YinpinListActivity lessons = open(YinpinListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), YinpinListActivity.class).putExtra("id", "11"));
		ExpandableListView tree = lessons.findViewById(android.R.id.list);
		// Both groups must arrive already expanded, with no tap.
		await(() -> tree.getExpandableListAdapter().getGroupCount() == 2);
		assertTrue(tree.isGroupExpanded(0) && tree.isGroupExpanded(1));
		// Tapping the header at flat position 0 must leave its group expanded.
		tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
		assertTrue(tree.isGroupExpanded(0));
		// Flat position 2 counts group 0's header as 0, so it falls on a child row, which must
		// open details for lesson 1102.
		tree.performItemClick(tree.getAdapter().getView(2, null, tree), 2, 0);
		Intent details = shadowOf(lessons).getNextStartedActivity();
		assertEquals(YinpinDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1102", details.getStringExtra("id"));
	}

	@Test
	public void lessonPlaysServedFileThroughService() throws Exception {
		YinpinDetailsActivity details = details("1101");
		await(() -> "第一节 心力衰竭".equals(text(details.getWindow().getDecorView(), R.id.cname)));
		assertTrue(text(details.getWindow().getDecorView(), R.id.kaodian).startsWith("考点一：心力衰竭的病因与诱因"));
		// The player was given the served file that the bind intent passed as its video extra.
		assertEquals(Uri.parse(audio), player.getSourceUri());
		await(() -> player.isReallyPlaying());
		// Duration is the 1000 ms registered in details(), and idling the looper 400 ms advances
		// the shadow player by exactly 400.
		assertEquals(1000, control.getDuration());
		int start = control.getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(start + 400, control.getCurrentPosition());
		// A 1000 ms track is shown as /00:01.
		await(() -> "/00:01".equals(text(details.getWindow().getDecorView(), R.id.duration)));
		SeekBar seek = details.findViewById(R.id.sk);
		assertTrue(seek.getProgress() >= 40);

		// The bar is in percent of the duration: 25 on a 1000 ms track seeks to 250 ms once the
		// stop-tracking callback runs.
		seek.setProgress(25);
		details.onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(250, control.getCurrentPosition());
		// A buffering report of 60 from the service shows as the bar's secondary progress after a
		// frame.
		service.get().onBufferingUpdate(null, 60);
		frame();
		assertEquals(60, seek.getSecondaryProgress());

		// The control button toggles playback and swaps its background, yinpin_pause while paused
		// and yinpin_play while playing.
		click(details, R.id.controll);
		assertFalse(control.isPlaying());
		assertEquals(R.drawable.yinpin_pause, shadowOf(details.findViewById(R.id.controll).getBackground()).getCreatedFromResId());
		click(details, R.id.controll);
		assertTrue(control.isPlaying());
		assertEquals(R.drawable.yinpin_play, shadowOf(details.findViewById(R.id.controll).getBackground()).getCreatedFromResId());
		// 250 ms plus 800 ms passes the 1000 ms end, so playback stops on its own and the button
		// returns to the pause image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertFalse(control.isPlaying());
		assertEquals(R.drawable.yinpin_pause, shadowOf(details.findViewById(R.id.controll).getBackground()).getCreatedFromResId());
	}

	@Test
	public void downloadIsQueuedThenItsStateReportedForEachLessonAlone() {
		YinpinDetailsActivity details = details("1103");
		await(() -> "第一节 慢性阻塞性肺疾病".equals(text(details.getWindow().getDecorView(), R.id.cname)));
		// The first tap queues one DownloadManager request for the served audio and stores its id
		// under "downloadId" plus the lesson id, here downloadId1103.
		click(details, R.id.download);
		assertEquals("成功加入后台下载！", ShadowToast.getTextOfLatestToast());
		DownloadManager manager = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(details);
		DownloadManager.Request request = shadowOf(manager).getRequest(prefs.getLong("downloadId1103", -1));
		assertEquals(audio, shadowOf(request).getUri().toString());

		// Once that request reports success, a tap only shows the finished toast, so the request
		// count stays at 1.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		click(details, R.id.download);
		assertEquals("下载已完成", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(manager).getRequestCount());

		// another lesson streams its own audio and downloads it on its own
		Application app = RuntimeEnvironment.getApplication();
		// Clearing earlier starts ensures the service intent awaited next is the one the second
		// screen starts for its own lesson.
		shadowOf(app).clearStartedServices();
		YinpinDetailsActivity other = details("1101");
		await(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(audio, shadowOf(app).getNextStartedService().getStringExtra("video"));
		click(other, R.id.download);
		assertEquals("成功加入后台下载！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(manager).getRequestCount());
		// After a failed request, the next tap removes downloadId1101 while 1103's entry stays, so
		// download state is kept per lesson.
		shadowOf(shadowOf(manager).getRequest(prefs.getLong("downloadId1101", -1))).setStatus(DownloadManager.STATUS_FAILED);
		click(other, R.id.download);
		assertFalse(prefs.contains("downloadId1101"));
		assertTrue(prefs.contains("downloadId1103"));
	}

	@Test
	public void tabsSwitchBetweenPointsAndQuestions() {
		YinpinDetailsActivity details = details("1101");
		// The fragment is looked up only once the lesson has loaded, since findFragmentById
		// returns null before then.
		await(() -> details.getSupportFragmentManager().findFragmentById(R.id.main) != null);
		android.support.v4.app.Fragment kaodian = details.getSupportFragmentManager().findFragmentById(R.id.main);
		// wancan hides the first fragment and shows a second one, index 1 in the fragment list;
		// zaocan swaps them back.
		details.findViewById(R.id.wancan).performClick();
		frame();
		assertTrue(kaodian.isHidden());
		android.support.v4.app.Fragment dayi = details.getSupportFragmentManager().getFragments().get(1);
		assertTrue(dayi.isAdded() && !dayi.isHidden());
		details.findViewById(R.id.zaocan).performClick();
		frame();
		assertFalse(kaodian.isHidden());
		assertTrue(dayi.isHidden());
	}

	@Test
	public void controlsAndTabsWaitWhenTheLessonFailsToLoad() {
		// Port 1 on loopback refuses the connection, so the lesson request fails and the failure
		// toast is shown.
		Constant.URL = "http://127.0.0.1:1/api.php?m=server";
		YinpinDetailsActivity details = details("1101");
		await(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// Controls and tabs are used before any lesson data exists; the test passes if none of
		// them throws and the screen stays open.
		click(details, R.id.controll);
		details.onStopTrackingTouch(details.findViewById(R.id.sk));
		details.findViewById(R.id.wancan).performClick();
		frame();
		details.findViewById(R.id.zaocan).performClick();
		frame();
		assertFalse(details.isFinishing());
	}

	@Test
	public void progressChartHasOneBarPerSubjectOfFinishedShare() {
		// Logs in, then opens the first XIYI paper and picks option 0 on two questions. The
		// hand-in confirmation must report two questions still unanswered.
		loggedIn(MOBILE, PASSWORD);
		handIn(open(DatiActivity.class, download(papers("XIYI", "0"), 0)), "您还剩2道题目未作答，确定交卷？", 0, 0);
		TongjiActivity progress = open(TongjiActivity.class);
		BarChart chart = progress.findViewById(R.id.chart1);
		await(() -> chart.getData() != null);
		BarData data = chart.getData();
		assertEquals(java.util.Arrays.asList("西医综合", "英语", "政治"), data.getXVals());
		// Only the first subject has a finished share, 40, while the other two are 0; each bar's x
		// index equals its position.
		float[] percents = { 40, 0, 0 };
		for (int i = 0; i < percents.length; i++) {
			BarEntry bar = data.getDataSet().getEntries().get(i);
			assertEquals(percents[i], bar.getVal(), 0);
			assertEquals(i, bar.getXIndex());
		}
		// The set's formatter appends a percent sign, turning 40f into "40%".
		assertEquals("40%", data.getDataSet().valueFormatter.getFormattedValue(40f, null, 0, null));
		assertTrue(data.getDataSet().valueTypeface != null);
		// Drawing onto a 480x320 bitmap checks that the chart renders this data and the typeface
		// without throwing.
		chart.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void rankingShowsFiguresAndRanksOfUploadedResults() throws Exception {
		// A server started just for this test keeps results uploaded by other tests out of the
		// figures. It is stopped in finally even when an assertion fails.
		TikuServer fresh = TikuServer.start(0);
		try {
			Constant.URL = fresh.url();
			loggedIn(MOBILE, PASSWORD);
			handIn(open(DatiActivity.class, download(papers("XIYI", "0"), 0)), "您还剩2道题目未作答，确定交卷？", 0, 0);
			PaihangActivity ranking = open(PaihangActivity.class);
			ListView list = ranking.findViewById(android.R.id.list);
			await(() -> list.getAdapter().getCount() == 4);
			View root = ranking.getWindow().getDecorView();
			// Two answered with one right gives 50%, and 4/4 places this account last of the four
			// listed.
			assertEquals("答题量\n\n2道", text(root, R.id.my_answer_nums));
			assertEquals("正确率\n\n50%", text(root, R.id.my_right_answer_percent));
			assertEquals("全站答题量排名\n\n4/4", text(root, R.id.my_all_answer_nums_rank));
			assertEquals("全站对题量排名\n\n4/4", text(root, R.id.all_ranks));
			assertEquals("全站平均答题量/对题量\n\n60/45", text(root, R.id.avg_nums));
			View first = list.getAdapter().getView(0, null, list);
			// The school line puts the rank before two non-breaking spaces; the name line joins
			// two fields with a tab, the second masked after its first character.
			assertEquals("1\u00a0\u00a0复旦大学", text(first, R.id.school));
			assertEquals("大四\t李*", text(first, R.id.name));
			assertEquals("大三\t王*", text(list.getAdapter().getView(1, null, list), R.id.name));
		} finally {
			fresh.stop();
		}
	}

	@Test
	public void rechargeOpensPayScreenWhichReportsNotPaid() {
		ChongzhiActivity recharge = open(ChongzhiActivity.class);
		click(recharge, R.id.jby);
		// That intent is consumed here, so the next read sees the one started by the ly option.
		assertEquals("98", shadowOf(recharge).getNextStartedActivity().getStringExtra("total_fee"));
		click(recharge, R.id.ly);
		Intent pay = shadowOf(recharge).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		PayActivity screen = open(PayActivity.class, pay);
		// The ly option reaches the pay screen as an amount of 6.
		assertEquals("支付金额：6元", text(screen.getWindow().getDecorView(), R.id.num));
		// Each channel must leave the same not-paid toast and description and keep the screen
		// open, so the other channel can still be tried.
		for (int channel : new int[] { R.id.zhifubao, R.id.weixin }) {
			click(screen, channel);
			assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
			assertEquals("支付未完成，请重新支付", text(screen.getWindow().getDecorView(), R.id.desc));
			assertFalse(screen.isFinishing());
		}
	}

	@After
	public void leave() {
		// Null in tests that never call details().
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	/**
	 * Opens a lesson's details. Robolectric does not run a bound service, so this does the
	 * system's part: PlayService created and bound with the lesson's audio, which the player knows
	 * as one second long.
	 */
	private YinpinDetailsActivity details(String id) {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the served URL as a 1000 ms file with no preparation delay, so the shadow
		// player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(audio)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Captures the shadow of the MediaPlayer that PlayService creates, so tests can read its
		// source and state.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
		Intent bind = new Intent(app, PlayService.class).putExtra("video", audio);
		service = Robolectric.buildService(PlayService.class, bind).create();
		// Registering the service's own binder for PlayService means the activity's bindService
		// receives this instance, and control talks to the same service the screen drives.
		IBinder binder = service.get().onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), binder);
		control = playInterface.Stub.asInterface(binder);
		// setup creates, starts and resumes the screen; window focus is set as open() does.
		screen = Robolectric.buildActivity(YinpinDetailsActivity.class,
				new Intent(app, YinpinDetailsActivity.class).putExtra("id", id)).setup().windowFocusChanged(true);
		return screen.get();
	}
}
