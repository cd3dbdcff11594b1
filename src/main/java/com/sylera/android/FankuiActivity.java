/*
 * Collects error feedback as free text plus a star rating and sends it to the server. A submit
 * click checks that the text is not blank and then calls feedback(), which posts the "feedback"
 * action with the saved token, the text and the rating. Success shows a toast and closes the
 * screen.
 */
package com.sylera.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;

import java.util.HashMap;

public class FankuiActivity extends BaseActivity implements
		RatingBar.OnRatingBarChangeListener {
	private TextView index;
	private RatingBar rb;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("我要报错");
		aQuery.id(R.id.tijiao).clicked(this);
		index = (TextView) findViewById(R.id.index);
		content = (EditText) findViewById(R.id.content);
		rb = (RatingBar) findViewById(R.id.rb);
		rb.setOnRatingBarChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tijiao) {
			// Blank or whitespace-only text only shows a prompt; the untrimmed text is what
			// feedback() sends.
			if (TextUtils.isEmpty(content.getText().toString().trim())) {
				Util.ShowToast(this, "请输入您的建议！");
			} else {
				feedback();
			}
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		if (fromUser) {
			// The label shows the rating as a float in brackets, e.g. "(3.5)", and ignores changes
			// not made by the user.
			index.setText("(" + rating + ")");
		}
	}

	private void feedback() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "feedback");
		params.put("token", setting.getString("token", ""));
		params.put("content", content.getText().toString());
		params.put("star", String.valueOf(rb.getRating()));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(FankuiActivity.this, "反馈提交成功！");
						FankuiActivity.this.finish();
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}
}
