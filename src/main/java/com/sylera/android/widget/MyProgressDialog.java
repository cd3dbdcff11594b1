/*
 * A dialog in the loading_dialog style showing the progress_dialog layout; setMsg replaces the
 * text of its txt view. DataListener shows one while a request runs.
 */
package com.sylera.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sylera.android.R;

/**
 * 加载中的对话框
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.progress_dialog);
	}

	public void setMsg(String msg) {
		((TextView) findViewById(R.id.txt)).setText(msg);
	}
}
