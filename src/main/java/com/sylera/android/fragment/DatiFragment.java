/*
 * Loads a question's title and selectors from the server and shows them as tappable buttons.
 * onViewCreated binds views, puts a fixed styled text in fenxi and calls getTimuDetails.
 * getTimuDetails sends the action name, token, the intent's id as bingli_id, and the current sort
 * and id through DataListener. Its success callback stores the returned sort and id, and a tap on
 * any option sends them back through getTimuDetails2 with p set to 1. That response becomes the
 * argument of a DatiSubFragment placed in R.id.main.
 */
package com.sylera.android.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.sylera.android.R;
import com.sylera.android.util.DataListener;
import com.sylera.android.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatiFragment extends BaseFragment {

    private LinearLayout content;
    private TextView title;
    private TextView fenxi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dati_fragment, container, false);
    }

    private int left;
    private int right;
    private int top;
    private int bottom;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fenxi = aQuery.id(R.id.fenxi).getTextView();
        content = (LinearLayout) view.findViewById(R.id.content);
        title = aQuery.id(R.id.title).getTextView();
        left = Util.dp2px(getActivity(), 20);
        right = Util.dp2px(getActivity(), 10);
        top = Util.dp2px(getActivity(), 10);
        bottom = Util.dp2px(getActivity(), 10);
        // getString styles the first two characters of this fixed text.
        fenxi.setText(getString("B.\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790\u8bd5\u9898\u5206\u6790"));
        getTimuDetails();
    }

    /**
     * Both start empty, so the first request sends blank values. Each successful load replaces
     * them with the server's values for the follow-up request.
     */
    private String sort = "";
    private String id = "";

    private void getTimuDetails() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("a", "getTimuDetails");
        // The token comes from saved settings and is an empty string when none is stored.
        map.put("token", setting.getString("token", ""));
        map.put("bingli_id", getActivity().getIntent().getStringExtra("id"));
        map.put("sort", sort);
        map.put("id", id);
        DataListener.getDataFromUrl(getActivity(), map, aQuery,
                new DataListener.OnDateRecieceListener() {

                    @Override
                    public void OnSuccess(Object json) {
                        try {
                            // The response must be a JSON object with title, sort, id and a
                            // selectors array. A missing key is caught and only logged, so the
                            // title can already be set while no buttons appear.
                            JSONObject js = (JSONObject) json;
                            title.setText(js.getString("title"));
                            sort = js.getString("sort");
                            id = js.getString("id");
                            JSONArray array = js.getJSONArray("selectors");
                            int length = array.length();
                            // Passing the length lets createSelectors skip the divider after the
                            // last option.
                            for (int i = 0; i < length; i++) {
                                String s = array.getString(i);
                                createSelectors(s, i, length);
                            }
                        } catch (Exception e) {
                            AQUtility.debug(e);
                        }
                    }

                    @Override
                    public void OnFail(int error) {

                    }
                });
    }
    
    private void getTimuDetails2() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("a", "getTimuDetails");
        map.put("token", setting.getString("token", ""));
        map.put("bingli_id", getActivity().getIntent().getStringExtra("id"));
        map.put("sort", sort);
        map.put("id", id);
        // p=1 is the only parameter that differs from getTimuDetails.
        map.put("p", "1");
        DataListener.getDataFromUrl(getActivity(), map, aQuery, new DataListener.OnDateRecieceListener() {
            
            @Override
            public void OnSuccess(Object json) {
                // The whole response goes to the new fragment as a string under the json key, and
                // replace swaps it into R.id.main.
                Bundle bundle = new Bundle();
                bundle.putString("json", json.toString());
                DatiSubFragment fragment = new DatiSubFragment();
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
            }
            
            @Override
            public void OnFail(int error) {
                
            }
        });
    }
    
    /**
     * Every option gets the same click handler, so any tap calls getTimuDetails2 without sending
     * which option was chosen. Dividers are added between options as in the other fragments.
     */
    private void createSelectors(String s,int position,int size){
        Button button = new Button(getActivity());
        button.setPadding(left, top, right, bottom);
        button.setBackgroundResource(R.drawable.list_back);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setTextColor(0xFF666666);
        button.setCompoundDrawablePadding(right);
        button.setText(s);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0, 0, 0);
        content.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                getTimuDetails2();
            }
        });
        if (position < size - 1) {
            TextView textView = new TextView(getActivity());
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 1);
            textView.setBackgroundColor(0xFFDDDDDD);
            layoutParams.setMargins(Util.dp2px(getActivity(), 50), 0, 0,0);
            textView.setLayoutParams(layoutParams);
            content.addView(textView);
        }
    }
    
    /**
     * Applies the grey colour and 1.2x size to characters 0 and 1 without an emptiness check; its
     * one caller passes the fixed text above.
     */
    private SpannableStringBuilder getString(String string){
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(string);
        ForegroundColorSpan span = new ForegroundColorSpan(0xFF666666);  
        spannable.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        RelativeSizeSpan span2 = new RelativeSizeSpan(1.2f);
        spannable.setSpan(span2, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

}
