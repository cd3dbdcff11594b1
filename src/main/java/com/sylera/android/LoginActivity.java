/*
 * Signs a user in. onClick checks that mobile and password are filled in; login then posts them
 * and, on success, stores the returned token with the entered mobile and password in setting,
 * opens MainActivity and finishes. Two labels carry clickable spans from getClickString that open
 * RegisterActivity or ForgetActivity. Their LinkMovementMethod is what lets taps on those spans
 * fire.
 */
package com.sylera.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private TextView forget_pass;
	private TextView login;
	private TextView ty;
	private EditText mobile;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("登录");
		// forget_pass and ty both look up the same R.id.ty view, so they refer to one widget.
		forget_pass = aQuery.id(R.id.ty).getTextView();
		forget_pass.setMovementMethod(LinkMovementMethod.getInstance());
		login = aQuery.id(R.id.login).getTextView();
		login.setText(getClickString("马上注册>>"));
		ty = aQuery.id(R.id.ty).getTextView();
		ty.setText(getClickString("忘记密码？"));
		login.setMovementMethod(LinkMovementMethod.getInstance());
		ty.setMovementMethod(LinkMovementMethod.getInstance());
		aQuery.id(R.id.register).clicked(this);

		mobile = aQuery.id(R.id.mobile).getEditText();
		password = aQuery.id(R.id.password).getEditText();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.register) {
			if (TextUtils.isEmpty(mobile.getText().toString().trim())) {
				Util.ShowToast(this, "请输入手机号");
			} else if (TextUtils.isEmpty(password.getText().toString().trim())) {
				Util.ShowToast(this, "请输入密码");
			} else {
				login();
			}
		}
	}

	/**
	 * The mobile is trimmed in the request but stored untrimmed below. The password is sent as
	 * typed; onClick trims it only for its emptiness check, so a password of only spaces never
	 * reaches this method.
	 */
	private void login() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "login");
		params.put("mobile", mobile.getText().toString().trim());
		params.put("password", password.getText().toString());

		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONObject obj = (JSONObject) json;
							// If the reply is not an object or has no token, the cast or getString
							// throws before commit. Nothing is stored, the screen stays open, and
							// the error only goes to AQUtility.debug.
							SharedPreferences.Editor editor = setting.edit();
							editor.putString("token", obj.getString("token"));
							editor.putString("mobile", mobile.getText()
									.toString());
							editor.putString("password", password.getText()
									.toString());
							editor.commit();

							Intent intent = new Intent();
							// CLEAR_TOP removes activities above an existing MainActivity in the
							// task instead of stacking a second one on top.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	/**
	 * Wraps the whole text in one span. Its tap target is chosen by comparing the text with the
	 * two labels used in onCreate, so any other text gives a span that does nothing.
	 * updateDrawState draws it in title_bar_bg with no underline.
	 */
	private SpannableStringBuilder getClickString(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (text.equals("马上注册>>")) {
					startActivity(new Intent(LoginActivity.this,
							RegisterActivity.class));
				} else if (text.equals("忘记密码？")) {
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, ForgetActivity.class);
					startActivity(intent);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.title_bar_bg));
				ds.setUnderlineText(false);
			}
		};
		builder.setSpan(clickableSpan, 0, text.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return builder;
	}
}
