/*
 * Loads a two-level list of categories from the server and shows it as an expandable list whose
 * groups stay open. onCreate connects an empty gitems list to the adapter. The first time the
 * window gains focus, getCategoryItems fetches the data, parses each group and its children into
 * gitems, refreshes the adapter and expands every group. The adapter reads gitems by position for
 * counts and rows, and tapping a child opens the details screen with that child's id.
 */
package com.sylera.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.sylera.android.util.DataListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YinpinListActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener{
 
	private MyAdapter adapter;
	/**
	 * The parser and the adapter share this list; it starts empty and is only appended to, so no
	 * rows show until a request succeeds.
	 */
	private ArrayList<Gitem> gitems;
	private ExpandableListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yinpin_layout);
		aQuery.id(R.id.title).text("音频");
		aQuery.id(R.id.left).visible().clicked(this);
		list=(ExpandableListView)findViewById(android.R.id.list);
		gitems=new ArrayList<YinpinListActivity.Gitem>();
		adapter=new MyAdapter();
		list.setAdapter(adapter);
		list.setOnGroupClickListener(this);
		list.setOnChildClickListener(this);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first is cleared before the request, so later focus gains, such as returning from the
		// details screen, do not fetch again and append the same groups a second time.
		if(hasFocus && is_first){
			is_first=false;
			getCategoryItems();
		}
	}
	private void getCategoryItems(){
		HashMap<String,String>params=new HashMap<String, String>();
		params.put("a","getCategoryItems");
		params.put("id",getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this,params,this.aQuery,new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object obj) {
				try{
					// The reply is read as an array of groups, each with an int id, a classname
					// and a childs array whose objects have their own id and classname; any JSON
					// error goes to the catch, which only logs it.
					JSONArray arr=(JSONArray)obj;
					for(int i=0;i<arr.length();i++){
						JSONObject  g=arr.getJSONObject(i);
						Gitem gitem=new Gitem();
						gitem.id=g.getInt("id");
						gitem.classname=g.getString("classname");
						JSONArray childs=g.getJSONArray("childs");
						for(int j=0;j<childs.length();j++){
							JSONObject c=childs.getJSONObject(j);
							Citem citem=new Citem();
							citem.id=c.getInt("id");
							citem.classname=c.getString("classname");
							gitem.citems.add(citem);
						}
						// A group is added only after all its children have parsed, so this loop
						// never leaves a half-filled group in gitems.
						gitems.add(gitem);				
					}
					adapter.notifyDataSetChanged();
					// Expansion runs after the refresh so the adapter's count matches gitems; with
					// three groups it expands positions 0, 1 and 2.
					for(int i=0;i<adapter.getGroupCount();i++){
						list.expandGroup(i);
					}
				}catch (Exception e) {
					AQUtility.debug(e);
				}
			}
			@Override
			public void OnFail(int errorCode) {

			}
		});	
	}
	private class MyAdapter extends BaseExpandableListAdapter{
		
		@Override
		public int getGroupCount() {
			return gitems.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return gitems.get(groupPosition).citems.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return gitems.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return gitems.get(groupPosition).citems.get(childPosition);
		}

		/**
		 * Ids are list positions, not the server ids, so they change when rows move and
		 * hasStableIds reports false.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.gitem_list_item,null);
			}
			AQuery aq=YinpinListActivity.this.aQuery.recycle(convertView);
			Gitem gitem=gitems.get(groupPosition);
			aq.id(R.id.gitem).text(gitem.classname);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.yinpin_item_list,null);
			}
			Citem citem=gitems.get(groupPosition).citems.get(childPosition);
			YinpinListActivity.this.aQuery.recycle(convertView).id(R.id.item).text(citem.classname);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent intent=new Intent();
		// The child's server id goes out as a string, e.g. 12 becomes "12".
		intent.putExtra("id", String.valueOf(gitems.get(groupPosition).citems.get(childPosition).id));
		intent.setClass(this, YinpinDetailsActivity.class);
		startActivity(intent);
		return false;
	}

	/**
	 * Returning true marks the click as handled, so the list never collapses or expands a group
	 * and all groups stay open after loading.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {
		return true;
	}
	/**
	 * citems starts as an empty list so the parser can add children without a null check.
	 */
	private class Gitem{
		private int id;
		private String classname;
		private ArrayList<Citem>citems=new ArrayList<YinpinListActivity.Citem>();
	}
	private class Citem{
		private int id;
		private String classname;
	}

}
