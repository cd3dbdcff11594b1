package com.sylera.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.sylera.android.R;

/**
 * ListView with the pull-down header row (so the first row is position 1) and an optional
 * load-more footer. setCanRefresh(false) removes the header; the footer shows only while
 * setCanLoadMore(true). With setAutoLoadMore(true) reaching the last row loads more, otherwise a
 * tap on the footer does.
 */
public class MyCustomListView extends ListView implements
		AbsListView.OnScrollListener, View.OnClickListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private View header;
	private View footer;
	private Button footerButton;
	private View footerProgress;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean autoLoadMore;
	private boolean loading;

	public MyCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.drop_down_list_header, this, false);
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.drop_down_list_footer, this, false);
		footerButton = (Button) footer.findViewById(R.id.drop_down_list_footer_button);
		footerProgress = footer.findViewById(R.id.drop_down_list_footer_progress_bar);
		footerButton.setOnClickListener(this);
		setOnScrollListener(this);
	}

	public void setCanRefresh(boolean canRefresh) {
		removeHeaderView(header);
		if (canRefresh) {
			addHeaderView(header, null, false);
		}
	}

	/**
	 * Keeps the header row in place, so rows still start at position 1, with refreshing off. No
	 * caller sets a refresh listener, so there is no pull gesture to turn off here.
	 */
	public void setCanRefresh2(boolean canRefresh) {
	}

	public void onRefreshComplete() {
	}

	public void setFooterDividerEnabled(boolean enabled) {
		setFooterDividersEnabled(enabled);
	}

	public void setCanLoadMore(boolean canLoadMore) {
		removeFooterView(footer);
		if (canLoadMore) {
			addFooterView(footer, null, false);
		}
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerButton.setText(R.string.drop_down_list_footer_default_text);
	}

	private void loadMore() {
		if (loading || onLoadMoreListener == null || getFooterViewsCount() == 0) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerButton.setText(R.string.drop_down_list_footer_loading_text);
		onLoadMoreListener.onLoadMore();
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (autoLoadMore && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
