/*
 * Covers behaviour that belongs to the application rather than to one screen. It checks how long
 * the splash screen waits before handing off to login when no account is stored. It checks that
 * onCreate upgrades a version-3 database to version 4 by rebuilding the cuoti table. It also
 * checks that the application, as the default uncaught-exception handler, finishes every open
 * activity and exits with status 0.
 */
package com.sylera.android;

import static com.sylera.android.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void withoutCredentialsTheSplashOpensLogin() {
		StartSplashActivity splash = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
		// Nothing is started after two simulated seconds, but one more second fires it, so the
		// splash delay lies between two and three seconds.
		idleFor(2);
		assertNull(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
		idleFor(1);
		assertStarts(splash, LoginActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void upgradeToVersion4RecreatesTheWrongAnswerTable() {
		TikuApplication app = (TikuApplication) RuntimeEnvironment.getApplication();
		File path = app.getDatabasePath("tiku");
		// Builds a version-3 file holding one cuoti row, so the open in onCreate takes the upgrade
		// path rather than creating a fresh database.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("create table cuoti(_id integer primary key autoincrement,t_id integer)");
		old.execSQL("insert into cuoti(t_id) values (101)");
		old.setVersion(3);
		old.close();

		app.onCreate();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(4, db.getVersion());
		Cursor rows = db.rawQuery("select * from cuoti", null);
		// Zero rows shows the old table was dropped and recreated, not migrated with its data.
		assertEquals(0, rows.getCount());
		rows.close();
		db.close();
	}

	@Test
	public void uncaughtExceptionFinishesEveryScreenAndEndsTheProcess() {
		Activity login = open(LoginActivity.class);
		Activity register = open(RegisterActivity.class);
		TikuApplication app = TikuApplication.getInstance();
		assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
		// assertExits turns System.exit into a SecurityException carrying the status, so the exit
		// is caught and must be 0.
		assertExits(() -> app.uncaughtException(new Thread(), new IllegalStateException("boom")));
		assertTrue(login.isFinishing() && register.isFinishing());
	}
}
