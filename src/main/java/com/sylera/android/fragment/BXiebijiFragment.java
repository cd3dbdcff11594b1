/*
 * Shows one question record taken from the hosting BChongzuoActivity. It displays the title with a
 * type prefix, the difficulty rating, the analysis, the correct answer letters and one row per
 * option marked against the stored answer, along with the record's biji text, which can be edited
 * or cleared. onViewCreated binds the views and converts padding to pixels, then calls setData,
 * which reads timu and builds the option rows into content. The edit dialog and the delete
 * confirmation both change that same timu object, persist it through the application's FinalDb
 * update and refresh the biji view so screen and database match.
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

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.sylera.android.BChongzuoActivity;
import com.sylera.android.R;
import com.sylera.android.TikuApplication;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.Util;

import java.util.Arrays;
import java.util.List;

public class BXiebijiFragment extends BaseFragment
 {
	private Timu timu;
	private TextView title;
	private TextView biji;
	private RatingBar rb;
	/**
	 * Padding in pixels for each option button, set once in onViewCreated; right is also reused as
	 * the gap between a button's icon and its text.
	 */
	private int left;
	private int top;
	private int right;
	private int bottom;
	private LinearLayout content;
	private InputMethodManager imm;
	private TextView fenxi;
	private TextView daan;
	private TextView fx;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.biji_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fenxi=aQuery.id(R.id.fenxi).getTextView();
		fx=aQuery.id(R.id.fx).getTextView();
		daan=aQuery.id(R.id.daan).getTextView();
		content=(LinearLayout) view.findViewById(R.id.content);
		imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		title=aQuery.id(R.id.title).getTextView();
		biji=aQuery.id(R.id.biji).getTextView();
		rb=(RatingBar) view.findViewById(R.id.rb);
		aQuery.id(R.id.edit).clicked(this);
		aQuery.id(R.id.delete).clicked(this);
		// These must be computed before setData runs, because the row builders read them; each is
		// a dp value converted for the current screen density.
		left=Util.dp2px(getActivity(), 20);
		right=Util.dp2px(getActivity(), 10);
		top=Util.dp2px(getActivity(), 10);
		bottom=Util.dp2px(getActivity(), 10);
		setData();
	}

	/**
	 * Builds a custom dialog prefilled with the current biji text; the counter shows the length
	 * over 255, and this code only updates the counter text, it does not cut input.
	 */
	private void createAlert() {
		final Dialog dialog=new Dialog(getActivity(),R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_layout);
		final EditText msg=(EditText) dialog.findViewById(R.id.msg);
		final TextView index=(TextView) dialog.findViewById(R.id.index);
		msg.setText(biji.getText());
		index.setText(biji.getText().length()+"/255");
		// Places the cursor after the prefilled text so typing continues at the end.
		Selection.setSelection(msg.getText(),msg.getText().length());
		msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				index.setText(s.length()+"/255");
			}
		});
		dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input is rejected, but the text saved below is the untrimmed
				// input.
				if(TextUtils.isEmpty(msg.getText().toString().trim())){
					Util.ShowToast(getActivity(), "请输入笔记内容");
					return;
				}

				// The keyboard is hidden before dismiss, while msg is still attached to the dialog
				// window whose token is passed.
				imm.hideSoftInputFromWindow(msg.getWindowToken(),0);
				dialog.dismiss();
				timu.setBiji(msg.getText().toString());
				// Epoch milliseconds; the list screen orders records by this column.
				timu.setBiji_time(System.currentTimeMillis());
				biji.setText(msg.getText().toString());
				TikuApplication.getInstance().getFinalDb().update(timu);
			}
		});

		dialog.findViewById(R.id.cancell).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(msg.getWindowToken(),0);
				dialog.dismiss();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params=window.getAttributes();
		// Dialog width is the screen width minus 20dp on each side, e.g. 1080px at density 3 gives
		// 1080 - 2*60 = 960px.
		params.width=dm.widthPixels-Util.dp2px(getActivity(), 20)*2;
		window.setAttributes(params);
		dialog.show();
		// Both calls run after show so the keyboard opens for the dialog's EditText without a tap.
		imm.showSoftInput(msg,InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Edit always opens the dialog; delete asks for confirmation only when the displayed biji
		// text is not blank, otherwise it just shows a toast.
		if(v.getId()==R.id.edit){
			createAlert();
		}else if(v.getId()==R.id.delete){
			if(TextUtils.isEmpty(biji.getText().toString().trim())){
				Util.ShowToast(getActivity(), "你还没有添加这道题的笔记！");
			}else{
				createAlertDelete();
			}
		}
	}

	private void createAlertDelete() {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("确定删除这道题的笔记内容？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores an empty string, not null, and leaves biji_time unchanged, then persists
				// the whole timu.
				timu.setBiji("");
				TikuApplication.getInstance().getFinalDb().update(timu);
				Util.ShowToast(getActivity(), "删除成功！");
				biji.setText("");
				biji.requestLayout();
			}
		});

		builder.setNegativeButton("取消", null);
		AlertDialog dialog=builder.create();
		dialog.show();
	}

	private void setData() {
		// All later steps use this object; any exception below is only logged, so a malformed
		// record can leave the screen partly filled.
		timu=((BChongzuoActivity)getActivity()).timus;
		try {
			String t_type="";
			// Only types 0 and 1 get a prefix; any other type also gets no option rows further
			// down.
			if(timu.getT_type()==0){
				t_type="【单选题】\n";
			}else if(timu.getT_type()==1){
				t_type="【多选题】\n";
			}
			// Updates the activity's shared shoucang view, using is_favour == 0 to choose both its
			// text and its top icon.
			BChongzuoActivity.getShoucang().setText(timu.getIs_favour()==0?"收藏":"已收藏");
			BChongzuoActivity.getShoucang().setCompoundDrawablesWithIntrinsicBounds(0,timu.getIs_favour()==0?R.drawable.shoucang:R.drawable.shoucang_f, 0, 0);
			title.setText(t_type+timu.getTitle());
			rb.setRating((float)timu.getNandu());
			// With no analysis text, both the label and the body view are hidden.
			if(TextUtils.isEmpty(timu.getFenxi())){
				fenxi.setVisibility(View.GONE);
				fx.setVisibility(View.GONE);
			}else{
				fenxi.setText(getString(timu.getFenxi()));
			}
			daan.setText(getAnswer());
			String my_answer=timu.getMy_answer();
			biji.setText(timu.getBiji());
			// Options are separated by "|", e.g. "A.x|B.y|C.z" yields three rows; answers and
			// my_answer use the same separator and are compared by full option text.
			String[] selectors=timu.getSelectors().split("\\|");
			String answer=timu.getAnswer();
			int length=selectors.length;
			if (timu.getT_type() == 0) {
				for(int i=0;i<length;i++){
					createSelectors(selectors[i], i,length, answer,my_answer);
				}
			} else if(timu.getT_type()==1){
				// Stays null when nothing was answered; createMultiSelectors checks for null
				// before using it.
				List<String> my_answers=null;
				if(!TextUtils.isEmpty(my_answer)){
					my_answers=Arrays.asList(my_answer.split("\\|"));
				}
				List<String> answers=Arrays.asList(answer.split("\\|"));
				for(int i=0;i<length;i++){
					createMultiSelectors(selectors[i],i,length,answers,my_answers);
				}
			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}
	/**
	 * Takes the first character of each "|"-separated answer, upper-cased, e.g. "a.foo|c.bar"
	 * gives the prefix followed by "AC"; an empty segment throws, which the catch in setData
	 * absorbs.
	 */
	private String getAnswer() {
		StringBuffer sb=new StringBuffer();
		String[] answer=timu.getAnswer().split("\\|");
		sb.append("正确答案：");
		for(int i=0;i<answer.length;i++){
			sb.append(answer[i].substring(0, 1).toUpperCase());
		}
		return sb.toString();
	}
	/**
	 * Icon and colour rules: correct and chosen gives the check icon with green text; correct but
	 * not chosen gives the check icon with grey text; chosen but wrong gives the cross icon with
	 * red text; anything else keeps the unselected icon.
	 */
	private void createMultiSelectors(String text,int index,int length,List<String> answers,List<String> my_answers) {
		Button button=new Button(getActivity());
		button.setPadding(left, top, right, bottom);
		button.setBackgroundResource(R.drawable.list_back);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setTextColor(0xff666666);
		button.setCompoundDrawablePadding(right);
		button.setText(text);
		content.addView(button);
		button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan,0, 0, 0);
		if(answers.contains(text)){
			if(my_answers!=null&&my_answers.contains(text)){
				button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
				button.setTextColor(0xff04d317);
			}else{
				button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
			}
		}else if(my_answers!=null&&my_answers.contains(text)){
			button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dacuo, 0, 0, 0);
			button.setTextColor(0xffe84848);
		}
		// A 1px grey divider, inset 50dp from the left, follows every row except the last.
		if(index<length-1){
			TextView line=new TextView(getActivity());
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
			line.setBackgroundColor(0xffdddddd);
			params.setMargins(Util.dp2px(getActivity(), 50), 0, 0, 0);
			line.setLayoutParams(params);
			content.addView(line);
		}
	}
	/**
	 * The correct option gets the check icon and green text; the cross-and-red rule below then
	 * overrides only the option the user picked when it differs from the answer, and a null
	 * my_answer never matches.
	 */
	private void createSelectors(String text,int index,int length,String answer,String my_answer) {
		Button button=new Button(getActivity());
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
			button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan,0, 0, 0);
		}
		if(!answer.equals(my_answer)&&text.equals(my_answer)){
			button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dacuo, 0, 0, 0);
			button.setTextColor(0xffe84848);
		}
		content.addView(button);
		if(index<length-1){
			TextView line=new TextView(getActivity());
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
			line.setBackgroundColor(0xffdddddd);
			params.setMargins(Util.dp2px(getActivity(), 50), 0, 0, 0);
			line.setLayoutParams(params);
			content.addView(line);
		}
	}
	// Highlights the first two characters of the analysis text
	private SpannableStringBuilder getString(String text) {
		SpannableStringBuilder builder=new SpannableStringBuilder();
		builder.append(text);
		// Spans cover indexes 0 to 2, so a one-character text throws here; within setData that
		// exception is caught and logged.
		if(!TextUtils.isEmpty(text)){
			ForegroundColorSpan colorSpan=new ForegroundColorSpan(0xff666666);
			builder.setSpan(colorSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			RelativeSizeSpan sizeSpan=new RelativeSizeSpan(1.2f);
			builder.setSpan(sizeSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return builder;
	}
}
