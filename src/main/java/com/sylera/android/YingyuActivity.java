/*
 * Builds a fixed three-row menu for the "YINGYU" type from parallel icon and label arrays,
 * rendered by a custom adapter. Item clicks are routed by list position to the strengthening
 * screen or the exam lists.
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

public class YingyuActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private MyCustomListView list;
	private MyAdapter adapter;
	/**
	 * Index i of resids and names makes one row, so both arrays must keep the same length;
	 * onCreate loops over resids.length.
	 */
	private int[] resids = { R.drawable.qianghuamokuai, R.drawable.linianzhenti2,
			R.drawable.monikaoshi2 };
	private String[] names = { "模块强化", "历年真题", "模拟考试" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the xiyizonghe_layout screen and only changes its title.
		setContentView(R.layout.xiyizonghe_layout);
		aQuery.id(R.id.title).text("英语");
		aQuery.id(R.id.left).visible().clicked(this);
		list = (MyCustomListView) findViewById(android.R.id.list);
		// Refresh and load-more are off because all rows are added up front.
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
	 * Position 1 opens YingyuQhActivity, 2 opens ZhentiListActivity with is_moni "0", and 3 opens
	 * it with is_moni "1", all with type "YINGYU"; other positions do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 2) {
			Intent intent = new Intent();
			intent.putExtra("type", "YINGYU");
			intent.putExtra("is_moni", "0");
			intent.setClass(YingyuActivity.this, ZhentiListActivity.class);
			startActivity(intent);
		} else if (position == 3) {
			Intent intent = new Intent();
			intent.putExtra("type", "YINGYU");
			intent.putExtra("is_moni", "1");
			intent.setClass(YingyuActivity.this, ZhentiListActivity.class);
			startActivity(intent);
		} else if(position==1){
			Intent intent = new Intent();
			intent.putExtra("type", "YINGYU");
			intent.setClass(YingyuActivity.this, YingyuQhActivity.class);
			startActivity(intent);
		}
	}

	private class Item {
		private String name;
		private int resid;
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			// Passing 0 as the layout is fine because getView inflates zonghe_item itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.zonghe_item, null);
			}
			// recycle rebinds the shared AQuery to this row so the following lookups find its own
			// item and img views.
			AQuery aq = aQuery.recycle(convertView);
			aq.id(R.id.item).text(getItem(position).name);
			aq.id(R.id.img).image(getItem(position).resid);
			return convertView;
		}

	}
}
