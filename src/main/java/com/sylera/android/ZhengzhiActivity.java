/*
 * Shows a fixed menu of three entries, each an icon and a label, and opens a screen for the one
 * tapped. onCreate pairs resids and names by index into Item objects, adds them to an
 * ArrayAdapter, and turns off refresh and load-more on the custom list. onItemClick picks the
 * target by list position: position 1 opens ZhengzhiZxActivity, and positions 2 and 3 open
 * ZhentiListActivity with type ZHENGZHI and is_moni set to "0" and "1".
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

public class ZhengzhiActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * resids and names are read in parallel by index, so both arrays must keep the same length and
	 * order; the loop runs over resids.length.
	 */
	private int[] resids=new int[]{R.drawable.zhuanxiangjiangjie,R.drawable.linianzhenti2,R.drawable.monikaoshi2};
	private String[] names=new String[]{"专项讲解","历年真题","模拟考试"};
	private MyAdapter adapter;
	private MyCustomListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiyizonghe_layout);
		aQuery.id(R.id.title).text("政治");
		aQuery.id(R.id.left).visible().clicked(this);
		list=(MyCustomListView)this.findViewById(android.R.id.list);
		list.setCanRefresh2(false);
		list.setCanLoadMore(false);
		list.setFooterDividerEnabled(true);
		adapter=new MyAdapter(this);
		for(int i=0;i<resids.length;i++){
			Item item=new Item();
			item.name=names[i];
			item.resid=resids[i];
			adapter.add(item);
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
	private class Item{
		private String name;
		private int resid;
	}
	private class MyAdapter extends ArrayAdapter<Item>{
		public MyAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own layout and never uses the
			// one given here.
			super(context, 0);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.zonghe_item,null);
			}
			AQuery aq=ZhengzhiActivity.this.aQuery.recycle(convertView);
			aq.id(R.id.item).text(getItem(position).name);
			aq.id(R.id.img).image(getItem(position).resid);
			return convertView;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are compared as 1 to 3, not 0 to 2; position 0 and any other value start
		// nothing.
		if(position==2){
			Intent intent=new Intent();
			intent.putExtra("type","ZHENGZHI");
	        intent.putExtra("is_moni", "0");
	        intent.setClass(this, ZhentiListActivity.class);
	        startActivity(intent);
		}else if(position==3){
			Intent intent=new Intent();
			intent.putExtra("type","ZHENGZHI");
	        intent.putExtra("is_moni", "1");
	        intent.setClass(this, ZhentiListActivity.class);
	        startActivity(intent);
		}else if(position==1){
			Intent intent=new Intent();
			intent.putExtra("type","ZHENGZHI");
	        intent.setClass(this, ZhengzhiZxActivity.class);
	        startActivity(intent);
		}
	}
}
