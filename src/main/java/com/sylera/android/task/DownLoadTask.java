/*
 * Runs in three phases on AsyncTask's threads. onPreExecute shows a horizontal progress dialog
 * that cannot be cancelled. doInBackground streams the constructor's url into a file and publishes
 * percentages. onPostExecute dismisses the dialog, then toasts on a null file or starts a view
 * intent for the file.
 */
package com.sylera.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.androidquery.util.AQUtility;
import com.sylera.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载新版本到存储卡的 tiku 目录，完成后打开安装界面
 */
public class DownLoadTask extends AsyncTask<String, Integer, File> {
	private String url;
	private Context context;
	private ProgressDialog dialog;

	public DownLoadTask(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("新版本下载中……");
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		File dir = new File(Environment.getExternalStorageDirectory(), "tiku");
		// The result of mkdirs is not checked; if the directory cannot be made, opening the file
		// throws an IOException, which is caught below and yields null.
		dir.mkdirs();
		// The name is whatever follows the last "/"; with no "/", lastIndexOf gives -1 and the
		// whole url is used. An existing file of that name is truncated and overwritten.
		File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		try {
			URLConnection connection = new URL(url).openConnection();
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			long done = 0;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				done += count;
				// getContentLength is -1 when no length is sent, so progress is only published
				// when it is known; otherwise the bar stays at 0.
				if (length > 0) {
					// done is a long, so done * 100 does not overflow on large files: 5,000,000 of
					// 10,000,000 bytes gives 50.
					publishProgress((int) (done * 100 / length));
				}
			}
			out.close();
			in.close();
			return file;
		} catch (IOException e) {
			AQUtility.debug(e);
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		dialog.dismiss();
		if (file == null) {
			Util.ShowToast(context, "下载失败，请稍后再试");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The flag lets the install screen start even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
