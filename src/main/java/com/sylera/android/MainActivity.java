/*
 * Hosts ShouyeFragment as the home screen. On the first window focus it loads the user profile
 * into Constant.userInfo and checks for a newer client; onNewIntent reloads the profile whenever
 * the activity gets a new intent. The version reply fills url, des and ver, which createDialog
 * then reads. Confirming the dialog starts DownLoadTask for url once external storage is mounted.
 * Back must be pressed twice within two seconds to exit the app.
 */
package com.sylera.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.sylera.android.entity.UserInfo;
import com.sylera.android.fragment.ShouyeFragment;
import com.sylera.android.task.DownLoadTask;
import com.sylera.android.util.Constant;
import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private String url;
	private String des;
	private String ver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, new ShouyeFragment()).commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getuserinfo();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// is_first makes both requests run once, on the first focus, not every time focus
			// returns.
			if (is_first) {
				is_first = false;
				getuserinfo();
				getclientver();
			}
		}
	}

	/**
	 * Sends the saved token, or an empty string when none is stored. optString gives an empty
	 * string for absent keys, so a partial reply still produces a UserInfo. A non-object reply
	 * fails the cast before Constant.userInfo is replaced, so the previous value is kept.
	 */
	private void getuserinfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getuserinfo");
		params.put("show_loading", "");
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONObject obj = (JSONObject) json;
							Constant.userInfo = new UserInfo();
							Constant.userInfo.setAge(obj.optString("age"));
							Constant.userInfo.setEmail(obj.optString("email"));
							Constant.userInfo
									.setMoible(obj.optString("mobile"));
							Constant.userInfo.setNianfen(obj
									.optString("nianfen"));
							Constant.userInfo.setNickname(obj
									.optString("nickname"));
							Constant.userInfo.setPic(obj.optString("pic"));
							Constant.userInfo.setQq(obj.optString("qq"));
							Constant.userInfo.setSchool(obj.optString("school"));
							Constant.userInfo.setSex(obj.optString("sex"));
							Constant.userInfo.setTruename(obj
									.optString("truename"));
							Constant.userInfo.setNianji(obj.optString("nianji"));
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	private void getclientver() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getclientver");
		params.put("type", "1");
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							// A non-object reply is ignored. A missing url, desc or ver makes
							// getString throw, so no dialog appears. The fields are set before the
							// comparison because createDialog reads them.
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								url = obj.getString("url");
								des = obj.getString("desc");
								ver = obj.getString("ver");
								// The dialog opens only when Util.compareVersion returns a
								// positive value for the server version against the installed
								// versionName.
								if (Util.compareVersion(obj.getString("ver"),
										getVersionName()) > 0) {
									createDialog();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	private void createDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("新版本更新V(" + ver + ")");
		dialog.setMessage(des);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// MEDIA_SHARED is tested first so it gets its own message. A shared card is also
				// not MEDIA_MOUNTED and would otherwise fall into the no-card message.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_SHARED)) {// 判断是否usb存储
					Toast.makeText(MainActivity.this,
							"手机sd卡不可访问,请关闭usb存储模式后再试", Toast.LENGTH_SHORT)
							.show();
				} else if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
					Toast.makeText(MainActivity.this, "手机sd卡不存在",
							Toast.LENGTH_SHORT).show();
				} else {
					DownLoadTask task = new DownLoadTask(url, MainActivity.this);
					task.execute(new String[0]);
				}
			}
		});
		// A null listener still closes the dialog, so Cancel just dismisses it.
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}

	/**
	 * Returns null if the package lookup throws.
	 */
	private String getVersionName() {
		PackageManager manager;
		String version = null;
		try {
			manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {

		}
		return version;
	}

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0.
	 */
	private long mExitTime;

	@Override
	public void onBackPressed() {
		// Example: the first press always shows the hint because mExitTime is 0. A second press
		// 1500 ms later exits, while one 2500 ms later shows the hint again and restarts the
		// two-second window.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Util.ShowToast(this, "再按一次退出应用");
			mExitTime = System.currentTimeMillis();
		} else {
			TikuApplication.getInstance().exit();
		}
	}

}
