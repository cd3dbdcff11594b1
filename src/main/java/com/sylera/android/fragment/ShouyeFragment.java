/*
 * Serves as the home screen. It sets the title and registers this fragment as the click handler
 * for thirteen views. onClick matches the view id and starts the matching activity. The test entry
 * also passes extras, and the share entry opens a bottom dialog instead. That dialog lists four
 * share targets in a grid through MyAdapter and Item, and tapping any target, or cancel, only
 * closes it.
 */
package com.sylera.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylera.android.BijiActivity;
import com.sylera.android.ChongzhiActivity;
import com.sylera.android.CuotiListActivity;
import com.sylera.android.DaojishiActivity;
import com.sylera.android.PaihangActivity;
import com.sylera.android.R;
import com.sylera.android.ShoucangActivity2;
import com.sylera.android.TongjiActivity;
import com.sylera.android.WodeActivity;
import com.sylera.android.XiyiZongheActivity;
import com.sylera.android.YingyuActivity;
import com.sylera.android.ZhengzhiActivity;
import com.sylera.android.ZhentiListActivity;

public class ShouyeFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shouye_fragment, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery.id(R.id.title).text("考研西医综合研题库");
		// Each id registered here has a matching branch in onClick; an id added here without a
		// branch would do nothing beyond super.onClick.
		aQuery.id(R.id.wo).clicked(this);
		aQuery.id(R.id.biji).clicked(this);
		aQuery.id(R.id.xiyizonghe).clicked(this);
		aQuery.id(R.id.yingyu).clicked(this);
		aQuery.id(R.id.zhengzhi).clicked(this);
		aQuery.id(R.id.daojishi).clicked(this);
		aQuery.id(R.id.shoucang).clicked(this);
		aQuery.id(R.id.cuoti).clicked(this);
		aQuery.id(R.id.jindu).clicked(this);
		aQuery.id(R.id.paihang).clicked(this);
		aQuery.id(R.id.ceping).clicked(this);
		aQuery.id(R.id.chongzhi).clicked(this);
		aQuery.id(R.id.share).clicked(this);
	}
	@Override
	public void onClick(View v) {
		// The base handler runs first for every click, before the dispatch by id below.
		super.onClick(v);
		if (v.getId()==R.id.wo) {
			startActivity(new Intent(getActivity(),WodeActivity.class));
		}else if(v.getId()==R.id.biji){
			startActivity(new Intent(getActivity(),BijiActivity.class));
		}else if(v.getId()==R.id.xiyizonghe){
			startActivity(new Intent(getActivity(),XiyiZongheActivity.class));
		}else if(v.getId()==R.id.yingyu){
			startActivity(new Intent(getActivity(),YingyuActivity.class));
		}else if(v.getId()==R.id.zhengzhi){
			startActivity(new Intent(getActivity(),ZhengzhiActivity.class));
		}else if(v.getId()==R.id.daojishi){
			startActivity(new Intent(getActivity(),DaojishiActivity.class));
		}else if(v.getId()==R.id.shoucang){
			startActivity(new Intent(getActivity(),ShoucangActivity2.class));
		}else if(v.getId()==R.id.cuoti){
			startActivity(new Intent(getActivity(),CuotiListActivity.class));
		}else if(v.getId()==R.id.jindu){
			startActivity(new Intent(getActivity(),TongjiActivity.class));
		}else if(v.getId()==R.id.paihang){
			startActivity(new Intent(getActivity(),PaihangActivity.class));
		}else if(v.getId()==R.id.ceping){
			// The list screen gets both extras as strings: type "CEPING" and is_moni "0".
			Intent intent = new Intent();
			intent.putExtra("type", "CEPING");
			intent.putExtra("is_moni", "0");
			intent.setClass(getActivity(), ZhentiListActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.chongzhi){
			startActivity(new Intent(getActivity(),ChongzhiActivity.class));
		}else if(v.getId()==R.id.share){
			createShare();
		}
	}
	/**
	 * Builds the share sheet: a dialog pinned to the bottom of the screen, animated with
	 * my_dialog_style and stretched to the full screen width.
	 */
	private void createShare(){
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.share_layout);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.my_dialog_style);
		final GridView gv = (GridView) dialog.findViewById(R.id.list);
		MyAdapter adapter = new MyAdapter(getActivity());
		// Tapping any target only closes the dialog; the position is not used.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				dialog.dismiss();
			}
		});
		// The order of these add calls sets the order of the targets in the grid.
		adapter.add(new Item(R.drawable.share_sina_icon, "微博"));
		adapter.add(new Item(R.drawable.share_weixin_icon, "微信"));
		adapter.add(new Item(R.drawable.share_circle_icon, "朋友圈"));
		adapter.add(new Item(R.drawable.share_qq_icon, "QQ"));
		gv.setAdapter(adapter);
		dialog.findViewById(R.id.cancell).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		window.setAttributes(params);
		dialog.show();
	}
	/**
	 * Holds one grid entry: the drawable resource for the icon and the label beneath it.
	 */
	private class Item{
		private int resid;
		private String name;
		
		Item(int resid,String name) {
			this.resid = resid;
			this.name = name;
		}
	}
	/**
	 * Passes 0 as the layout resource because getView inflates share_item_layout itself. That
	 * layout must contain views with the ids android.R.id.text1 and android.R.id.icon.
	 */
	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context,0);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and only its text and icon are reset below.
			if(convertView==null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.share_item_layout,parent,false);
			}
			TextView it = (TextView) convertView.findViewById(android.R.id.text1);
			Item item = getItem(position);
			it.setText(item.name);
			ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
			icon.setImageResource(item.resid);
			return convertView;
		}
	}
	
}
