/*
 * Drives the "me" screen: it shows the login state and a one-line summary taken from
 * Constant.userInfo, and sends each tapped row to login, profile editing, sharing, the about page,
 * the store page, registration, logout or feedback. At startup getclientver asks the server for
 * the newest client version. A successful reply fills url, des and ver and sets is_new, which
 * decides whether the update row opens the download dialog. Profile editing is started for a
 * result so the summary can be redrawn when it returns.
 */
package com.sylera.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylera.android.task.DownLoadTask;
import com.sylera.android.util.Constant;
import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class WodeActivity extends BaseActivity{

	/**
	 * Filled only by a successful version check; createDialog reads ver, des and url, so it runs
	 * only after is_new has been set.
	 */
	private String url;
	private String des;
	/**
	 * Becomes true only when the server's version compares as newer than the installed one.
	 */
	private boolean is_new = false;
	private TextView gx;
	private TextView desc;
	private String ver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("我的");
		desc = aQuery.id(R.id.desc).getTextView();
		gx = aQuery.id(R.id.gx).getTextView();
		// A null userInfo means nobody is signed in, so the layout's default header text is left
		// as it is.
		if(Constant.userInfo != null) {
			if(!TextUtils.isEmpty(Constant.userInfo.getPic())) {
				aQuery.id(R.id.head).image(Constant.userInfo.getPic());
			}
			aQuery.id(R.id.login).text("您已登录");
			// Summary is the nickname, or the real name when the nickname is empty, then school
			// and year, joined by spaces: an empty nickname, real name "A", school "S" and year
			// "Y" give "A S Y".
			desc.setText((TextUtils.isEmpty(Constant.userInfo.getNickname())? Constant.userInfo.getTruename() 
					: Constant.userInfo.getNickname()) + " " + Constant.userInfo.getSchool() + " "
					+ Constant.userInfo.getNianfen());
		}
		
		aQuery.id(R.id.heads).clicked(this);
		aQuery.id(R.id.share).clicked(this);
		aQuery.id(R.id.rjgx).clicked(this);
		aQuery.id(R.id.aboutus).clicked(this);
		aQuery.id(R.id.zan).clicked(this);
		aQuery.id(R.id.register).clicked(this);
		aQuery.id(R.id.logout).clicked(this);
		aQuery.id(R.id.fankui).clicked(this);
		// Called after gx is bound because the success callback writes the version status into it.
		getclientver();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.heads) {
			// Without a signed-in user the header opens login; otherwise it opens profile editing
			// with request code 1 so onActivityResult can redraw the header.
			if(Constant.userInfo == null) {
				Intent intent = new Intent();
				intent.setClass(this,LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, UserinfoActivity.class);
				startActivityForResult(intent, 1);
			}
		} else if(v.getId() == R.id.share) {
			createShare();
		} else if(v.getId() == R.id.rjgx) {
			// The update row does nothing until the version check has marked a newer version.
			if(is_new) {
				createDialog();
			}
		} else if(v.getId() == R.id.aboutus) {
			Intent intent = new Intent();
			intent.putExtra("title", "关于我们");
			intent.putExtra("url", Constant.URL + "&a=siteinfo&id=24&uid=");
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
			
		} else if(v.getId() == R.id.zan) {
			// Opens the store page for this app's own package name via the market scheme.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent pingjia = new Intent(Intent.ACTION_VIEW,uri);
			pingjia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(pingjia);
		} else if(v.getId() == R.id.register) {
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
		} else if(v.getId() == R.id.logout) {
			// Confirming logout removes the stored mobile, password and token, clears the shared
			// userInfo, commits, then opens login and closes this screen.
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确定退出登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor edit = setting.edit();
					edit.remove("mobile");
					edit.remove("password");
					edit.remove("token");
					Constant.userInfo = null;
					edit.commit();
					Intent intent = new Intent();
					intent.setClass(WodeActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}).setNegativeButton("取消", null).create();
			dialog.show();
			
		} else if(v.getId() == R.id.fankui) {
			Intent intent = new Intent();
			intent.setClass(this,FankuiActivity.class);
			startActivity(intent);
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Redraws only when data came back; the profile screen returns a non-null Intent only
		// after a successful save.
		if(resultData != null) {
			if(!TextUtils.isEmpty(Constant.userInfo.getPic())) {
				aQuery.id(R.id.head).image(Constant.userInfo.getPic());
			}
			aQuery.id(R.id.login).text("您已登录");
			desc.setText((TextUtils.isEmpty(Constant.userInfo.getNickname())? Constant.userInfo.getTruename() 
					: Constant.userInfo.getNickname()) + " " + Constant.userInfo.getSchool() + " "
					+ Constant.userInfo.getNianfen());
		}
		
	}
	
	/**
	 * Bottom, full-width share sheet with four targets; tapping any target or cancel only closes
	 * the sheet.
	 */
	private void createShare() {
		Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.share_layout);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.my_dialog_style);
		GridView gv = (GridView) dialog.findViewById(R.id.list);
		MyAdapter adapter = new MyAdapter(this);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
			}
		});
		adapter.add(new Item(R.drawable.share_sina_icon, "微博"));
		adapter.add(new Item(R.drawable.share_weixin_icon, "微信"));
		adapter.add(new Item(R.drawable.share_circle_icon, "朋友圈"));
		adapter.add(new Item(R.drawable.share_qq_icon, "QQ"));
		gv.setAdapter(adapter);
		dialog.findViewById(R.id.cancell).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		window.setAttributes(params);
		dialog.show();
	}
	
	/**
	 * Asks for the latest client version with type "1"; the empty "show_loading" entry is passed
	 * to DataListener together with aQuery.
	 */
	private void getclientver() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getclientver");
		params.put("type", "1");
		params.put("show_loading", "");
		
		DataListener.getDataFromUrl(this, params , aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try {
					if(json instanceof JSONObject) {
						JSONObject obj = (JSONObject) json;
						url = obj.getString("url");
						des = obj.getString("desc");
						ver = obj.getString("ver");
					
						// A positive compareVersion result is treated as the server version being
						// newer than the installed versionName.
						if(Util.compareVersion(obj.getString("ver"), getVersionName()) > 0) {
							gx.setTextColor(getResources().getColor(R.color.title_bar_bg));
							gx.setText("发现新版本("+ver+")");
							is_new = true;
						} else {
							// Removes the row's background and shows the up-to-date text in the
							// muted color.
							gx.setBackgroundResource(0);
							gx.setTextColor(getResources().getColor(R.color.rb_text_p_color));
							gx.setText("已是最新版");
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
	
	/**
	 * Offers the update with the server's description. Confirming first checks external storage:
	 * shared over USB and not mounted each give a toast, and only a mounted card starts
	 * DownLoadTask with url.
	 */
	private void createDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("新版本更新V("+ver+")");
		dialog.setMessage(des);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_SHARED)) {
					Toast.makeText(WodeActivity.this,
							"手机sd卡不可访问,请关闭usb存储模式后再试", Toast.LENGTH_SHORT).show();
				} else if (!android.os.Environment.getExternalStorageState()
						.equals(android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(WodeActivity.this, "手机sd卡不存在",
							Toast.LENGTH_SHORT).show();
				} else {
					DownLoadTask task = new DownLoadTask(url,WodeActivity.this);
					task.execute();
				}
				
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}
	
	/**
	 * Returns the installed versionName, or null if the package lookup throws.
	 */
	private String getVersionName() {
		String version = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;

		} catch (Exception e) {
		}
		return version;
	}
	
	/**
	 * Icon resource id and label for one share target.
	 */
	private  class Item {
		private int resid;
		private String name;

		Item(int resid, String name) {
			this.resid = resid;
			this.name = name;
		}
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			// Resource id 0 is passed because getView inflates share_item_layout itself; that
			// layout must contain views with the text1 and icon ids.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only their text and icon are reset.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.share_item_layout, parent,false);
			}
			TextView it = (TextView) convertView.findViewById(android.R.id.text1);
			Item item = getItem(position);
			it.setText(item.name);
			ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
			icon.setImageResource(item.resid);
			return convertView;
		}
	}
	
}
