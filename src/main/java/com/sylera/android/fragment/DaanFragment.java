/*
 * Renders one question from the hosting DatiActivity's timus field with the correct answer and the
 * user's own answer marked. onViewCreated binds views and padding, then setData fills the title,
 * nandu rating, fenxi text and answer line. setData also sets DatiActivity's shared shoucang
 * control to the question's is_favour state. It then adds one button per pipe-separated selector
 * to the content layout, and separate single- and multi-choice builders compare each option text
 * with answer and my_answer to pick its icon and colour.
 */
package com.sylera.android.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.sylera.android.DatiActivity;
import com.sylera.android.R;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.Util;

import java.util.Arrays;
import java.util.List;

public class DaanFragment extends BaseFragment {

    private LinearLayout content;
    private TextView title;
    private TextView daan;
    private RatingBar rb;
    private TextView fenxi;
    private TextView fx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daan_fragment, container, false);
    }

    /**
     * Pixel padding for option buttons, computed once in onViewCreated; right also sets the
     * icon-to-text gap.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fenxi = aQuery.id(R.id.fenxi).getTextView();
        fx = aQuery.id(R.id.fx).getTextView();
        content = (LinearLayout) view.findViewById(R.id.content);
        title = aQuery.id(R.id.title).getTextView();
        daan = aQuery.id(R.id.daan).getTextView();
        rb = (RatingBar) view.findViewById(R.id.rb);
        left = Util.dp2px(getActivity(), 20);
        right = Util.dp2px(getActivity(), 10);
        top = Util.dp2px(getActivity(), 10);
        bottom = Util.dp2px(getActivity(), 10);
        // Runs last because it reads content, title and the padding fields assigned above.
        setData();
    }

    private Timu timu;

    private void setData() {
        // The host must be DatiActivity; the question is read straight from its timus field.
        timu = ((DatiActivity) getActivity()).timus;
        try {
            String t_type = "";
            if (timu.getT_type() == 0) {
                t_type = "【单选题】\n";
            } else if (timu.getT_type() == 1) {
                t_type = "【多选题】\n";
            }
            // The shoucang control is reached through a static getter on DatiActivity, so this
            // fragment changes a view outside its own layout. is_favour 0 shows the first text and
            // shoucang icon, and any other value shows the second text and shoucang_f, drawn as a
            // top drawable.
            DatiActivity.getShoucang().setText(timu.getIs_favour() == 0 ? "收藏" : "已收藏");
            DatiActivity.getShoucang().setCompoundDrawablesWithIntrinsicBounds(
                    0, timu.getIs_favour() == 0 ? R.drawable.shoucang : R.drawable.shoucang_f, 0, 0);
            title.setText(t_type + timu.getTitle());
            rb.setRating(timu.getNandu());
            if(TextUtils.isEmpty(timu.getFenxi())){
                fenxi.setVisibility(View.GONE);
                fx.setVisibility(View.GONE);
            }else{
                fenxi.setText(getString(timu.getFenxi()));
            }
            daan.setText(getAnswer());

            // Reads my_answer, the user's recorded choice, where CuotiFragment reads
            // my_wrong_answer.
            String my_answer = timu.getMy_answer();
            String[] selectors = timu.getSelectors().split("\\|");
            String answer = timu.getAnswer();
            int length = selectors.length;
            if (timu.getT_type() == 0) {
                for (int i = 0; i < length; i++) {
                    String s = selectors[i];
                    createSelectors(s, i, length,answer,my_answer);
                }
            } else if (timu.getT_type() == 1) {
                // Stays null when no answer is stored; createMultiSelectors then shows correct
                // options as green ticks and draws no crosses.
                List<String> my_answers = null;
                if(!TextUtils.isEmpty(my_answer)){
                    my_answers = Arrays.asList(my_answer.split("\\|"));
                }
                List<String> answers = Arrays.asList(answer.split("\\|"));
                for (int i = 0; i < length; i++) {
                    String s = selectors[i];
                    createMultiSelectors(s, i, length,answers,my_answers);
                }
            }
        } catch (Exception e) {
            AQUtility.debug(e);
        }
    }
    
    /**
     * Builds the label followed by the upper-cased first character of each answer piece; "b.y|d.w"
     * gives BD.
     */
    private String getAnswer(){
        StringBuffer sb = new StringBuffer();
        String[] answers = timu.getAnswer().split("\\|");
        sb.append("正确答案：");
        for(int i=0;i<answers.length;i++){
            sb.append(answers[i].substring(0, 1).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Picks the icon and colour for one multi-choice option. An option in answers gets the tick,
     * in green only when the user also picked it or gave no answer. A picked option outside
     * answers gets a red cross, and any other option keeps the unchosen icon and grey text.
     */
    private void createMultiSelectors(String text,int position,int length,List<String> answers,List<String> my_answers){
        Button button = new Button(getActivity());
        button.setPadding(left, top, right, bottom);
        button.setBackgroundResource(R.drawable.list_back);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setTextColor(0xFF666666);
        button.setCompoundDrawablePadding(right);
        button.setText(text);
        content.addView(button);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0, 0, 0);
        if(answers.contains(text)){
            if(my_answers!=null){
                if(my_answers.contains(text)){
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
                    button.setTextColor(0xFF04D317);
                }else{
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
                }
            }else{
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
                button.setTextColor(0xFF04D317);
            }
        }else{
            if(my_answers!=null&&my_answers.contains(text)){
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dacuo, 0, 0, 0);
                button.setTextColor(0xFFE84848);
            }
        }
        // Adds a 1-pixel separator indented 50dp after every option except the last.
        if (position < length - 1) {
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
     * Matching uses whole-string equality, so option text and answer must agree exactly, prefix
     * included. Picking a wrong option adds a red cross; picking the answer leaves only the green
     * tick.
     */
    private void createSelectors(String s,int position,int size,String answer,String my_answer){
        final Button button = new Button(getActivity());
        button.setPadding(left, top, right, bottom);
        button.setBackgroundResource(R.drawable.list_back);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setTextColor(0xFF666666);
        button.setCompoundDrawablePadding(right);
        button.setText(s);
        if(s.equals(answer)){
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
            button.setTextColor(0xFF04D317);
        }else{
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0, 0, 0);
        }
        if(!answer.equals(my_answer)&&s.equals(my_answer)){
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dacuo, 0, 0, 0);
            button.setTextColor(0xFFE84848);
        }
        content.addView(button);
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
     * Returns the text with characters 0 and 1 in grey at 1.2 times size; empty text is returned
     * without spans.
     */
    private SpannableStringBuilder getString(String string){
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(string);
        if(!TextUtils.isEmpty(string)){
            ForegroundColorSpan span = new ForegroundColorSpan(0xFF666666);  
            spannable.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            RelativeSizeSpan span2 = new RelativeSizeSpan(1.2f);
            spannable.setSpan(span2, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }
}
