/*
 * Shows a paged, searchable list of school names loaded through DataListener, and returns the
 * tapped name to the caller as the result extra "school_name". The first request is sent when the
 * window first gains focus. Typing a search term, refreshing or reaching the list end each sets
 * page, is_refresh and TAG, then calls getSchools. Its callback reads TAG to close the matching
 * indicator and reads is_refresh to decide whether to clear the rows before appending. Load-more
 * is switched on only after a response shows that more rows remain.
 */
package com.sylera.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.sylera.android.util.DataListener;
import com.sylera.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolActivity extends BaseActivity implements
		MyCustomListView.OnRefreshListener, MyCustomListView.OnLoadMoreListener,
		AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * Values for TAG; TAG stays -1 for the initial load and the network-error retry, which have no
	 * indicator to close.
	 */
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	private MyCustomListView list;
	private MyAdapter adapter;
	private EditText search;
	private TextView empty;
	/**
	 * One-based page sent with every request: onLoadMore raises it, and refresh, search and retry
	 * reset it to 1.
	 */
	private int page = 1;// 默认页
	/**
	 * Set when the next successful response must replace the shown rows instead of adding to them;
	 * cleared once the adapter has been emptied.
	 */
	private boolean is_refresh;
	private View net_disabled;
	private int TAG = -1;
	/**
	 * Sent with every request; it keeps the last non-empty search text, because afterTextChanged
	 * ignores empty input.
	 */
	private String kw="";// 搜索关键字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_layout);
		aQuery.id(R.id.title).text("选择院校");
		aQuery.id(R.id.left).visible().clicked(this);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = (TextView) findViewById(R.id.empty);
		adapter = new MyAdapter(this);
		search = aQuery.id(R.id.search).getEditText();
		search.addTextChangedListener(this);
		list = (MyCustomListView) findViewById(android.R.id.list);
		list.setCanRefresh(false);
		list.setFooterDividerEnabled(true);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first comes from BaseActivity, so the first page loads only once, on the first focus
		// gain.
		if (hasFocus && is_first) {
			is_first = false;
			getSchools();
		}
	}

	private void getSchools() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getSchools");
		params.put("page", String.valueOf(page));
		params.put("kw", kw);
		// The show_loading key is added only for refresh and load-more requests; the initial load
		// and the retry omit it.
		if (TAG == REFRESH || TAG == LOAD_MORE) {
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							// The indicator is closed before parsing, so a parse exception caught
							// below cannot leave it spinning.
							if (TAG == REFRESH) {
								list.onRefreshComplete();
							} else if (TAG == LOAD_MORE) {
								list.onLoadMoreComplete();
							}
							if (json != null) {
								net_disabled.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								if (json instanceof JSONObject) {
									// Clearing waits for a successful object response, so a failed
									// refresh keeps the old rows on screen.
									if (is_refresh) {
										adapter.clear();
										is_refresh = false;
									}
									JSONObject jo = (JSONObject) json;
									int page_count = jo.getInt("page_count");
									int pagesize = jo.getInt("pagesize");
									JSONArray arr = new JSONArray();
									// The server may send "list" as an empty string instead of an
									// array; arr then stays empty.
									if (!TextUtils.isEmpty(jo.getString("list"))) {
										arr = jo.getJSONArray("list");
									}
									int length = arr.length();
									if (length == 0) {
										list.setEmptyView(empty);
									}
									// Example with pagesize 20 and page_count 3: on page 2 with 20
									// rows, 40 >= 40 + 20 is false, so load-more stays on; on page
									// 3 with 5 rows, 60 >= 40 + 5 is true, so load-more is turned
									// off.
									if (page * pagesize >= (page_count - 1)
											* pagesize + length) {
										list.setAutoLoadMore(false);
										list.setCanLoadMore(false);
									} else {
										list.setCanLoadMore(true);
										list.setAutoLoadMore(true);
										list.setOnLoadListener(SchoolActivity.this);
									}
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										Item item = new Item();
										item.school_name = obj
												.getString("school_name");
										adapter.add(item);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						// A failed load-more closes its indicator and asks for the same page next time.
						if (TAG == LOAD_MORE) {
							list.onLoadMoreComplete();
							page--;
						}
						// Status -1 swaps the list for the net_disabled view, and tapping that
						// view restarts from page 1.
						if (status == -1) {
							list.setVisibility(View.GONE);
							net_disabled.setVisibility(View.VISIBLE);
							net_disabled
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The retry sets is_refresh so that a successful
											// response replaces any rows, and sets TAG to -1 so
											// that no indicator is closed.
											page = 1;
											is_refresh = true;
											TAG = -1;
											getSchools();
										}
									});
						}
					}
				});

	}

	/**
	 * The resource id passed is 0, so rows come only from this getView, which inflates
	 * school_list_item and fills R.id.item through aQuery.recycle.
	 */
	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.school_list_item, null);
			}
			aQuery.recycle(convertView).id(R.id.item)
					.text(getItem(position).school_name);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		data.putExtra("school_name", adapter.getItem(position).school_name);
		setResult(RESULT_OK, data);
		finish();
	}

	private class Item {
		private String school_name;
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; OnFail lowers it again when the request fails.
		page++;
		TAG = LOAD_MORE;
		getSchools();
	}

	@Override
	public void onRefresh() {
		page = 1;
		is_refresh = true;
		TAG = REFRESH;
		getSchools();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty box sends no request, so clearing the search leaves the current rows and kw
		// unchanged; each non-empty edit reloads from page 1.
		if(s.length()>0){
			kw = s.toString();
			TAG = REFRESH;
			page=1;
			is_refresh = true;
			getSchools();
		}
	}
}
