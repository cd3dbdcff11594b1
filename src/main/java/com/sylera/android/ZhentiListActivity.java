/*
 * Lists the papers of one subject and opens a paper's questions, downloading and storing them
 * locally the first time. onCreate sets the title from the type extra and prepares the list and a
 * progress dialog. On the first window focus, getGroups fetches the paper list and marks a paper
 * downloaded when a local Dati row with the same type and its id says so. Tapping a downloaded
 * paper opens DatiActivity at once; otherwise getTimusByType fetches its questions and saves them
 * and a Dati row on a background thread, and a Handler closes the dialog and opens DatiActivity.
 */
package com.sylera.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.sylera.android.entity.Dati;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;
import com.sylera.android.widget.MyCustomListView;
import com.sylera.android.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhentiListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener{
	
	private MyProgressDialog dialog;
	private TextView empty;
	private MyAdater adapter;
	private MyCustomListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhenti_layout);
		String type=getIntent().getStringExtra("type");
		String title=null;
		// XIYI, YINGYU and CEPING each get their own title; every other type, including ZHENGZHI,
		// gets the last one.
		if (type.equals("XIYI")) {
			title = "西医综合";
		} else if (type.equals("YINGYU")) {
			title = "英语";
		} else if (type.equals("CEPING")) {
			title = "实施测评";
		} else {
			title = "政治";
		}
		aQuery.id(R.id.title).text(title);
		aQuery.id(R.id.left).visible().clicked(this);
		empty=aQuery.id(R.id.empty).getTextView();
		list=(MyCustomListView)this.findViewById(android.R.id.list);
		list.setCanRefresh(false);
		adapter=new MyAdater(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		dialog=new MyProgressDialog(this);
		dialog.setMsg("试题下载中……");
		dialog.setCanceledOnTouchOutside(false);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && is_first){
			is_first=false;
			getGroups();
		}
	}
	private class Item{
		private String id;
		private String name;
		/**
		 * 1 means the paper's questions are stored locally and 0 means they must be fetched;
		 * onItemClick chooses by this field.
		 */
		private int is_download;
	}
	private class MyAdater extends ArrayAdapter<Item>{
		public MyAdater(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.zhenti_item_list,null);
			}
			AQuery aq=ZhentiListActivity.this.aQuery.recycle(convertView);
			aq.id(R.id.item).text(getItem(position).name);
			return convertView;
		}
	}
	/**
	 * Returns the is_download of the first Dati whose z_id matches, or 0 if none does; e.g. with a
	 * row for z_id 5 set to 1, id 5 gives 1 and id 7 gives 0.
	 */
	private int getIs_download(int id,List<Dati> datis){
		int is_download=0;
		for(Dati dati:datis){
			if(dati.getZ_id()==id){
				is_download=dati.getIs_download();
				break;
			}
		}
		return is_download;
	}
	
	private void getGroups(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getGroups");
		params.put("type", getIntent().getStringExtra("type"));
		params.put("is_moni", getIntent().getStringExtra("is_moni"));
		DataListener.getDataFromUrl(this,params,this.aQuery,new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object obj) {
				try {
						if (obj instanceof JSONArray) {
							JSONArray arr = (JSONArray) obj;
							String type = getIntent().getStringExtra("type");
							// escape quotes so the type value can't break out of the SQL literal
							List<Dati> datis = TikuApplication.getInstance()
									.getFinalDb().findAllByWhere(
											Dati.class,
											"type='"+(type==null?null:type.replace("'", "''"))+"'");
							// The local rows for this type are loaded once before the loop and
							// then matched against every paper by id, so n papers cost one query.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj1 = arr.getJSONObject(i);
								Item item=new Item();
								item.id=obj1.getString("id");
								item.name=obj1.getString("name");
								item.is_download=getIs_download(obj1.getInt("id"), datis);
								adapter.add(item);
							}
							// The empty view is attached only after a reply with no papers, so its
							// text does not show while the first request is still pending.
							if(adapter.getCount()==0){
								list.setEmptyView(empty);
							}
							adapter.notifyDataSetChanged();
						} 
				} catch (Exception e) {
				}
			}
			@Override
			public void OnFail(int errorCode) {

			}
		});
	}
	
	
	private void getTimusByType(final String id,final int position){
		HashMap<String,String>params=new HashMap<String, String>();
		params.put("a", "getTimusByType");
		params.put("z_id", id);
		params.put("type", getIntent().getStringExtra("type"));
		params.put("show_loading", "");
		// Only the handler and OnFail dismiss this dialog. what=0 only dismisses it.
		dialog.show();
		DataListener.getDataFromUrl(this,params, this.aQuery,new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(final Object obj) {
				try{
					// Saving runs on a worker thread, so the follow-up goes through this handler:
					// what=1 marks the row downloaded and opens the paper, and -1 shows a toast.
					final Handler handler=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							dialog.dismiss();
							if(msg.what==1){
								// Setting is_download here means the next tap on this row opens
								// DatiActivity directly, without asking the server again.
								adapter.getItem(position).is_download=1;
								Intent intent=new Intent();
								intent.putExtra("id",adapter.getItem(position).id);
								intent.putExtra("type",getIntent().getStringExtra("type"));
								intent.setClass(ZhentiListActivity.this, DatiActivity.class);
								startActivity(intent);
							}else if(msg.what==-1){
								Util.ShowToast(ZhentiListActivity.this, "此真题没有题目！");
							}
						}
					};
					
					// store the downloaded questions off the UI thread
					new Thread(){
						@Override
						public void run() {
							try{
								JSONArray arr=(JSONArray)obj;
								// An empty reply saves nothing and writes no Dati row, so the
								// paper stays undownloaded and a later tap requests it again.
								if(arr.length()!=0){
									for(int i=0;i<arr.length();i++){
										JSONObject obj=arr.getJSONObject(i);
										Timu timu=new Timu();
										timu.setZ_id(obj.getInt("z_id"));
										timu.setT_id(obj.getInt("t_id"));
										timu.setTitle(obj.getString("title"));
										timu.setSelectors(obj.getString("selectors"));
										timu.setAnswer(obj.getString("answer"));
										timu.setFenxi(obj.getString("fenxi"));
										timu.setNandu(obj.getDouble("nandu"));
										timu.setT_type(obj.getInt("t_type"));
										timu.setType(getIntent().getStringExtra("type"));
										TikuApplication.getInstance().getFinalDb().save(timu);
									}
								}else{
									handler.sendEmptyMessage(-1);
									return;
								}
								// The Dati row is written only after every question has been
								// saved, with total set to the number of questions, e.g. 40 for a
								// 40-item reply.
								Dati dati=new Dati();
								dati.setIs_download(1);
								dati.setZ_id(Integer.valueOf(id));
								dati.setType(getIntent().getStringExtra("type"));
								dati.setTotal(arr.length());
								TikuApplication.getInstance().getFinalDb().save(dati);
								handler.sendEmptyMessage(1);
							}catch (Exception e) {
								AQUtility.debug(e);
								// A reply that can't be read leaves none of its questions behind, and
								// the dialog closes, so the paper can be tapped again.
								TikuApplication.getInstance().getFinalDb().exeSqlInfo(
										"delete from timu where z_id=? and type=?", Integer.valueOf(id),
										getIntent().getStringExtra("type"));
								handler.sendEmptyMessage(0);
							}
						}
					}.start();
				}catch (Exception e) {
					AQUtility.debug(e);
				}
			}
			@Override
			public void OnFail(int errorCode) {
				dialog.dismiss();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
		// is_download comes either from the local Dati rows at load time or from the handler after
		// a download.
		if(adapter.getItem(position).is_download==1){
			Intent intent=new Intent();
			intent.putExtra("id", adapter.getItem(position).id);
			intent.putExtra("type",getIntent().getStringExtra("type"));
			intent.setClass(this, DatiActivity.class);
			startActivity(intent);
		}else{
			getTimusByType(adapter.getItem(position).id,position);
		}
	}
}
