/*
 * Keeps the splash screen up and then opens LoginActivity or MainActivity. With no stored mobile
 * and password it waits three seconds and goes to login. Otherwise it logs in with the stored
 * values, saves the returned token, and sets TAG to 1 so that run() opens the main screen. The
 * activity itself is the Runnable posted to its Handler, and onDestroy removes any pending post.
 */
package com.sylera.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.androidquery.util.AQUtility;
import com.sylera.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONObject;

public class StartSplashActivity extends BaseActivity implements Runnable {

	private static final long milliseconds = 3000l;// 启动页停留的时间
	private Handler handler;
	private long curmilliseconds;
	/**
	 * 0 sends run() to login and 1 sends it to the main screen; only a successful login sets 1.
	 */
	private int TAG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String mobile = setting.getString("mobile", null);
		String password = setting.getString("password", null);

		handler = new Handler();
		// The login is skipped only when both values are empty; if just one is stored, login still
		// runs.
		if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(password)) {
			handler.postDelayed(this, milliseconds);
		} else {
			// The start time is recorded so that the splash still lasts about three seconds even
			// when the login answers quickly.
			curmilliseconds = System.currentTimeMillis();
			login(mobile, password);
		}
	}

	private void login(String mobile, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "login");
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONObject obj = (JSONObject) json;
							SharedPreferences.Editor editor = setting.edit();
							editor.putString("token", obj.getString("token"));
							editor.commit();
							TAG = 1;
							// Example: a login that finishes after 1200 ms posts run after 3000 -
							// 1200 = 1800 ms; one that takes more than 3000 ms posts at once.
							if (System.currentTimeMillis() - curmilliseconds > milliseconds) {
								handler.post(StartSplashActivity.this);
							} else {
								handler.postDelayed(
										StartSplashActivity.this,
										milliseconds
												- (System.currentTimeMillis() - curmilliseconds));
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						// TAG is still 0, so run() opens the login screen
						handler.post(StartSplashActivity.this);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending run stops a destroyed splash from starting the next screen.
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (TAG == 0) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
