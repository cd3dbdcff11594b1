/*
 * Shows a web page: the title bar shows the title extra, the back button finishes, and the WebView
 * loads the url extra.
 */
package com.sylera.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		aQuery.id(R.id.title).text(getIntent().getStringExtra("title"));
		aQuery.id(R.id.left).visible().clicked(this);
		WebView web = (WebView) findViewById(R.id.web);
		// A WebViewClient keeps link taps inside this WebView instead of handing them to another
		// app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
