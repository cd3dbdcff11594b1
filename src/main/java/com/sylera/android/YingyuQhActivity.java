/*
 * Shows the static yyqh_layout screen, sets its title, and sends the left header button to the
 * shared click handler.
 */
package com.sylera.android;

import android.os.Bundle;

public class YingyuQhActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyqh_layout);
		aQuery.id(R.id.title).text("英语--强化模块");
		aQuery.id(R.id.left).visible().clicked(this);
	}
}
