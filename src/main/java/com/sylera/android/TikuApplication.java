/*
 * Application object that stores itself in a static field and builds the shared FinalDb database
 * "tiku" at version 4 and a FinalBitmap image loader, which activities reach through getFinalDb
 * and getBitmapConfig. It keeps a list of registered FragmentActivity instances so that exit() can
 * finish them and end the process. It is also the default uncaught exception handler, which logs
 * the exception and then calls exit().
 */
package com.sylera.android;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.androidquery.util.AQUtility;
import com.sylera.android.entity.Dati;
import com.sylera.android.entity.Timu;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class TikuApplication extends Application implements Thread.UncaughtExceptionHandler{
	private FinalDb finalBb;
	private static TikuApplication instance;
	private FinalBitmap fb;
	private ArrayList<FragmentActivity> activities;
	
	/**
	 * The field is set in onCreate, so this returns null until the Application has been created.
	 */
	public static TikuApplication getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		finalBb = FinalDb.create(this, "tiku", true, 4, new FinalDb.DbUpdateListener() {
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// On any version change the cuoti table is dropped and rebuilt with only _id and
				// t_id, which discards its rows.
				db.execSQL("drop table cuoti");
				db.execSQL("create table cuoti(_id integer primary key autoincrement,t_id integer)");
			}
		});
		// An entity call makes its table; the favourites, wrong-answer and progress screens query
		// timu and dati with plain SQL, so both exist before the first download.
		finalBb.findById(0, Timu.class);
		finalBb.findById(0, Dati.class);
		activities = new ArrayList<FragmentActivity>();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// 图像缓存
		fb = FinalBitmap.create(this);
		// The disk cache goes to a "tiku" folder on external storage only when that storage is
		// mounted; otherwise both libraries keep their default cache locations.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath(), "tiku");
			fb.configDiskCachePath(file.getPath());
			AQUtility.setCacheDir(file);
		}
		fb.configBitmapLoadThreadSize(5);
		fb.configLoadfailImage(R.drawable.default_pic_bg);
		fb.configLoadingImage(R.drawable.default_pic_bg);
		// Decoded bitmaps are limited to 135 by 135 pixels.
		fb.configBitmapMaxHeight(135);
		fb.configBitmapMaxWidth(135);
		fb.configRecycleImmediately(true);
		fb.setExitTasksEarly(false);
		AQUtility.setDebug(true);
		
		MobclickAgent.setDebugMode(true);
		// The session continue time is 1000 * 60 = 60000 ms.
		MobclickAgent.setSessionContinueMillis(1000 * 60);
		MobclickAgent.openActivityDurationTrack(false);
	}
	
	public FinalDb getFinalDb() {
		return finalBb;
	}
	public FinalBitmap getBitmapConfig() {
		return fb;
	}
	
	/**
	 * The list holds a reference to each activity until removeInstance is called with it.
	 */
	public void addInstance(FragmentActivity activity){
		activities.add(activity);
	}
	public void removeInstance(FragmentActivity activity){
		activities.remove(activity);
	}
	
	/**
	 * 退出应用程序
	 */
	public void exit(){
		try {
			// Each tracked activity is finished first; if finishing throws, the catch exits with
			// status 1. Otherwise the finally block reports the process end to MobclickAgent and
			// exits with status 0.
			for (FragmentActivity activity : activities) {
				activity.finish();
			}
		} catch (Exception e) {
			System.exit(1);
		}finally{
			MobclickAgent.onKillProcess(this);
			System.exit(0);//正常退出
			android.os.Process.killProcess(android.os.Process.myPid());//非正常退出，需要kill
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any uncaught exception on any thread is logged and then ends the whole process through
		// exit().
		AQUtility.debug(ex);
		exit();
	}
}
