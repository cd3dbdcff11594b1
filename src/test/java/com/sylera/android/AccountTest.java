package com.sylera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void server() {
		TestServer.start();
	}

	@Test
	public void loginStoresTokenAndOpensHome() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		a.aQuery.id(R.id.mobile).text("13800138000");
		a.aQuery.id(R.id.password).text("123456");
		a.findViewById(R.id.register).performClick();
		TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences prefs = a.getSharedPreferences("setting", Context.MODE_PRIVATE);
		assertNotNull(prefs.getString("token", null));
	}
}
