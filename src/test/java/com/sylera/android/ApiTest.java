package com.sylera.android;

import static com.sylera.android.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.androidquery.AQuery;
import com.sylera.android.util.Constant;
import com.sylera.android.util.DataListener;
import com.sylera.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	private Activity screen;
	private Object data;
	private Integer failed;

	@Before
	public void setUp() {
		server();
		screen = open(LoginActivity.class);
	}

	@Test
	public void successHandsDataOverWhileProgressDialogShows() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "login");
		params.put("mobile", MOBILE);
		params.put("password", PASSWORD);
		send(params);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof MyProgressDialog && progress.isShowing());
		await(() -> data != null);
		assertFalse(progress.isShowing());
		assertTrue(((JSONObject) data).getString("token").length() > 0);
	}

	@Test
	public void refusalToastsServerMessageAndFailsWithItsStatus() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getuserinfo");
		params.put("token", "unknown");
		params.put("show_loading", "");
		send(params);
		assertNull(ShadowDialog.getLatestDialog());
		await(() -> failed != null);
		assertEquals(-2, failed.intValue());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(data);
	}

	@Test
	public void noAnswerFailsWithMinusOne() {
		Constant.URL = "http://127.0.0.1:1/api.php?m=server";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getclientver");
		send(params);
		await(() -> failed != null);
		assertEquals(-1, failed.intValue());
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	private void send(HashMap<String, String> params) {
		DataListener.getDataFromUrl(screen, params, new AQuery(screen), new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				data = json;
			}

			@Override
			public void OnFail(int status) {
				failed = status;
			}
		});
	}
}
