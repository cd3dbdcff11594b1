/*
 * Robolectric tests that drive the account screens against the TikuServer that setUp fetches
 * before every test. They cover splash auto-login, login, register and password reset with SMS
 * codes, the home and mine screens with version checks, logout, profile editing with picture
 * picking, school search and feedback. The Harness helpers drive the UI and wait for the
 * asynchronous requests, so each step acts and then awaits a visible result: a toast, a stored
 * preference or a finishing activity. The preferences file, Constant.userInfo and Constant.URL
 * carry state from one step into the later steps of a test.
 */
package com.sylera.android;

import static com.sylera.android.Harness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sylera.android.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.TikuServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private TikuServer server;

	@Before
	public void setUp() {
		// Kept so the tests can read back what the app sent: SMS codes, posted feedback and the
		// server's own url.
		server = server();
	}

	@Test
	public void splashLogsInWithStoredAccountAndOpensHomeOrLoginWhenRefused() {
		// A stored mobile and password are what let the splash log in by itself; a token appearing
		// shows that the login request succeeded.
		setting().edit().putString("mobile", MOBILE).putString("password", PASSWORD).commit();
		StartSplashActivity splash = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
		await(() -> setting().contains("token"));
		// The test expects the next screen only after three seconds have passed.
		idleFor(3);
		assertStarts(splash, MainActivity.class);

		// A changed stored password makes the server refuse the account, so the splash must toast
		// the refusal and open login instead.
		setting().edit().putString("password", "changed").commit();
		StartSplashActivity refused = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
		await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		idleFor(3);
		assertStarts(refused, LoginActivity.class);
	}

	@Test
	public void loginStoresAccountAndOpensHome() {
		loggedIn(MOBILE, PASSWORD);
		assertEquals(MOBILE, setting().getString("mobile", null));
		assertEquals(PASSWORD, setting().getString("password", null));
		assertTrue(setting().getString("token", "").length() > 0);
	}

	@Test
	public void loginRefusesEmptyFieldsWithoutRequestAndShowsServerRefusal() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.register);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.mobile, MOBILE);
		click(login, R.id.register);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// DataListener shows a MyProgressDialog for every request not marked show_loading, so no
		// dialog at all means no request was sent for the empty fields.
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.password, "wrong");
		click(login, R.id.register);
		await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login must not start any screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginLinksOpenRegisterAndForget() {
		LoginActivity login = open(LoginActivity.class);
		// The register and forget links are ClickableSpans inside the login and ty texts, so they
		// are clicked through clickSpan, not performClick.
		clickSpan(login.findViewById(R.id.login));
		assertStarts(login, RegisterActivity.class);
		clickSpan(login.findViewById(R.id.ty));
		assertStarts(login, ForgetActivity.class);
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		String mobile = newMobile();
		register(mobile, "old111");
		loggedIn(mobile, "old111");
		ForgetActivity forget = open(ForgetActivity.class);
		type(forget, R.id.mobile, mobile);
		click(forget, R.id.get_code);
		// The button reading 60s shows the code request went through; only after that is the code
		// read from the server.
		await(() -> "60s".equals(text(forget.getWindow().getDecorView(), R.id.get_code)));
		type(forget, R.id.code, server.smsCode(mobile));
		type(forget, R.id.password, "new222");
		click(forget, R.id.register);
		await(forget::isFinishing);
		assertEquals("密码重置成功！", ShadowToast.getTextOfLatestToast());
		// A reset must also clear the stored account, so the user has to log in again.
		assertFalse(setting().contains("token") || setting().contains("mobile") || setting().contains("password"));

		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.mobile, mobile);
		// The old password must now be refused, and the new one is then logged in with.
		type(login, R.id.password, "old111");
		click(login, R.id.register);
		await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		loggedIn(mobile, "new222");
	}

	@Test
	public void codeButtonCountsDownAndRefusesWrongCode() {
		String mobile = newMobile();
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.mobile, mobile);
		click(register, R.id.get_code);
		TextView button = register.findViewById(R.id.get_code);
		await(() -> "60s".equals(button.getText().toString()));
		String first = server.smsCode(mobile);
		// A second tap during the countdown must not ask for a new code: the server still holds
		// the first code afterwards.
		click(register, R.id.get_code);
		// 59 more seconds after 60s leaves "1s"; one more second ends the countdown and restores
		// the label.
		idleFor(59);
		assertEquals("1s", button.getText().toString());
		assertEquals(first, server.smsCode(mobile));
		idleFor(1);
		assertEquals("获取验证码", button.getText().toString());

		// Picks a six-digit code that differs from the real one, whatever the real one is.
		type(register, R.id.code, "000000".equals(first) ? "111111" : "000000");
		type(register, R.id.password, "abc123");
		click(register, R.id.register);
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void homeLoadsUserAndOffersNewVersionDownload() {
		// External storage must read as mounted for the download to have somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1.9 must count as older than 1.10 because the segments compare as numbers (10 above 9);
		// a plain string comparison would rank 1.9 higher.
		installedVersion("1.9");
		loggedIn(MOBILE, PASSWORD);
		MainActivity home = open(MainActivity.class);
		await(() -> Constant.userInfo != null && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("张三", Constant.userInfo.getTruename());
		assertEquals("北京大学", Constant.userInfo.getSchool());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本更新V(1.10)", shadowOf(update).getTitle().toString());

		// Confirming the dialog runs the download; the expected type and path match what
		// DownLoadTask builds from the last URL segment under tiku.
		confirm(update);
		Intent install = started(home);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "tiku/tiku_v1.10.apk"), apk);
		// A non-empty file shows bytes were actually written, not just a name created.
		assertTrue(apk.length() > 0);
	}

	@Test
	public void homeTilesOpenTheirScreensAndShareSheetCloses() {
		MainActivity home = open(MainActivity.class);
		// tiles and screens are parallel arrays: tile i must start screens[i].
		int[] tiles = { R.id.wo, R.id.biji, R.id.xiyizonghe, R.id.yingyu, R.id.zhengzhi, R.id.daojishi,
				R.id.shoucang, R.id.cuoti, R.id.jindu, R.id.paihang, R.id.chongzhi, R.id.ceping };
		Class<?>[] screens = { WodeActivity.class, BijiActivity.class, XiyiZongheActivity.class,
				YingyuActivity.class, ZhengzhiActivity.class, DaojishiActivity.class, ShoucangActivity2.class,
				CuotiListActivity.class, TongjiActivity.class, PaihangActivity.class, ChongzhiActivity.class,
				ZhentiListActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		// Clearing the started intents makes the next read return only what this ceping tap
		// started.
		shadowOf(home).clearNextStartedActivities();
		click(home, R.id.ceping);
		Intent ceping = shadowOf(home).getNextStartedActivity();
		assertEquals("CEPING", ceping.getStringExtra("type"));
		assertEquals("0", ceping.getStringExtra("is_moni"));

		click(home, R.id.share);
		Dialog share = ShadowDialog.getLatestDialog();
		GridView grid = share.findViewById(R.id.list);
		assertEquals(4, grid.getAdapter().getCount());
		// Tapping the first share target must close the sheet.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertFalse(share.isShowing());
	}

	@Test
	public void backTwiceEndsTheApp() {
		MainActivity home = open(MainActivity.class);
		// A second open screen checks that exit finishes every activity registered through
		// BaseActivity, not just home.
		Activity other = open(WodeActivity.class);
		home.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// A second back press right after the toast must end the app, finishing both screens.
		assertExits(home::onBackPressed);
		assertTrue(home.isFinishing() && other.isFinishing());
	}

	@Test
	public void mineShowsUserAndOpensItsScreens() {
		homeWithUser();
		installedVersion("1.9");
		WodeActivity mine = open(WodeActivity.class);
		await(() -> text(mine.getWindow().getDecorView(), R.id.gx).length() > 0);
		assertEquals("发现新版本(1.10)", text(mine.getWindow().getDecorView(), R.id.gx));
		assertEquals("小张 北京大学 2017年", text(mine.getWindow().getDecorView(), R.id.desc));
		click(mine, R.id.rjgx);
		assertEquals("新版本更新V(1.10)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		click(mine, R.id.heads);
		assertStarts(mine, UserinfoActivity.class);
		click(mine, R.id.register);
		assertStarts(mine, RegisterActivity.class);
		click(mine, R.id.fankui);
		assertStarts(mine, FankuiActivity.class);
		click(mine, R.id.zan);
		assertEquals("market://details?id=com.sylera.android", started(mine).getDataString());
		click(mine, R.id.aboutus);
		Intent about = started(mine);
		WebViewActivity web = open(WebViewActivity.class, about);
		assertEquals("关于我们", text(web.getWindow().getDecorView(), R.id.title));
		// The about page is the API address plus the siteinfo action, with uid expected empty.
		assertEquals(server.url() + "&a=siteinfo&id=24&uid=",
				shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void mineSaysLatestVersionAndSendsLoggedOutUserToLogin() {
		// Equal versions compare as 0, so the label must say the app is current.
		installedVersion("1.10");
		WodeActivity mine = open(WodeActivity.class);
		await(() -> text(mine.getWindow().getDecorView(), R.id.gx).length() > 0);
		assertEquals("已是最新版", text(mine.getWindow().getDecorView(), R.id.gx));
		click(mine, R.id.heads);
		// Without a login step in this test, the avatar tap is expected to open login.
		assertStarts(mine, LoginActivity.class);
	}

	@Test
	public void logoutAfterConfirmingClearsAccount() {
		homeWithUser();
		WodeActivity mine = open(WodeActivity.class);
		click(mine, R.id.logout);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// Logout must clear both the user in memory and the stored account before leaving for
		// login.
		assertNull(Constant.userInfo);
		assertFalse(setting().contains("token") || setting().contains("mobile") || setting().contains("password"));
		assertStarts(mine, LoginActivity.class);
		assertTrue(mine.isFinishing());
	}

	@Test
	public void profileChangesReachTheServer() throws Exception {
		String mobile = newMobile();
		register(mobile, "abc123");
		loggedIn(mobile, "abc123");
		homeWithUser();
		WodeActivity mine = open(WodeActivity.class);
		click(mine, R.id.heads);
		// Built through a controller so the screen can be recreated below before the camera result
		// arrives; the photo path must survive that recreation.
		ActivityController<UserinfoActivity> screen = Robolectric.buildActivity(UserinfoActivity.class, started(mine))
				.setup();
		UserinfoActivity profile = screen.get();
		// MediaScanner is registered under the MediaStore authority, so the app's media calls
		// reach it.
		MediaScanner scanner = Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(profile, R.id.tx);
		ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
		Intent camera = started(profile);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The scanned path is where the camera was told to write; the test writes a real PNG there
		// itself.
		File photo = new File(scanner.scanned);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(photo));
		profile = screen.recreate().get();
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) profile.findViewById(R.id.pic)).getDrawable());

		click(profile, R.id.tx);
		ShadowDialog.getLatestDialog().findViewById(R.id.bendi).performClick();
		Intent gallery = started(profile);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		photo = new File(photo.getParentFile(), "gallery.png");
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(photo));
		// The gallery answer is a content URI, and the provider's query returns this path in the
		// DATA column.
		scanner.scanned = photo.getPath();
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		// a gallery that hands over no file path: the picture is read from its address
		photo = new File(photo.getParentFile(), "picked.png");
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(photo));
		// This picture is the one later compared byte for byte with the uploaded avatar.
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		type(profile, R.id.truename, "钱七");
		// Each tap on xb flips sex: first to 男, then to 女.
		click(profile, R.id.xb);
		assertEquals("男", text(profile.getWindow().getDecorView(), R.id.sex));
		click(profile, R.id.xb);
		assertEquals("女", text(profile.getWindow().getDecorView(), R.id.sex));
		click(profile, R.id.nj);
		// Item 1 of the grade list is expected to be 大二.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("大二", text(profile.getWindow().getDecorView(), R.id.nianji));
		click(profile, R.id.kynf);
		Dialog years = ShadowDialog.getLatestDialog();
		NumberPicker year = years.findViewById(R.id.year);
		// minValue + 1 keeps the pick valid whatever year range the picker starts from.
		year.setValue(year.getMinValue() + 1);
		years.findViewById(R.id.queding).performClick();
		String nianfen = (year.getMinValue() + 1) + "年";
		assertEquals(nianfen, text(profile.getWindow().getDecorView(), R.id.nianfen));
		click(profile, R.id.byyx);
		Intent schools = started(profile);
		assertEquals(SchoolActivity.class.getName(), schools.getComponent().getClassName());
		// The result carries school_name, the same extra SchoolActivity returns in the search
		// test.
		shadowOf(profile).receiveResult(schools, Activity.RESULT_OK, new Intent().putExtra("school_name", "复旦大学"));
		assertEquals("复旦大学", text(profile.getWindow().getDecorView(), R.id.school));

		// right saves; once the server accepts, the screen must report RESULT_OK and finish.
		click(profile, R.id.right);
		await(profile::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		assertEquals("资料修改成功！", ShadowToast.getTextOfLatestToast());

		// Clearing the user and loading home again reads the profile back from the server, so the
		// checks test what was stored, not what the screen showed.
		Constant.userInfo = null;
		homeWithUser();
		assertEquals("钱七", Constant.userInfo.getTruename());
		assertEquals("女", Constant.userInfo.getSex());
		assertEquals("大二", Constant.userInfo.getNianji());
		assertEquals(nianfen, Constant.userInfo.getNianfen());
		assertEquals("复旦大学", Constant.userInfo.getSchool());
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				new URL(Constant.userInfo.getPic()).openStream().readAllBytes());
	}

	@Test
	public void schoolSearchPagesSearchesAndReturnsTappedName() {
		SchoolActivity school = open(SchoolActivity.class);
		ListView list = school.findViewById(android.R.id.list);
		// Pages arrive 20 rows at a time: scrolling near the end loads a second 20, then a last 5,
		// after which the footer is gone.
		await(() -> rows(list) == 20);
		// Selecting the second-to-last position brings the end of the list into view, so the
		// scroll callback sees it once frame lets layout run.
		list.setSelection(list.getCount() - 2);
		frame();
		await(() -> rows(list) == 40);
		list.setSelection(list.getCount() - 2);
		frame();
		await(() -> rows(list) == 45);
		assertEquals(0, list.getFooterViewsCount());

		type(school, R.id.search, "北京");
		await(() -> rows(list) == 4);
		// Position 1 is expected to hold the first match, after the header row.
		assertEquals("北京协和医学院", name(list, 1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(school.isFinishing());
		assertEquals("北京协和医学院", shadowOf(school).getResultIntent().getStringExtra("school_name"));
	}

	@Test
	public void schoolSearchOfflineShowsRetryView() {
		// Port 1 on the loopback address refuses connections, so every request fails as it would
		// offline.
		Constant.URL = "http://127.0.0.1:1/api.php?m=server";
		SchoolActivity school = open(SchoolActivity.class);
		ListView list = school.findViewById(android.R.id.list);
		View offline = school.findViewById(R.id.net_disabled);
		await(() -> offline.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// Called again before the retry tap, so that the retry can reach a server.
		server();
		offline.performClick();
		await(() -> rows(list) == 20);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, offline.getVisibility());
	}

	@Test
	public void feedbackSendsStarsAndTextAndRefusesEmptyText() {
		loggedIn(MOBILE, PASSWORD);
		FankuiActivity feedback = open(FankuiActivity.class);
		Dialog before = ShadowDialog.getLatestDialog();
		// Text of only blanks counts as empty: the toast appears and, with no new dialog, no
		// request is sent.
		type(feedback, R.id.content, "   ");
		click(feedback, R.id.tijiao);
		assertEquals("请输入您的建议！", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());

		((RatingBar) feedback.findViewById(R.id.rb)).setRating(4);
		type(feedback, R.id.content, "第3题答案有误");
		click(feedback, R.id.tijiao);
		await(feedback::isFinishing);
		assertEquals("反馈提交成功！", ShadowToast.getTextOfLatestToast());
		// The last feedback the server received is the one this test sent.
		Map<String, String> sent = server.feedback().get(server.feedback().size() - 1);
		assertEquals("第3题答案有误", sent.get("content"));
		// The rating is sent as the float's text, so 4 becomes "4.0".
		assertEquals("4.0", sent.get("star"));
		assertEquals(MOBILE, sent.get("mobile"));
	}

	/** The phone's media provider as far as the app uses it: a photo file scanned, a picked image's file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Holds the path given to call and is the single row that query returns; the test also
		 * sets it directly for the gallery step.
		 */
		private String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			// Every call answers with the same content URI under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One DATA column with one row, whatever the URI, projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { scanned });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Logs in and lets the home screen load the user's info. */
	private static void homeWithUser() {
		// Logs in only when no token is stored, so an account a test has already logged in with is
		// kept.
		if (!setting().contains("token")) {
			loggedIn(MOBILE, PASSWORD);
		}
		open(MainActivity.class);
		await(() -> Constant.userInfo != null);
	}

	/** The version name the package manager reports for the app, as an installed update would. */
	private static void installedVersion(String name) {
		// Overwrites versionName in Robolectric's package info, so the app's next version lookup
		// reads this name.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.sylera.android").versionName = name;
	}

	private static int rows(ListView list) {
		// Header and footer rows are not data: 22 entries with one header and one footer count as
		// 20.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String name(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.item);
	}

	private void register(String mobile, String password) {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.mobile, mobile);
		click(register, R.id.get_code);
		// The code exists on the server only once the request is handled, so typing waits for it.
		await(() -> server.smsCode(mobile) != null);
		type(register, R.id.code, server.smsCode(mobile));
		type(register, R.id.password, password);
		click(register, R.id.register);
		await(register::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
	}

	private static void clickSpan(TextView view) {
		Spanned text = (Spanned) view.getText();
		// Clicks the first ClickableSpan; the view must hold Spanned text with at least one span.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
	}
}
