/*
 * Shows ten identical placeholder rows and opens DatiActivity when any row is tapped, with
 * pull-to-refresh and load-more both turned off.
 */
package com.sylera.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sylera.android.widget.MyCustomListView;

public class ShitiListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
   private MyCustomListView list;
   private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiti_layout);
		aQuery.id(R.id.title).text("临床药学");
		aQuery.id(R.id.left).visible().clicked(this);
		
		list = (MyCustomListView) findViewById(android.R.id.list);
		list.setCanRefresh(false);
		list.setCanLoadMore(false);
		list.setOnItemClickListener(this);
		adapter = new MyAdapter(ShitiListActivity.this);
		
		// The ten null items only give the adapter a count of ten; getView never reads them, so
		// every row is the same inflated shiti_list_item.
		for(int i=0;i<10;i++){
			adapter.add(null);
		}
		
		list.setAdapter(adapter);
	}
	
	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shiti_list_item, null);
			}
			return convertView;
		}
		
	}
	private class Item{
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is ignored, so every row opens DatiActivity with no extras.
		startActivity(new Intent(this, DatiActivity.class));
	}

}
