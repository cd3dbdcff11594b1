/*
 * Recharge screen with two options: ly opens PayActivity with total_fee "6" and jby opens it with
 * total_fee "98", both passed as strings.
 */
package com.sylera.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ChongzhiActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhi_fragment);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("软件充值");
		aQuery.id(R.id.ly).clicked(this);
		aQuery.id(R.id.jby).clicked(this);
    }
	@Override
	public void onClick(View v) {
		// The base class handles the shared clicks before the two payment options are checked.
		super.onClick(v);
		if(v.getId()==R.id.ly){
			Intent intent=new Intent();
			intent.putExtra("total_fee","6");
			intent.setClass(this, PayActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.jby){
			Intent intent=new Intent();
			intent.putExtra("total_fee","98");
			intent.setClass(this, PayActivity.class);
			startActivity(intent);
		}
	}
}
