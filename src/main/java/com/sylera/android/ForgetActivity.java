/*
 * Resets a password by SMS code. onClick checks the inputs, then sends the code button to
 * getMobileCode and the submit button to reg. getMobileCode asks the server for a code; once it
 * answers, it starts a countdown on the button through handler and keeps can_send_code false until
 * the countdown ends. reg sends the mobile, code and new password, and on success removes the
 * saved login from setting and closes the screen. onCreate and getMobileCode read layout, title
 * and codeAction, so changing those fields changes the screen and the code request without
 * touching this logic.
 */
package com.sylera.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;

import java.util.HashMap;

public class ForgetActivity extends BaseActivity {
	/**
	 * The code button. While a countdown runs, its text shows the seconds left.
	 */
	private Button get_msg_code;
	// 手机号
	protected EditText mobile;
	// 验证码
	protected EditText msg_code;
	// 新密码
	protected EditText password;
	// RegisterActivity sets its own layout, title and code action, and overrides reg()
	protected int layout = R.layout.forget_layout;
	protected String title = "找回密码";
	/**
	 * Sent as the "a" parameter by getMobileCode.
	 */
	protected String codeAction = "getforgetMobilecode";
	// 计时
	private Handler handler = new Handler();
	// 是否能发送验证码
	private boolean can_send_code = true;
	// 计时器
	private int one_minute = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		aQuery.id(R.id.title).text(title);
		aQuery.id(R.id.left).visible().clicked(this);

		mobile = aQuery.id(R.id.mobile).getEditText();
		msg_code = aQuery.id(R.id.code).getEditText();
		password = aQuery.id(R.id.password).getEditText();
		get_msg_code = aQuery.id(R.id.get_code).clicked(this).getButton();
		aQuery.id(R.id.register).clicked(this);
	}

	/**
	 * Sends the field texts untrimmed; onClick has already rejected empty fields. On success the
	 * token, mobile and password are removed and committed before finish(), so no stored
	 * credentials remain after the reset.
	 */
	protected void reg() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "forgetPwd");
		params.put("mobile", mobile.getText().toString());
		params.put("sms_code", msg_code.getText().toString());
		params.put("new_password", password.getText().toString());

		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(ForgetActivity.this, "密码重置成功！");
						SharedPreferences.Editor editor = setting.edit();
						editor.remove("token");
						editor.remove("mobile");
						editor.remove("password");
						editor.commit();
						finish();
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	private void getMobileCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", codeAction);
		params.put("mobile", mobile.getText().toString());

		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						if (json != null) {
							try {
								Util.ShowToast(ForgetActivity.this, "验证码发送成功");
								msg_code.requestFocus();
								// Blocks further sends until the countdown below ends; onClick
								// checks this flag.
								can_send_code = false;
								get_msg_code.setText(one_minute + "s");
								// Ticks once a second. The button shows 60s, then 59s after one
								// second, and so on. On the tick that reaches 0 it shows 0s, and
								// then one_minute goes back to 60, the label is restored and
								// can_send_code becomes true again.
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										one_minute = one_minute - 1;
										get_msg_code.setText(one_minute + "s");
										if (one_minute > 0) {
											handler.postDelayed(this, 1000);
										} else {
											one_minute = 60;
											get_msg_code.setText("获取验证码");
											can_send_code = true;
										}
									}
								}, 1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stops the code button's countdown with the screen
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.login) {
			onBackPressed();
		} else if (v.getId() == R.id.get_code) {
			// Only an empty field is rejected here. While can_send_code is false, a click does
			// nothing.
			if (TextUtils.isEmpty(mobile.getText().toString())) {
				Util.ShowToast(this, "手机号不能为空");
			} else {
				if (can_send_code) {
					getMobileCode();
				}
			}
		} else if (v.getId() == R.id.register) {
			// Checks run in order and stop at the first empty field, so only one toast appears.
			// Mobile and code are trimmed for the check but the password is not, so a password of
			// only spaces passes.
			if (TextUtils.isEmpty(mobile.getText().toString().trim())) {
				Util.ShowToast(this, "手机号不能为空");
			} else if (TextUtils.isEmpty(msg_code.getText().toString().trim())) {
				Util.ShowToast(this, "验证码不能为空");
			} else if (TextUtils.isEmpty(password.getText().toString())) {
				Util.ShowToast(this, "密码不能为空");
			} else {
				reg();
			}
		}
	}
}
