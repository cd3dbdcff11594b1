/*
 * Builds a fixed menu for the "XIYI" type from two parallel arrays and renders it through a custom
 * adapter. Item clicks are routed by list position to the next screens, each tagged with type
 * "XIYI".
 */
package com.sylera.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.sylera.android.widget.MyCustomListView;

public class XiyiZongheActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private MyCustomListView list;
	private MyAdapter adapter;
	/**
	 * Index i of resids and names forms one row, so the two arrays must stay the same length; the
	 * loop in onCreate walks resids.length.
	 */
	private int[] resids = { R.drawable.jichujiexi, R.drawable.xitongjiexi,
			R.drawable.linianzhenti2, R.drawable.monikaoshi2 };
	private String[] names = { "基础解析", "系统解析", "历年真题", "模拟考试" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiyizonghe_layout);
		aQuery.id(R.id.title).text("西医综合");
		aQuery.id(R.id.left).visible().clicked(this);
		list = (MyCustomListView) findViewById(android.R.id.list);
		// Refresh and load-more are switched off because every row is added here at once.
		list.setCanRefresh2(false);
		list.setCanLoadMore(false);
		list.setFooterDividerEnabled(true);
		adapter = new MyAdapter(this);
		for (int i = 0; i < resids.length; i++) {
			Item item = new Item();
			item.name = names[i];
			item.resid = resids[i];
			adapter.add(item);
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * Position 1 opens XiyiJichuActivity, 3 opens ZhentiListActivity with is_moni "0", and 4 opens
	 * it with is_moni "1"; any other position does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 3) {
			Intent intent = new Intent();
			intent.putExtra("type", "XIYI");
			intent.putExtra("is_moni", "0");
			intent.setClass(XiyiZongheActivity.this, ZhentiListActivity.class);
			startActivity(intent);
		} else if (position == 4) {
			Intent intent = new Intent();
			intent.putExtra("type", "XIYI");
			intent.putExtra("is_moni", "1");
			intent.setClass(XiyiZongheActivity.this, ZhentiListActivity.class);
			startActivity(intent);
		} else if (position==1) {
			Intent intent = new Intent();
			intent.putExtra("type", "XIYI");
			intent.setClass(XiyiZongheActivity.this, XiyiJichuActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * One menu row: its label and the drawable resource id for its icon.
	 */
	private class Item {
		private String name;
		private int resid;
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			// Layout id 0 is passed because getView inflates zonghe_item itself instead of relying
			// on ArrayAdapter's default text binding.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.zonghe_item, null);
			}
			// recycle points the shared AQuery at this row, so the id() lookups that follow search
			// inside it, whether the row was reused or newly inflated.
			AQuery aq = aQuery.recycle(convertView);
			aq.id(R.id.item).text(getItem(position).name);
			aq.id(R.id.img).image(getItem(position).resid);
			return convertView;
		}

	}
}
