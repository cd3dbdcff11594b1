/*
 * Shows one question taken from the hosting FChongzuoActivity and lets the user keep a note on it.
 * onViewCreated looks up the views, works out the padding in pixels, then calls setData once.
 * setData fills in the title, the difficulty rating, the analysis, the correct answer and the
 * note. It also adds one button per option to the content layout, marked against the correct
 * answer and the user's own answer. The edit and delete buttons open dialogs that change timu's
 * note and write it back through the application's FinalDb.
 */
package com.sylera.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.sylera.android.FChongzuoActivity;
import com.sylera.android.R;
import com.sylera.android.TikuApplication;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.Util;

import java.util.Arrays;
import java.util.List;

public class FXiebijiFragment extends BaseFragment {
	private TextView daan;
	private TextView fenxi;
	private TextView fx;
	private TextView biji;
	private LinearLayout content;
	/**
	 * Padding in pixels, converted from dp once in onViewCreated. Every option button uses them,
	 * and right is also used as the gap between a button's icon and its text.
	 */
	private int left,right,top,bottom;
	private Timu timu;
	private TextView title;
	private RatingBar rb;
	private InputMethodManager imm;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.biji_fragment, container,false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fenxi = aQuery.id(R.id.fenxi).getTextView();
		fx = aQuery.id(R.id.fx).getTextView();
		daan = aQuery.id(R.id.daan).getTextView();
		content = (LinearLayout) view.findViewById(R.id.content);
		// Used by the note dialog to show the keyboard when it opens and to hide it on save or
		// cancel.
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		title = aQuery.id(R.id.title).getTextView();
		biji = aQuery.id(R.id.biji).getTextView();
		rb = (RatingBar) view.findViewById(R.id.rb);
		aQuery.id(R.id.edit).clicked(this);
		aQuery.id(R.id.delete).clicked(this);
		left = Util.dp2px(getActivity(), 20);
		right = Util.dp2px(getActivity(), 10);
		top = Util.dp2px(getActivity(), 10);
		bottom = Util.dp2px(getActivity(), 10);
		
		// Must run after the lookups and padding above, because setData fills those views and the
		// option builders read the padding fields.
		setData();
	}
	/**
	 * Opens the note editor filled with the note shown in biji. The cursor is placed at the end,
	 * and the counter starts at the current length, for example "12/255".
	 */
	private void createAlert(){
		final Dialog dialog = new Dialog(getActivity(),R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_layout);
		final EditText msg = (EditText) dialog.findViewById(R.id.msg);
		final TextView index = (TextView) dialog.findViewById(R.id.index);
		msg.setText(biji.getText());
		index.setText(biji.getText().length()+"/255");
		Selection.setSelection(msg.getText(), msg.getText().length());
		// Only afterTextChanged does anything: it refreshes the counter after each edit.
		msg.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				index.setText(s.length()+"/255");
			}
		});
		dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only note is refused with a toast and the dialog stays
				// open. Otherwise the untrimmed text is saved.
				if(TextUtils.isEmpty(msg.getText().toString().trim())){
					Util.ShowToast(getActivity(), "请输入笔记内容");
				}else{
					imm.hideSoftInputFromWindow(msg.getWindowToken(), 0);
					dialog.dismiss();
					// The note and its timestamp are set on timu before update, so the stored row
					// gets both new values.
					timu.setBiji(msg.getText().toString());
					timu.setBiji_time(System.currentTimeMillis());
					biji.setText(msg.getText().toString());
					TikuApplication.getInstance().getFinalDb().update(timu);
				}
			}
		});
		dialog.findViewById(R.id.cancell).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(msg.getWindowToken(), 0);
				dialog.dismiss();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog is as wide as the screen minus 20dp on each side.
		params.width = dm.widthPixels - Util.dp2px(getActivity(), 20)*2;
		window.setAttributes(params);
		dialog.show();
		// The keyboard is requested after show(), so the edit field is already attached to a
		// window.
		imm.showSoftInput(msg, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.edit){
			createAlert();
		}else if(v.getId()==R.id.delete){
			// Delete asks for confirmation only when the displayed note is not blank; otherwise it
			// shows a toast saying there is no note.
			if(TextUtils.isEmpty(biji.getText().toString().trim())){
				Util.ShowToast(getActivity(), "你还没有添加这道题的笔记！");
			}else{
				createAlertDelete();
			}
		}
	}
	/**
	 * On confirm, the note is replaced with an empty string and saved, and the label is cleared.
	 * The negative button has no listener, so it only closes the dialog.
	 */
	private void createAlertDelete(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("确定删除这道题的笔记内容？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				timu.setBiji("");
				TikuApplication.getInstance().getFinalDb().update(timu);
				Util.ShowToast(getActivity(), "删除成功！");
				biji.setText("");
				biji.requestLayout();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	private void setData(){
		 // The cast requires the host activity to be an FChongzuoActivity; the question is read
		 // from its timus field.
		 timu = ((FChongzuoActivity)getActivity()).timus;
		try {
			String t_type = "";
			// Type 0 is single choice and 1 is multiple choice. Any other value gets no prefix and
			// no option buttons.
			if (timu.getT_type() == 0) {
				t_type = "【单选题】\n";
			}else if(timu.getT_type() == 1){
				t_type = "【多选题】\n";
			}
			// When is_favour is 0, the activity's favourite button shows "收藏" with the plain icon;
			// any other value shows "已收藏" with the filled icon.
			FChongzuoActivity.getShoucang().setText(timu.getIs_favour() == 0 ? "收藏" : "已收藏");
			FChongzuoActivity.getShoucang().setCompoundDrawablesWithIntrinsicBounds(0, timu.getIs_favour() == 0 ? R.drawable.shoucang : R.drawable.shoucang_f, 0, 0);
			title.setText(t_type+timu.getTitle());
			rb.setRating((float) timu.getNandu());
			// With no analysis, both fenxi and fx are hidden rather than left empty.
			if(TextUtils.isEmpty(timu.getFenxi())){
				fenxi.setVisibility(View.GONE);
				fx.setVisibility(View.GONE);
			}else{
				fenxi.setText(getString(timu.getFenxi()));
			}
			daan.setText(getAnswer());
			String my_answer = timu.getMy_answer();
			biji.setText(timu.getBiji());
			// Options are separated by "|", which split() treats as regex, so it is escaped. For
			// example, "A. x|B. y|C. z" gives three options.
			String[] selectors = timu.getSelectors().split("\\|");
			String answer = timu.getAnswer();
			int length = selectors.length;
			if(timu.getT_type()==0){
				for(int i=0;i<length;i++){
					createSelectors(selectors[i], i,length,answer,my_answer);
				}
			}else if(timu.getT_type()==1){
				// my_answers stays null when the user gave no answer, so no option is marked as
				// picked.
				List<String> my_answers = null;
				if(!TextUtils.isEmpty(my_answer)){
					my_answers = Arrays.asList(my_answer.split("\\|"));
				}
				List<String> answers = Arrays.asList(answer.split("\\|"));
				for(int i=0;i<length;i++){
					createMultiSelectors(selectors[i], i, length, answers, my_answers);
				}
			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}
	/**
	 * Takes the first character of each "|"-separated answer, upper-cased. For example, "b. y|d.
	 * w" gives "正确答案：BD".
	 */
	private String getAnswer(){
		StringBuffer sb = new StringBuffer();
		String[] answer = timu.getAnswer().split("\\|");
		sb.append("正确答案：");
		for(int i=0;i<answer.length;i++){
			sb.append(answer[i].substring(0, 1).toUpperCase());
		}
		return sb.toString();
	}
	/**
	 * Every option starts unmarked. A correct option gets the tick, with green text only if the
	 * user also picked it. An option the user picked that is not in answers gets the cross and red
	 * text.
	 */
	private void createMultiSelectors(String text,int index,int length,List<String> answers,List<String> my_answers){
		Button button = new Button(getActivity());
		button.setPadding(left, top, right, bottom);
		button.setBackgroundResource(R.drawable.list_back);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setTextColor(0xff666666);
		button.setCompoundDrawablePadding(right);
		button.setText(text);
		content.addView(button);
		button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0, 0, 0);
		if(answers.contains(text)){
			if(my_answers!=null&&my_answers.contains(text)){
				button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
				button.setTextColor(0xff04d317);
			}else{
				button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
			}
		}else{
			if(my_answers!=null&&my_answers.contains(text)){
				button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dacuo, 0, 0, 0);
				button.setTextColor(0xffe84848);
			}
		}
		// A 1px divider, inset 50dp on the left, follows every option except the last. With 4
		// options, dividers follow indexes 0, 1 and 2.
		if(index<length-1){
			TextView line = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
			line.setBackgroundColor(0xffdddddd);
			params.setMargins(Util.dp2px(getActivity(), 50), 0, 0, 0);
			line.setLayoutParams(params);
			content.addView(line);
		}
	}
	/**
	 * The option equal to answer gets the tick and green text. If the user's answer differs from
	 * it, the option equal to the user's answer gets the cross and red text. A null my_answer
	 * matches no option, so nothing turns red.
	 */
	private void createSelectors(String text,int index,int length,String answer,String my_answer){
		Button button = new Button(getActivity());
		button.setPadding(left, top, right, bottom);
		button.setBackgroundResource(R.drawable.list_back);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setTextColor(0xff666666);
		button.setCompoundDrawablePadding(right);
		button.setText(text);
		if(text.equals(answer)){
			button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
			button.setTextColor(0xff04d317);
		}else{
			button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0, 0, 0);
		}
		if(!answer.equals(my_answer)){
			if(text.equals(my_answer)){
				button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dacuo, 0, 0, 0);
				button.setTextColor(0xffe84848);
			}
		}
		content.addView(button);
		if(index<length-1){
			TextView line = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
			line.setBackgroundColor(0xffdddddd);
			params.setMargins(Util.dp2px(getActivity(), 50), 0, 0, 0);
			line.setLayoutParams(params);
			content.addView(line);
		}
	}
	private SpannableStringBuilder getString(String text){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text);
		if(!TextUtils.isEmpty(text)){
			// Highlight the first two characters (the label)
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff666666);
			// EXCLUSIVE_INCLUSIVE lets text inserted at the span's end inherit the style, while
			// text inserted at its start does not.
			builder.setSpan(colorSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
			builder.setSpan(sizeSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return builder;
	}
}
