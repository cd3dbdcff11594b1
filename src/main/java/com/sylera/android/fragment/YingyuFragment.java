/*
 * Lists the favourited questions of type YINGYU, newest favourite first, with each title above its
 * options and the correct options in blue. The rows are read once in onViewCreated and wrapped as
 * Item objects in the adapter. Each row is rendered by getView, which rebuilds the coloured option
 * text on every bind.
 */
package com.sylera.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sylera.android.R;
import com.sylera.android.TikuApplication;
import com.sylera.android.entity.Timu;
import com.sylera.android.widget.MyCustomListView;

import java.util.List;

import net.tsz.afinal.core.Arrays;

public class YingyuFragment extends BaseFragment {
	
	private MyCustomListView list;
    private MyAdapter adapter;
    private TextView empty;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_item_list_divider, container, false);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = (MyCustomListView) view.findViewById(android.R.id.list);
        list.setCanRefresh(false);
        list.setFooterDividerEnabled(true);
        empty = (TextView) view.findViewById(R.id.empty);
        adapter = new MyAdapter(getActivity());
        // The query keeps only favourited YINGYU rows, most recently favourited first.
        List<Timu> timus = TikuApplication.getInstance().getFinalDb()
                .findAllByWhere(Timu.class, "type='YINGYU' and is_favour=1", "fav_time desc");
        // Each row becomes an Item with just the fields the list row shows.
        for (Timu t : timus) {
        	Item item = new Item();
        	item.answer = t.getAnswer();
        	item.selectors = t.getSelectors();
        	item.title = t.getTitle();
        	adapter.add(item);
        }
        list.setAdapter(adapter);
        // The empty view is set only when nothing was found.
        if (adapter.getCount() == 0) {
        	list.setEmptyView(empty);
        }
    }
	
	/**
	 * Puts each option on its own line and colours those that appear in the answer; options
	 * "A|B|C|D" with answer "A|D" give four lines with the first and last in blue.
	 */
	private SpannableStringBuilder getAnswer(String answer, String selectors) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
        String[] selector = selectors.split("\\|");
        List<String> ans = Arrays.asList(answer.split("\\|"));
        for (int i = 0; i < selector.length; i++) {
        	builder.append(selector[i]);
        	if (ans.contains(selector[i])) {
        		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff2293e1);
            	// The range starts at the length before this option was appended, so only that
            	// option's text is coloured.
            	builder.setSpan(colorSpan, builder.length() - selector[i].length(), builder.length() , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        	}
        	// A newline goes between options but not after the last one; because the span end is
        	// exclusive, the newline stays uncoloured.
        	if (i < selector.length - 1) {
        		builder.append("\n");
        	}
        }
		return builder;
	}
	
	private class MyAdapter extends ArrayAdapter<Item> {

        public MyAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is passed in.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.biji_list_item, null);
            }
            // Makes the shared AQuery look up ids inside this row.
            AQuery aq = aQuery.recycle(convertView);
            Item item = getItem(position);
            aq.id(R.id.title).text(item.title);
            aq.id(R.id.answer).text(getAnswer(item.answer, item.selectors));
            return convertView;
        }

    }
	
	/**
	 * Holds title, answer and option text copied from one Timu row.
	 */
	private class Item {
		private String title , answer, selectors;
	}

}
