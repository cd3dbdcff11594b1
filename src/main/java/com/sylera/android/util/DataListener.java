package com.sylera.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.sylera.android.widget.MyProgressDialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form to the API at Constant.URL. The answer is {"status":1,"msg":"…","data":…}: status 1
 * hands data to OnSuccess, any other status toasts msg and calls OnFail with it, and no answer
 * toasts and calls OnFail(-1). The key show_loading is not sent: when present the caller shows its
 * own indicator, otherwise a MyProgressDialog shows while the request runs.
 */
public class DataListener {

	public interface OnDateRecieceListener {
		void OnSuccess(Object json);

		void OnFail(int status);
	}

	public static void getDataFromUrl(Context context,
			HashMap<String, String> params, AQuery aQuery,
			OnDateRecieceListener listener) {
		post(context, new HashMap<String, Object>(params), aQuery, listener);
	}

	/**
	 * Multipart form: the image file at path goes as field pic when it exists.
	 */
	public static void getDataFromUrl(Context context, String path,
			HashMap<String, String> params, OnDateRecieceListener listener) {
		HashMap<String, Object> form = new HashMap<String, Object>(params);
		if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
			form.put("pic", new File(path));
		}
		post(context, form, new AQuery(context), listener);
	}

	private static void post(final Context context, HashMap<String, Object> form,
			AQuery aQuery, final OnDateRecieceListener listener) {
		if (form.remove("show_loading") == null) {
			aQuery.progress(new MyProgressDialog(context));
		}
		aQuery.ajax(Constant.URL, form, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if (result == null) {
					Util.ShowToast(context, "网络连接失败，请稍后再试");
					listener.OnFail(-1);
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("status");
					if (code == 1) {
						listener.OnSuccess(json.opt("data"));
					} else {
						Util.ShowToast(context, json.optString("msg"));
						listener.OnFail(code);
					}
				} catch (JSONException e) {
					Util.ShowToast(context, "数据解析失败");
					listener.OnFail(-1);
				}
			}
		});
	}
}
