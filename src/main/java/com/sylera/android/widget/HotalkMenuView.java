/*
 * Wraps the syoker_pop layout in a PopupWindow whose ListView is fed by an ArrayAdapter of Items.
 * add appends a row, show drops the window under the anchor given at construction, and close
 * dismisses it. Callers learn which row was tapped through the public listview, reading the
 * Integer key back from the row view's tag.
 */
package com.sylera.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.sylera.android.R;
import com.sylera.android.util.Util;

/**
 * Pop-up menu shown under its anchor. Each row's view tag is the key given to add().
 */
public class HotalkMenuView {
	public ListView listview;
	private PopupWindow popup;
	private View anchor;
	private MyAdapter adapter;

	public HotalkMenuView(Activity activity, View anchor) {
		this.anchor = anchor;
		View view = activity.getLayoutInflater().inflate(R.layout.syoker_pop, null);
		listview = (ListView) view.findViewById(R.id.hotalk_menu_listview);
		adapter = new MyAdapter(activity);
		listview.setAdapter(adapter);
		// Width is fixed at 140dp in pixels and height wraps the rows; focusable true lets the
		// window take touches and the back key.
		popup = new PopupWindow(view, Util.dp2px(activity, 140),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The transparent background, together with outside touch, lets a touch outside the window
		// dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
	}

	public void add(int key, String title, int iconRes) {
		Item item = new Item();
		item.key = key;
		item.title = title;
		item.iconRes = iconRes;
		// ArrayAdapter notifies its list by default, so rows added after show appear at once.
		adapter.add(item);
	}

	public void show() {
		popup.showAsDropDown(anchor);
	}

	public void close() {
		popup.dismiss();
	}

	private class Item {
		private int key;
		private String title;
		private int iconRes;
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			// Resource id 0 is never inflated, because getView below builds each row itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.syoker_pop_item, null);
			}
			Item item = getItem(position);
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.iv).image(item.iconRes);
			aq.id(R.id.tv).text(item.title);
			// The tag is set on every call, not only on inflation, so a recycled row view carries
			// its new row's key, boxed as an Integer.
			convertView.setTag(item.key);
			return convertView;
		}
	}
}
