/*
 * Lists every stored record whose biji column is not null, ordered by biji_time, showing each
 * one's title, answer and biji text, and lets the user clear them all or open one in
 * BChongzuoActivity. onViewCreated queries FinalDb once and copies the needed fields into Item
 * objects held by the adapter. Clearing runs one SQL update and then empties the adapter, so the
 * list and the table agree without a re-query.
 */
package com.sylera.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sylera.android.BChongzuoActivity;
import com.sylera.android.R;
import com.sylera.android.TikuApplication;
import com.sylera.android.entity.Timu;
import com.sylera.android.widget.MyCustomListView;

import java.util.List;

public class BijiFragment extends BaseFragment implements AdapterView.OnItemClickListener
 {
	private MyCustomListView list;
	private MyAdapter adapter;
	private TextView total;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.biji_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("筛选").clicked(this);
		aQuery.id(R.id.title).text("我的笔记");
		aQuery.id(R.id.clear).clicked(this);
		list=(MyCustomListView) view.findViewById(android.R.id.list);
		total=aQuery.id(R.id.num).getTextView();
		list=(MyCustomListView) view.findViewById(android.R.id.list);
		adapter=new MyAdapter(getActivity());
		// Timu rows are filtered by "biji is not null" and sorted by biji_time; the summary text
		// below uses this result's size.
		List<Timu> models=TikuApplication.getInstance().getFinalDb().findAllByWhere(Timu.class, "biji is not null", "biji_time");
		for(Timu dbModel:models){
			Item item=new Item();
			item.answer=dbModel.getAnswer();
			item.t_id=dbModel.get_id();
			item.title=dbModel.getTitle();
			item.biji=dbModel.getBiji();
			adapter.add(item);
		}
		list.setAdapter(adapter);
		if(models.size()>0){
			total.setText("当前笔记数量为："+models.size());
		}else{
			total.setText("无笔记记录");
			total.setGravity(Gravity.CENTER);
		}
		list.setOnItemClickListener(this);
	}
	private void createAlert() {
		AlertDialog dialog=new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
		.setMessage("确定清空错题库？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sets biji to null and biji_time to 0 on every row that has biji, then empties
				// the adapter and shows the empty-state text.
				TikuApplication.getInstance()
				.getFinalDb().exeSqlInfo("update timu set biji=null,biji_time=0 where biji is not null");
				total.setText("无笔记记录");
				adapter.clear();
				total.setGravity(Gravity.CENTER);
			}
		}).setNegativeButton("取消", null).create();
		dialog.show();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.clear){
			createAlert();
		}
	}
	private class MyAdapter extends ArrayAdapter<Item>{
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getActivity().getLayoutInflater().inflate(R.layout.biji_list_item2, null);
			}
			AQuery aq=aQuery.recycle(convertView);
			Item item=getItem(position);
			aq.id(R.id.title).text(item.title);
			// Turns each "|" separator into a newline so every answer sits on its own line; the
			// result is written back into the item.
			item.answer=item.answer.replaceAll("\\|", "\n");
			aq.id(R.id.answer).text(item.answer);
			aq.id(R.id.biji).text("笔记："+item.biji);
			return convertView;
		}
	}
	/**
	 * Holds the four fields copied from each Timu; t_id is read only when a row is opened.
	 */
	private class Item{
		private String answer;
		private String title;
		private String biji;
		private int t_id;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		intent.putExtra("index", position);
		// Passes the raw list position as index, the t_id of the adapter item at position - 1, and
		// the adapter's item count as total.
		intent.putExtra("id", adapter.getItem(position-1).t_id);
		intent.putExtra("total", adapter.getCount());
		intent.setClass(getActivity(), BChongzuoActivity.class);
		startActivity(intent);
	}
}
