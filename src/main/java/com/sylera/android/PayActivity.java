/*
 * Builds the pay screen from the total_fee extra and wires the back, zhifubao and weixin buttons
 * to this activity's onClick. A pay tap hands Payment.pay the channel and the amount string
 * unchanged, then reads the outcome from the return value. Success toasts and finishes; failure
 * keeps the screen open with a retry line in desc so the user can tap again.
 */
package com.sylera.android;

import android.os.Bundle;
import android.view.View;

import com.sylera.android.util.Util;

import billing.Payment;

/**
 * Pays the "total_fee" extra (yuan, as a String) through Alipay or WeChat Pay.
 */
public class PayActivity extends BaseActivity {
	private String total_fee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhi_layout);
		aQuery.id(R.id.title).text("支付");
		aQuery.id(R.id.left).visible().clicked(this);
		total_fee = getIntent().getStringExtra("total_fee");
		aQuery.id(R.id.num).text("支付金额：" + total_fee + "元");
		aQuery.id(R.id.zhifubao).clicked(this);
		aQuery.id(R.id.weixin).clicked(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity finishes on the left id; the channel checks below test other ids, so a back
		// tap never starts a payment.
		super.onClick(v);
		if (v.getId() == R.id.zhifubao) {
			pay(Payment.ALIPAY);
		} else if (v.getId() == R.id.weixin) {
			pay(Payment.WEIXIN);
		}
	}

	private void pay(String channel) {
		// The outcome is taken from this return value on the spot, so Payment.pay must report the
		// result before it returns.
		if (Payment.pay(this, channel, total_fee)) {
			Util.ShowToast(this, "支付成功！");
			finish();
		} else {
			aQuery.id(R.id.desc).text("支付未完成，请重新支付");
			Util.ShowToast(this, "支付未完成");
		}
	}
}
