/*
 * Shows five subject buttons whose target ids come from the server. On the first window focus it
 * requests the categories for the caller's "type" extra and copies each returned id into ids by
 * position. A button tap then opens YinpinListActivity with that slot's id as the "id" extra.
 * Every slot holds 0 until the response arrives.
 */
package com.sylera.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.sylera.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiyiJichuActivity extends BaseActivity {
	/**
	 * Slots 0 to 4 map in order to the neike, waike, shengli, bingli and shenghua buttons.
	 */
	private int[] ids = new int[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiyijichu_layout);
		aQuery.id(R.id.title).text("西医综合--基础解析");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.neike).clicked(this);
		aQuery.id(R.id.waike).clicked(this);
		aQuery.id(R.id.shengli).clicked(this);
		aQuery.id(R.id.bingli).clicked(this);
		aQuery.id(R.id.shenghua).clicked(this);
	}

	/**
	 * The branches differ only in the slot they read; for example, if the second array entry had
	 * id 12, tapping waike sends "12".
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.neike) {
			Intent intent = new Intent();
			intent.setClass(this, YinpinListActivity.class);
			intent.putExtra("id", String.valueOf(ids[0]));
			startActivity(intent);
		} else if (v.getId() == R.id.waike) {
			Intent intent = new Intent();
			intent.setClass(this, YinpinListActivity.class);
			intent.putExtra("id", String.valueOf(ids[1]));
			startActivity(intent);
		} else if (v.getId() == R.id.shengli) {
			Intent intent = new Intent();
			intent.setClass(this, YinpinListActivity.class);
			intent.putExtra("id", String.valueOf(ids[2]));
			startActivity(intent);
		} else if (v.getId() == R.id.bingli) {
			Intent intent = new Intent();
			intent.setClass(this, YinpinListActivity.class);
			intent.putExtra("id", String.valueOf(ids[3]));
			startActivity(intent);
		} else if (v.getId()==R.id.shenghua) {
			Intent intent = new Intent();
			intent.setClass(this, YinpinListActivity.class);
			intent.putExtra("id", String.valueOf(ids[4]));
			startActivity(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Clearing is_first before the request makes it run once, not on every later focus gain.
		if (hasFocus && is_first) {
			is_first = false;
			getCategoryByType();
		}
	}

	private void getCategoryByType() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getCategoryByType");
		// The type comes from the screen that opened this one, for example "XIYI" from
		// XiyiZongheActivity.
		params.put("type", getIntent().getStringExtra("type"));
		params.put("show_loading", "");
		// The response is read as a JSON array of objects, each carrying an int "id".
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONArray arr = (JSONArray) json;
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								ids[i] = obj.getInt("id");
							}
						} catch (Exception e) {
							// A bad response is only logged; ids keep whatever was stored before
							// the error.
							AQUtility.debug(e);
						}

					}

					@Override
					public void OnFail(int status) {

					}
				});

	}
}
