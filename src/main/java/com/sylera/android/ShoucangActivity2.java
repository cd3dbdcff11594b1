/*
 * Hosts three fragment tabs, switched by three radio buttons whose labels show how many timu rows
 * are marked favourite for each subject. The counts come from one grouped SQL query on the app's
 * FinalDb at creation. Each label starts at "(0)", so a subject with no favourites keeps that text
 * because the query returns no row for it.
 */
package com.sylera.android;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sylera.android.fragment.XxzhFragment;
import com.sylera.android.fragment.YingyuFragment;
import com.sylera.android.fragment.ZhengzhiFragment;
import com.sylera.android.widget.MyFragmentTabHost;

import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class ShoucangActivity2 extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private MyFragmentTabHost host;
	private RadioButton xxzh;
	private RadioButton yy;
	private RadioButton zhengzhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang_layout);
		host = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		// The host must be set up with the fragment manager and content container before addTab,
		// and the order of addTab calls gives the tab indices 0, 1 and 2 that onCheckedChanged
		// uses.
		host.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		host.addTab(host.newTabSpec("shoucang").setIndicator("shoucang"),
				XxzhFragment.class, null);
		host.addTab(host.newTabSpec("biji").setIndicator("biji"),
				YingyuFragment.class, null);
		host.addTab(host.newTabSpec("paihang").setIndicator("paihang"),
				ZhengzhiFragment.class, null);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("我的收藏");
		xxzh = (RadioButton) findViewById(R.id.xxzh);
		yy = (RadioButton) findViewById(R.id.yy);
		zhengzhi = (RadioButton) findViewById(R.id.zhengzhi);
		xxzh.setOnCheckedChangeListener(this);
		yy.setOnCheckedChangeListener(this);
		zhengzhi.setOnCheckedChangeListener(this);
		xxzh.setText("西医综合(0)");
		yy.setText("英语(0)");
		zhengzhi.setText("政治(0)");
		// One row comes back per type with at least one favourite, and any type other than XIYI,
		// YINGYU or ZHENGZHI is ignored by the loop.
		List<DbModel> models = TikuApplication
				.getInstance()
				.getFinalDb()
				.findDbModelListBySQL(
						"select count(_id) as nums,type from timu where is_favour=1 group by type");
		for (DbModel dbModel : models) {
			String type = dbModel.getString("type");
			if (type.equals("XIYI")) {
				xxzh.setText("西医综合(" + dbModel.getInt("nums") + ")");
			} else if (type.equals("YINGYU")) {
				yy.setText("英语(" + dbModel.getInt("nums") + ")");
			} else if (type.equals("ZHENGZHI")) {
				zhengzhi.setText("政治(" + dbModel.getInt("nums") + ")");
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking events are ignored, so only the newly checked button selects a tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.xxzh:
				host.setCurrentTab(0);
				break;
			case R.id.yy:
				host.setCurrentTab(1);
				break;
			case R.id.zhengzhi:
				host.setCurrentTab(2);
				break;
			default:
				break;
			}
		}

	}
}
