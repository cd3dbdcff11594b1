/*
 * Shows a read-only review of the host FChongzuoActivity's current question: title, favourite
 * label, difficulty rating, optional analysis, the letters of the correct answer, and each option
 * marked against both the correct answer and the user's saved answer. onViewCreated binds the
 * views and pixel paddings, then calls setData. setData reaches the host only through current()
 * and shoucang(), which a subclass can override to serve another activity. No option row gets a
 * click listener, so nothing is edited here.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.sylera.android.FChongzuoActivity;
import com.sylera.android.R;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.Util;

import java.util.Arrays;
import java.util.List;

public class FDaanFragment extends BaseFragment {
	private TextView title;
	private RatingBar rb;
	private LinearLayout content;
	private Timu timu;
	private TextView daan;
	private int left;
	private int right;
	private int top;
	private int bottom;
	/**
	 * fenxi shows the analysis text, and fx is hidden together with it when there is no analysis.
	 */
	private TextView fenxi;
	private TextView fx;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.daan_fragment, container, false);
	}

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
		setData();
	};

	private void setData() {
		timu = current();
		try {
			String t_type = "";
			if (timu.getT_type() == 0) {
				t_type = "【单选题】\n";
			} else if (timu.getT_type() == 1) {
				t_type = "【多选题】\n";
			}
			shoucang().setText(timu.getIs_favour() == 0 ? "收藏" : "已收藏");
			shoucang().setCompoundDrawablesWithIntrinsicBounds(0, timu.getIs_favour() == 0 ? R.drawable.shoucang : R.drawable.shoucang_f, 0, 0);
			title.setText(t_type + timu.getTitle());
			// getNandu is cast to float for the RatingBar.
			rb.setRating((float) timu.getNandu());
			if (TextUtils.isEmpty(timu.getFenxi())) {
				fenxi.setVisibility(View.GONE);
				fx.setVisibility(View.GONE);
			} else {
				// The analysis goes through getString, which styles its first two characters.
				fenxi.setText(getString(timu.getFenxi()));
			}
			daan.setText(getAnswer());
			String my_answer = timu.getMy_answer();
			String[] selectors = timu.getSelectors().split("\\|");
			String answer = timu.getAnswer();
			int length = selectors.length;
			if (timu.getT_type() == 0) {
				for (int i = 0; i < length; i++) {
					createSelectors(selectors[i], i, length, answer, my_answer);
				}
			} else if (timu.getT_type() == 1) {
				List<String> my_answers = null;
				if (!TextUtils.isEmpty(my_answer)) {
					my_answers = Arrays.asList(my_answer.split("\\|"));
				}
				// The correct answer is split in the same "|" format as selectors, so whole option
				// texts are compared.
				List<String> answers = Arrays.asList(answer.split("\\|"));
				for (int i = 0; i < length; i++) {
					createMultiSelectors(selectors[i], i, length, answers, my_answers);
				}
			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}

	/**
	 * Takes the first character of each "|"-separated correct option and upper-cases it. "a. x|c.
	 * y" gives "正确答案：AC".
	 */
	private String getAnswer() {
		StringBuffer sb = new StringBuffer();
		String[] answer = timu.getAnswer().split("\\|");
		sb.append("正确答案：");
		for (int i = 0; i < answer.length; i++) {
			sb.append(answer[i].substring(0, 1).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Marks each option: correct and chosen gets the tick icon and green text. Correct but not
	 * chosen gets the tick and keeps grey text. With no saved answer, every correct option is tick
	 * and green. Wrong but chosen gets the cross icon and red text. Any other option keeps the
	 * unselected icon.
	 */
	private void createMultiSelectors(String text, int index, int length, List<String> answers, List<String> my_answers) {
		Button button = new Button(getActivity());
		button.setPadding(left, top, right, bottom);
		button.setBackgroundResource(R.drawable.list_back);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setTextColor(0xff666666);
		button.setCompoundDrawablePadding(right);
		button.setText(text);
		content.addView(button);
		button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0, 0, 0);
		if (answers.contains(text)) {
			if (my_answers != null) {
				if (my_answers.contains(text)) {
					button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
					button.setTextColor(0xff04d317);
				} else {
					button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
				}
			} else {
				button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
				button.setTextColor(0xff04d317);
			}
		} else {
			if (my_answers != null && my_answers.contains(text)) {
				button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dacuo, 0, 0, 0);
				button.setTextColor(0xffe84848);
			}
		}
		// A 1 px divider indented 50 dp follows every row except the last.
		if (index < length - 1) {
			TextView line = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			line.setBackgroundColor(0xffdddddd);
			params.setMargins(Util.dp2px(getActivity(), 50), 0, 0, 0);
			line.setLayoutParams(params);
			content.addView(line);
		}
	}

	/**
	 * The correct option gets the tick icon and green text. If the saved answer differs from it,
	 * the option equal to the saved answer gets the cross icon and red text. With answer "B" and
	 * my_answer "C", B is green and C is red. A null my_answer marks nothing red, because
	 * text.equals(null) is false.
	 */
	private void createSelectors(String text, int index, int length, String answer, String my_answer) {
		Button button = new Button(getActivity());
		button.setPadding(left, top, right, bottom);
		button.setBackgroundResource(R.drawable.list_back);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setTextColor(0xff666666);
		button.setCompoundDrawablePadding(right);
		button.setText(text);
		if (text.equals(answer)) {
			button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
			button.setTextColor(0xff04d317);
		} else {
			button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0, 0, 0);
		}
		if (!answer.equals(my_answer)) {
			if (text.equals(my_answer)) {
				button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dacuo, 0, 0, 0);
				button.setTextColor(0xffe84848);
			}
		}
		content.addView(button);
		if (index < length - 1) {
			TextView line = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			line.setBackgroundColor(0xffdddddd);
			params.setMargins(Util.dp2px(getActivity(), 50), 0, 0, 0);
			line.setLayoutParams(params);
			content.addView(line);
		}
	}

	/**
	 * Colors the first two characters (the only one of a one-character string) and enlarges them
	 * 1.2x.
	 */
	private SpannableStringBuilder getString(String str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(str);
		if (!TextUtils.isEmpty(str)) {
			ForegroundColorSpan span = new ForegroundColorSpan(0xff666666);
			// SPAN_EXCLUSIVE_INCLUSIVE lets text later inserted at the span's end take the same
			// color and size.
			ssb.setSpan(span, 0, Math.min(2, str.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			RelativeSizeSpan size = new RelativeSizeSpan(1.2f);
			ssb.setSpan(size, 0, Math.min(2, str.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return ssb;
	}

	/**
	 * The question on screen: the host's timus.
	 */
	protected Timu current() {
		return ((FChongzuoActivity) getActivity()).timus;
	}

	/**
	 * The host's favourite label.
	 */
	protected TextView shoucang() {
		return FChongzuoActivity.getShoucang();
	}
}
