/*
 * Plays one audio item and lets the user download it. On the first window focus it fetches the
 * item's details, binds PlayService with either the finished local download or the remote url, and
 * shows the kaodian tab fragment. Once the service connects, a Timer ticks every 300 ms into a
 * main-thread Handler that refreshes the time labels and the seek bar. A broadcast receiver
 * handles buffering, playback completion and download events. The download button enqueues through
 * DownloadManager and keeps the returned id in preferences, so later taps and completion events
 * report that download's status.
 */
package com.sylera.android;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.sylera.android.aidl.playInterface;
import com.sylera.android.fragment.DayiFragment;
import com.sylera.android.fragment.KaodianFragment;
import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class YinpinDetailsActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
	private DownloadManager downloadManager;
	/**
	 * The preference key for the open item's tracked download id, one key per item. While it is
	 * stored, the download button reports status instead of enqueueing again.
	 */
	private String DL_ID = "downloadId";
	private TextView cname, duration, position;
	private SeekBar sk;
	private ImageButton controller;
	/**
	 * Both are filled by getCateDetails; while url is null the download button does nothing.
	 */
	private String url, title;
	/**
	 * Remote handle to PlayService, non-null only between onServiceConnected and
	 * onServiceDisconnected; every use checks for null.
	 */
	private playInterface pl;
	private RadioButton kaodian, zaixiandayi;
	private KaodianFragment kaodianFragment;
	private DayiFragment dayiFragment;
	private SharedPreferences prefs;
	private MyReciever reciever;
	private Timer timer;
	private boolean bound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yinpin_details_layout);
		aQuery.id(R.id.title).text("音频");
		aQuery.id(R.id.left).visible().clicked(this);
		cname = aQuery.id(R.id.cname).getTextView();
		sk = (SeekBar) findViewById(R.id.sk);
		duration = aQuery.id(R.id.duration).getTextView();
		position = aQuery.id(R.id.position).getTextView();
		controller = (ImageButton) findViewById(R.id.controll);
		kaodian = (RadioButton) findViewById(R.id.zaocan);
		zaixiandayi = (RadioButton) findViewById(R.id.wancan);
		aQuery.id(R.id.download).clicked(this);
		kaodian.setOnCheckedChangeListener(this);
		zaixiandayi.setOnCheckedChangeListener(this);
		controller.setOnClickListener(this);
		sk.setOnSeekBarChangeListener(this);
		reciever = new MyReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sylera.android.bufferd.update");
		filter.addAction("com.sylera.android.play.complete");
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		// The unregisterReceiver call in onDestroy depends on this single registration.
		registerReceiver(reciever, filter);
		timer = new Timer();
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Appending the item id gives one key per item, so id "42" yields "downloadId42". This
		// must run before any preference lookup by DL_ID, and a missing extra gives
		// "downloadIdnull".
		DL_ID += getIntent().getStringExtra("id");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && is_first) {
			is_first = false;
			getCateDetails();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Play and pause wait for the service to connect.
		if (v.getId() == R.id.controll && pl != null) {
			try {
				// The yinpin_pause icon marks the paused state, the same icon the play.complete
				// broadcast sets, and yinpin_play marks playback.
				if (pl.isPlaying()) {
					controller.setBackgroundResource(R.drawable.yinpin_pause);
					pl.pause();
				} else {
					controller.setBackgroundResource(R.drawable.yinpin_play);
					pl.play();
				}
			} catch (RemoteException e) {

			}
		} else if (v.getId() == R.id.download) {
			if (url != null) {
				download();
			}
		}
	}

	private void lookDownload() {
		// Opens the system list of downloads; the receiver calls this when a download notification
		// is tapped.
		startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
	}

	private void download() {
		if (!prefs.contains(DL_ID)) {
			Util.ShowToast(this, "成功加入后台下载！");
			DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
			// Any mobile or Wi-Fi link may carry the download, but not while roaming.
			down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			down.setAllowedOverRoaming(false);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			// The type is derived from the url's extension, so a url ending in .mp3 gives
			// audio/mpeg; an unknown extension gives null.
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
					.getFileExtensionFromUrl(url));
			down.setMimeType(mimeString);
			down.setShowRunningNotification(true);
			down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			down.setDescription(title + "音频下载");
			down.setVisibleInDownloadsUi(true);
			down.setTitle(title);
			File folder = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/download/" + url.substring(url.lastIndexOf("/") + 1, url.length()));
			if (!folder.exists() || !folder.isDirectory()) {
				folder.mkdirs();
			}
			down.setDestinationInExternalFilesDir(this, "download",
					url.substring(url.lastIndexOf("/") + 1, url.length()));
			long id = downloadManager.enqueue(down);
			// Storing the id is what turns later taps into status queries.
			prefs.edit().putLong(DL_ID, id).commit();
		} else {
			queryState(prefs.getLong(DL_ID, 0));
		}
	}

	private void queryState(long downID) {
		// A null or empty cursor means the system has no record of this id, so the key is dropped
		// and download() enqueues again. Removing the key first keeps download() from calling back
		// here.
		Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downID));
		if (c == null) {
			prefs.edit().remove(DL_ID).commit();
			download();
		} else {
			if (!c.moveToFirst()) {
				prefs.edit().remove(DL_ID).commit();
				download();
				c.close();
			} else {
				// A found row is passed to statusMessage, which drops the key itself when the
				// download failed.
				int st = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				statusMessage(st);
				c.close();
			}
		}
	}
	
	/**
	 * Returns "" unless a finished download matches the id. The caller then streams the remote url.
	 */
	private String getDownloadedFileName(long downID) {
		String fileName = "";
		Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downID));
		if (c != null && c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
				== DownloadManager.STATUS_SUCCESSFUL) {
			// COLUMN_LOCAL_URI holds a URI string, which is handed to the player in place of the
			// remote url.
			fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		}
		if (c != null) {
			c.close();
		}
		return fileName;
	}

	/**
	 * Callers ignore the returned text, so the effects are what count. A failed download is
	 * removed and its DL_ID dropped. Success shows a toast.
	 */
	private String statusMessage(int st) {
		String s = "";
		switch (st) {
		case DownloadManager.STATUS_FAILED:
			// The stored id is the one queryState just looked up, so this removes the failed entry
			// from DownloadManager before forgetting it, and the next tap starts over.
			downloadManager.remove(prefs.getLong(DL_ID, 0));
			prefs.edit().remove(DL_ID).commit();
			s = "Download failed";
			break;

		case DownloadManager.STATUS_PAUSED:
			s = "Download paused";
			break;

		case DownloadManager.STATUS_PENDING:
			s = "Download pending";
			break;

		case DownloadManager.STATUS_RUNNING:
			s = "Download in progress!";
			break;

		// The key stays set, so every later tap or completion check shows this toast again instead
		// of downloading.
		case DownloadManager.STATUS_SUCCESSFUL:
			s = "Download finished";
			Util.ShowToast(this, "下载已完成");
			break;

		default:
			s = "Download failed";
			break;
		}
		return s;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bound is set once bindService is called, whether or not the service has connected yet.
		if (bound) {
			unbindService(sc);
		}
		unregisterReceiver(reciever);
		// Cancelling stops the 300 ms ticks, so no more Handler messages are posted after
		// teardown.
		timer.cancel();
		timer = null;
	}

	private void getCateDetails() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getCateDetails");
		// The response object must hold classname, video and kaodian. getString throws on a
		// missing key, which skips the rest of the block, including the fragment.
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONObject obj = (JSONObject) json;
							cname.setText(obj.getString("classname"));
							title = obj.getString("classname");
							String video = obj.getString("video");
							url = video;
							// With an empty video the service is never bound, so pl stays null and
							// play, pause and seek do nothing.
							if (!TextUtils.isEmpty(video)) {
								// prefer the already downloaded local file over streaming; an item
								// never downloaded looks up an id no download has
								String filename = getDownloadedFileName(prefs
										.getLong(DL_ID, -1));
								Intent intent = new Intent();
								intent.putExtra("video", TextUtils.isEmpty(filename) ? video : filename);
								intent.setClass(YinpinDetailsActivity.this,
										PlayService.class);
								// BIND_AUTO_CREATE starts the service if needed, and the returned
								// flag tells onDestroy whether to unbind.
								bound = bindService(intent, sc,
										Context.BIND_AUTO_CREATE);
							}
							kaodianFragment = new KaodianFragment();
							Bundle bundle = new Bundle();
							bundle.putString("kaodian", obj.getString("kaodian"));
							kaodianFragment.setArguments(bundle);
							// replace puts the fragment into R.id.main; onCheckedChanged later
							// shows or hides it next to DayiFragment.
							getSupportFragmentManager().beginTransaction()
							.replace(R.id.main, kaodianFragment).commit();
							
						} catch (Exception e) {
							AQUtility.debug(e);
						}

					}

					@Override
					public void OnFail(int status) {

					}
				});

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			// Progress runs 0 to 100 because of setMax(100). For example, a 200000 ms track at
			// progress 25 seeks to 50000 ms. Multiplying first keeps integer precision. Nothing
			// seeks before the service connects.
			if (pl != null) {
				pl.seekTo(pl.getDuration() * seekBar.getProgress() / 100);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also fires this, but only the button that became checked acts.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.zaocan:
				// Either fragment may not exist yet: the details failed to load, or the other tab
				// was never opened.
				if (kaodianFragment != null) {
					getSupportFragmentManager().beginTransaction().show(kaodianFragment).commit();
				}
				if (dayiFragment != null) {
					getSupportFragmentManager().beginTransaction().hide(dayiFragment).commit();
				}
				break;
			case R.id.wancan:
				// DayiFragment is created and added the first time its tab is checked.
				if (dayiFragment == null) {
					dayiFragment = new DayiFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.main, dayiFragment).commit();
				}
				getSupportFragmentManager().beginTransaction().show(dayiFragment).commit();
				if (kaodianFragment != null) {
					getSupportFragmentManager().beginTransaction().hide(kaodianFragment).commit();
				}
				break;
			default:
				break;
			}
		}
	}

	private class MyReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.sylera.android.bufferd.update")) {
				// The percent value uses the same 0 to 100 scale that setMax(100) gives the bar,
				// and it is drawn as the buffered band.
				sk.setSecondaryProgress(intent.getIntExtra("percent", 0));
			} else if (intent.getAction().equals("com.sylera.android.play.complete")) {
				// Completion resets the button to the paused icon, matching what onClick sets on
				// pause.
				controller.setBackgroundResource(R.drawable.yinpin_pause);
			} else if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					&& intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == prefs.getLong(DL_ID, -1)) {
				// only this item's own download is reported
				queryState(prefs.getLong(DL_ID, 0));
			} else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				lookDownload();
			}
		}

	}

	private ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing pl makes clicks, seeking and handler ticks skip the lost service.
			pl = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			pl = playInterface.Stub.asInterface(service);
			controller.setBackgroundResource(R.drawable.yinpin_play);
			try {
				// This is set before the ticks start, so every progress value the handler writes
				// is a percentage.
				sk.setMax(100);
				// refresh the playback position periodically on the UI thread
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// The message carries nothing; its arrival alone triggers a refresh on the
						// main thread, because the timer thread must not touch views.
						Message msg = new Message();
						handler.sendMessage(msg);
					}
				}, 300, 300);
			} catch (Exception e) {
				AQUtility.debug(e);
			}
		}
	};

	/**
	 * The Handler is created as a field while the activity is built on the main thread, so
	 * handleMessage runs there and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A tick may still come after the service has disconnected.
			if (pl == null) {
				return;
			}
			try {
				// The service reports milliseconds, which are divided by 1000 for secToTime, so
				// 125000 ms becomes 125 seconds.
				duration.setText("/" + Util.secToTime(pl.getDuration() / 1000));
				position.setText(Util.secToTime(pl.getCurrentPosition() / 1000));
				// The double cast avoids integer division: 45000 of 180000 ms gives 0.25, and
				// times 100 that is progress 25.
				sk.setProgress((int) ((double) pl.getCurrentPosition() / pl.getDuration() * 100));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		};
	};
}
