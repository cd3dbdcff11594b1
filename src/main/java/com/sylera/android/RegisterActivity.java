package com.sylera.android;

import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;

import java.util.HashMap;

/**
 * ForgetActivity's screen, code button and field checks, with its own layout and title, which
 * sends a new account instead of a new password.
 */
public class RegisterActivity extends ForgetActivity {

	{
		layout = R.layout.register_layout;
		title = "注册";
		codeAction = "getMobilecode";
	}

	@Override
	protected void reg() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "register");
		params.put("mobile", mobile.getText().toString());
		params.put("sms_code", msg_code.getText().toString());
		params.put("password", password.getText().toString());

		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(RegisterActivity.this, "注册成功！");
						finish();
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}
}
