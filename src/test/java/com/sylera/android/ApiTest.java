/*
 * Logs in through DataListener and checks the loading indicator and the result together. A
 * MyProgressDialog must be showing as soon as the call returns, and it must be gone by the time
 * OnSuccess delivers the JSON. That JSON must carry a non-empty token.
 */
package com.sylera.android;

import static com.sylera.android.Harness.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.androidquery.AQuery;
import com.sylera.android.util.DataListener;
import com.sylera.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	/**
	 * Stays null until the OnSuccess callback runs on the main looper, so await can poll it as the
	 * signal that the answer arrived.
	 */
	private Object data;

	@Test
	public void successHandsDataOverWhileProgressDialogShows() throws Exception {
		server();
		Activity screen = open(LoginActivity.class);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "login");
		params.put("mobile", MOBILE);
		params.put("password", PASSWORD);
		DataListener.getDataFromUrl(screen, params, new AQuery(screen), new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				data = json;
			}

			@Override
			public void OnFail(int status) {
			}
		});
		// Read before anything idles the looper, so the dialog must already be shown when
		// getDataFromUrl returns.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof MyProgressDialog && progress.isShowing());
		await(() -> data != null);
		assertFalse(progress.isShowing());
		assertTrue(((JSONObject) data).getString("token").length() > 0);
	}
}
