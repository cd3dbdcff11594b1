package com.sylera.android;

import static com.sylera.android.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylera.android.entity.Timu;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;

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
		idleFor(2);
		assertNull(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
		idleFor(1);
		assertStarts(splash, LoginActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void finalDbStoresAndFindsQuestionsByTypedColumns() {
		FinalDb db = TikuApplication.getInstance().getFinalDb();
		Timu timu = new Timu();
		timu.setZ_id(5);
		timu.setT_id(9);
		timu.setTitle("心脏的正常起搏点是");
		timu.setSelectors("A. 窦房结|B. 房室结");
		timu.setAnswer("A. 窦房结");
		timu.setNandu(2.5);
		timu.setType("XIYI");
		db.save(timu);
		List<Timu> found = db.findAllByWhere(Timu.class, "type='XIYI' AND z_id='5' AND _id>0 limit 1");
		assertEquals(1, found.size());
		Timu stored = found.get(0);
		assertEquals("心脏的正常起搏点是", stored.getTitle());
		assertEquals(2.5f, stored.getNandu(), 0);

		stored.setMy_answer("A. 窦房结");
		stored.setFav_time(1797000000000L);
		db.update(stored);
		Timu updated = db.findById(stored.get_id(), Timu.class);
		assertEquals(1797000000000L, updated.getFav_time());
		assertEquals(1, db.findDbModelBySQL("select count(_id) as n from timu where my_answer=answer").getInt("n"));
		updated.setMy_answer(null);
		db.update(updated);
		assertNull(db.findAllByWhere(Timu.class, "z_id=5", "_id desc").get(0).getMy_answer());
	}

	@Test
	public void upgradeToVersion4RecreatesTheWrongAnswerTable() {
		TikuApplication app = (TikuApplication) RuntimeEnvironment.getApplication();
		File path = app.getDatabasePath("tiku");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("create table cuoti(_id integer primary key autoincrement,t_id integer)");
		old.execSQL("insert into cuoti(t_id) values (101)");
		old.setVersion(3);
		old.close();

		app.onCreate();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(4, db.getVersion());
		Cursor rows = db.rawQuery("select * from cuoti", null);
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
		assertExits(() -> app.uncaughtException(new Thread(), new IllegalStateException("boom")));
		assertTrue(login.isFinishing() && register.isFinishing());
	}
}
