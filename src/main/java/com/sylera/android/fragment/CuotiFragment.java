/*
 * Shows one question from the hosting ChongzuoActivity's timus field in review form, and lets the
 * user clear the stored wrong answers for a type. onViewCreated binds the views and converts
 * padding to pixels, then calls setData. setData fills the title, nandu rating, fenxi text and
 * answer line, and adds one option button per pipe-separated selector to the content layout, with
 * icons and colours that mark correct and wrongly chosen options. The clear button opens a confirm
 * dialog. Its positive action updates the timu table for the intent's type, sets RESULT_OK and
 * finishes the activity.
 */
package com.sylera.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.sylera.android.ChongzuoActivity;
import com.sylera.android.R;
import com.sylera.android.TikuApplication;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.Util;

import java.util.Arrays;
import java.util.List;

public class CuotiFragment extends BaseFragment {

    private LinearLayout content;
    private TextView title;
    private TextView daan;
    private RatingBar rb;
    private TextView fenxi;
    private TextView fx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cuoti_fragment, container, false);
    }

    /**
     * Button padding in pixels. The right value is also the gap between icon and text. All four
     * must be set before setData, because the option builders read them.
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
        aQuery.id(R.id.clear).clicked(this);
        // Shows the num string extra from the hosting activity's intent unchanged.
        aQuery.id(R.id.num).text(getActivity().getIntent().getStringExtra("num"));
        rb = (RatingBar) view.findViewById(R.id.rb);
        left = Util.dp2px(getActivity(), 20);
        right = Util.dp2px(getActivity(), 10);
        top = Util.dp2px(getActivity(), 10);
        bottom = Util.dp2px(getActivity(), 10);
        setData();
    }
    
    @Override
    public void onClick(View v) {
        // Only the clear button registered above is handled here. Other ids get nothing beyond the
        // superclass call.
        super.onClick(v);
        if(v.getId() == R.id.clear){
            createAlert();
        }
    }
    
    /**
     * The negative button has a null listener, so it only dismisses the dialog.
     */
    private void createAlert(){
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())  
                .setTitle("温馨提示")  
                .setMessage("确定清空错题库？")  
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    
                    @Override  
                    public void onClick(DialogInterface arg0, int arg1) {  
                        // escape quotes so the type cannot break out of the SQL literal
                        String type = getActivity().getIntent().getStringExtra("type");
                        if (type != null) {
                            type = type.replace("'", "''");
                        }
                        // The three columns are reset together, so each matching row drops out of
                        // the is_cuoti=1 set for this type.
                        TikuApplication.getInstance().getFinalDb().exeSqlInfo("update timu set is_cuoti=0,addtime=0,my_wrong_answer=NULL where is_cuoti=1 and type='"+type+"'");
                        // The caller gets RESULT_OK with an empty Intent, and the screen closes
                        // only after the update has run.
                        Intent data = new Intent();
                        getActivity().setResult(Activity.RESULT_OK,data);
                        getActivity().finish();
                    }  
                })  
                .setNegativeButton("取消",null)  
                .create();  
            alertDialog.show();  
    }
    
    /**
     * Set by setData from the host activity; getAnswer reads it, so it must be called after that
     * assignment.
     */
    private Timu timu;

    private void setData() {
        // The cast sits outside the try block. Any exception after it is caught and only logged,
        // which can leave the screen partly filled.
        timu = ((ChongzuoActivity) getActivity()).timus;
        try {
            String t_type = "";
            // t_type 0 and 1 each get a bracketed label and a newline before the title; any other
            // value gets no prefix.
            if (timu.getT_type() == 0) {
                t_type = "【单选题】\n";
            } else if (timu.getT_type() == 1) {
                t_type = "【多选题】\n";
            }
            title.setText(t_type + timu.getTitle());
            rb.setRating(timu.getNandu());
            // With no fenxi text, both fenxi and its companion view fx are hidden; otherwise
            // getString styles the text's first two characters.
            if(TextUtils.isEmpty(timu.getFenxi())){
                fenxi.setVisibility(View.GONE);
                fx.setVisibility(View.GONE);
            }else{
                fenxi.setText(getString(timu.getFenxi()));
            }
            daan.setText(getAnswer());

            // Options and answers are pipe-separated, so split needs the escaped regex. Example:
            // selectors "A.x|B.y|C.z" gives three buttons with dividers after the first two.
            String my_answer = timu.getMy_wrong_answer();
            String[] selectors = timu.getSelectors().split("\\|");
            String answer = timu.getAnswer();
            int length = selectors.length;
            // Single choice compares the whole answer and my_wrong_answer strings with each option
            // text.
            if (timu.getT_type() == 0) {
                for (int i = 0; i < length; i++) {
                    String s = selectors[i];
                    createSelectors(s, i, length,answer,my_answer);
                }
            } else if (timu.getT_type() == 1) {
                // Stays null when no wrong answer is stored, which createMultiSelectors reads as "mark
                // correct options only".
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
     * Appends the upper-cased first character of each answer piece after the label; answer
     * "a.x|c.z" yields AC.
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
     * Adds one multi-choice option and, unless it is the last, a divider. A correct option always
     * gets the tick icon, but green text only when the user also picked it or no wrong answer is
     * stored. A picked option outside answers gets the cross in red, and the rest keep the
     * unchosen icon in grey.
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
        // The divider is 1 pixel high with a 50dp left indent, so n options produce n-1 dividers.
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
     * Adds one single-choice option. The correct option gets a green tick, and a cross in red
     * replaces it only when my_answer differs from answer and equals this option. Example: answer
     * "B.y" and my_answer "C.z" give B a green tick, C a red cross and A the grey unchosen icon. A
     * null my_answer draws no cross.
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
     * Colours the first two characters grey and enlarges them 1.2 times. SPAN_EXCLUSIVE_INCLUSIVE
     * extends the style to text inserted at index 2. Empty input comes back unstyled.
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
