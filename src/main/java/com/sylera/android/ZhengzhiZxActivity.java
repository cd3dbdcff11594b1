/*
 * Shows a static screen with a fixed title and makes the left header button clickable, with this
 * activity as its listener.
 */
package com.sylera.android;

import android.os.Bundle;

public class ZhengzhiZxActivity extends BaseActivity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzzxjj_layout);
		aQuery.id(R.id.title).text("政治--专项讲解");
		aQuery.id(R.id.left).visible().clicked(this);
	}
}
