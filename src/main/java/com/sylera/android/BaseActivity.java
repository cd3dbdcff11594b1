package com.sylera.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.androidquery.AQuery;

/**
 * Every screen: its AQuery, the stored account (token, mobile, password), and the title bar's back
 * button. Registered with TikuApplication while it lives, so exit() can finish it.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/** The preferences file of the stored account. */
	public static final String SETTING = "setting";
	protected AQuery aQuery;
	protected SharedPreferences setting;
	protected boolean is_first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(this);
		setting = getSharedPreferences(SETTING, MODE_PRIVATE);
		TikuApplication.getInstance().addInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TikuApplication.getInstance().removeInstance(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			finish();
		}
	}
}
