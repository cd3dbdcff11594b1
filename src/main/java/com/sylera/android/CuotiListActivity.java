/*
 * Lists three subjects with the count of is_cuoti=1 rows for each, coloured by getString. A tap on
 * a subject with a count above zero opens ChongzuoActivity with that subject's type, title and
 * count as total. When that screen returns a result intent, the counts are queried again and a new
 * adapter replaces the old one.
 */
package com.sylera.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.sylera.android.widget.MyCustomListView;

public class CuotiListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private MyCustomListView list;
	
    private MyAdapter adapter;
    /**
     * resids, names and kemus run in parallel: index i in each is the same subject, and kemus[i]
     * is the type value used in the queries.
     */
    private int[]resids={R.drawable.cuotichongzuo_xiyi,R.drawable.cuotichongcuo_yingyu,R.drawable.cuotichongzuo_zhengzhi};
    private String[]names={"西医综合","英语","政治"};
    private String[] kemus={"XIYI","YINGYU","ZHENGZHI"};
   
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiyizonghe_layout);
        aQuery.id(R.id.title).text("错题重做");
        aQuery.id(R.id.left).visible().clicked(this);
        list=(MyCustomListView) findViewById(android.R.id.list);
        // Pull-to-refresh and load-more are turned off; the list is a fixed three rows.
        list.setCanRefresh2(false);
        list.setCanLoadMore(false);
        list.setFooterDividerEnabled(true);
        adapter=new MyAdapter(CuotiListActivity.this);
        for(int i=0;i<resids.length;i++){
        	Item item=new Item();
        	item.name=names[i];
        	item.resid=resids[i];
        	// Counts rows of this subject's type with is_cuoti=1; the same query is repeated in
        	// onActivityResult.
        	item.num=TikuApplication.getInstance().getFinalDb().findDbModelBySQL("select count(_id) as nums from timu where type='"+kemus[i]+"' and is_cuoti=1").getInt("nums");
        	adapter.add(item);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        
    }
	private class Item{
		private int resid;
		private int num;
		private String name;
	}
	 private class MyAdapter extends ArrayAdapter<Item>{

			public MyAdapter(Context context) {
				super(context,0);
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView=getLayoutInflater().inflate(R.layout.zonghe_item2, null);
				}
				AQuery aq=aQuery.recycle(convertView);
				aq.id(R.id.title).text(getItem(position).name);
				aq.id(R.id.img).image(getItem(position).resid);
				aq.id(R.id.item).text(getString(String.valueOf(getItem(position).num)));
				return convertView;
			}
		}
	 /**
	  * Colours only the number; after the five-character prefix, num "12" takes characters 5 to 7.
	  */
	 private SpannableStringBuilder  getString(String num){
			SpannableStringBuilder builder=new SpannableStringBuilder();
			builder.append("错题数量：");
			builder.append(num);
			ForegroundColorSpan colorSpan=new ForegroundColorSpan(0xFF2293E1);
			builder.setSpan(colorSpan, builder.length()-num.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.append("道");
			return builder;
		}
	 @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		   // List position p maps to adapter item p-1, so position 1 is the first subject; a
		   // subject with no rows opens nothing.
		   if(adapter.getItem(position-1).num>0){
			   Intent intent=new Intent();
			   intent.putExtra("num", "(总错题数："+adapter.getItem(position-1).num+"道题)");
			   intent.putExtra("type", kemus[position-1]);
			   intent.putExtra("title",names[position-1]);
			   // The int count is read by ChongzuoActivity as total, which caps its next button.
			   intent.putExtra("total", adapter.getItem(position-1).num);
			   intent.setClass(this, ChongzuoActivity.class);
			   startActivityForResult(intent, 1);
		   }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The counts are refreshed only when a result intent comes back; requestCode and
		// resultCode are not checked.
		if(data!=null){
			adapter=new MyAdapter(CuotiListActivity.this);
			 for(int i=0;i<resids.length;i++){
		        	Item item=new Item();
		        	item.name=names[i];
		        	item.resid=resids[i];
		        	item.num=TikuApplication.getInstance().getFinalDb().findDbModelBySQL("select count(_id) as nums from timu where type='"+kemus[i]+"' and is_cuoti=1").getInt("nums");
		        	adapter.add(item);
		        }
			 list.setAdapter(adapter);
		}
		
	}
	
}
