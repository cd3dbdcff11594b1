package com.sylera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylera.android.entity.Timu;
import com.sylera.android.util.Constant;

import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.TikuServer;

/**
 * Drives the app as the phone would: the API stand-in on a free port of 127.0.0.1 (started once,
 * the app pointed at it), activities started with their callers' extras, the main looper run until
 * an answer arrives.
 */
final class Harness {
	static final String MOBILE = "13800138000";
	static final String PASSWORD = "123456";
	private static TikuServer server;
	private static long mobiles = System.nanoTime() % 100000000L;

	static TikuServer server() {
		if (server == null) {
			try {
				server = TikuServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		Constant.URL = server.url();
		Constant.userInfo = null;
		return server;
	}

	/** A mobile number no other test has used. */
	static String newMobile() {
		return String.format("139%08d", mobiles++ % 100000000L);
	}

	/** Creates, starts, resumes and focuses the activity, as the launcher would. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Runs the main looper until the condition holds: AQuery answers from its own threads. */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting");
	}

	static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Lets the next frame draw and lay out what changed. */
	static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Taps the dialog's 确定, whose listener runs from the main looper. */
	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another and returns that intent. */
	static Intent started(Activity from) {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	static void assertStarts(Activity from, Class<?> expected) {
		assertEquals(expected.getName(), started(from).getComponent().getClassName());
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static SharedPreferences setting() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.SETTING, Context.MODE_PRIVATE);
	}

	/** Logs in through the API as the app does and stores the account like LoginActivity. */
	static void loggedIn(String mobile, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.mobile, mobile);
		type(login, R.id.password, password);
		click(login, R.id.register);
		assertStarts(login, MainActivity.class);
	}

	/** Opens the paper list and waits for the server's papers. */
	static ZhentiListActivity papers(String type, String isMoni) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhentiListActivity.class)
				.putExtra("type", type).putExtra("is_moni", isMoni);
		ZhentiListActivity papers = open(ZhentiListActivity.class, intent);
		ListView list = papers.findViewById(android.R.id.list);
		await(() -> list.getAdapter().getCount() > 0);
		return papers;
	}

	/** Taps a paper not stored yet and returns the intent that opens it once stored. */
	static Intent download(ZhentiListActivity papers, int position) {
		((ListView) papers.findViewById(android.R.id.list)).performItemClick(null, position, position);
		Intent intent = started(papers);
		assertEquals(DatiActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The option row at index i of the page on screen (rows and dividers alternate). */
	static Button option(Activity a, int i) {
		return (Button) ((LinearLayout) a.findViewById(R.id.content)).getChildAt(i * 2);
	}

	static List<Timu> timus(String where) {
		return TikuApplication.getInstance().getFinalDb().findAllByWhere(Timu.class, where);
	}

	/**
	 * Picks the options in turn, each moving on to the next question, then 交卷 after its
	 * confirmation, which must ask the question given; returns the intent of the result screen.
	 */
	static Intent handIn(DatiActivity dati, String question, int... picks) {
		for (int pick : picks) {
			option(dati, pick).performClick();
			frame();
		}
		click(dati, R.id.jiaojuan);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(confirm).getMessage().toString());
		confirm(confirm);
		Intent result = started(dati);
		assertEquals(DatiResultActivity.class.getName(), result.getComponent().getClassName());
		return result;
	}

	/** Runs the action, which must end the process with status 0, and keeps this JVM alive. */
	static void assertExits(Runnable action) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException(String.valueOf(status));
			}
		});
		try {
			action.run();
			fail("the process did not exit");
		} catch (SecurityException e) {
			assertEquals("0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}
}
