/*
 * Runs the answering screen for questions hosted by FChongzuoActivity, in the same way as the exam
 * version. It renders the host's timus as option rows, saves the choice to the Timu and its
 * database row, and advances to the next question. Here the next question is the favourite with
 * the smallest fav_time after the current one, counted against the activity's total. setData reads
 * the host only through current() and shoucang(), and saveAnswer is protected, so a subclass can
 * change where questions come from and how they advance. Single-choice rows save on tap.
 * Multi-choice CheckBoxes are joined with "|" when complete_select is clicked.
 */
package com.sylera.android.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.sylera.android.FChongzuoActivity;
import com.sylera.android.R;
import com.sylera.android.TikuApplication;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FDatiSubFragment extends BaseFragment {
	private TextView title;
	private LinearLayout content;
	private Timu timu;
	private int left;
	private int right;
	private int top;
	/**
	 * Every option row of the current view, in selector order. Multi-choice rows are CheckBoxes
	 * held as Buttons, and onClick casts them back.
	 */
	private ArrayList<Button> buttons;
	private int bottom;
	private static FDatiSubFragment instance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dati_fragment, container, false);
	}

	public static FDatiSubFragment getInstance() {
		return instance;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (instance == this) {
			instance = null;
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Holds the fragment whose view was created most recently. It is set here and cleared
		// when that view is destroyed.
		instance = this;
		content = (LinearLayout) view.findViewById(R.id.content);
		title = aQuery.id(R.id.title).getTextView();
		left = Util.dp2px(getActivity(), 20);
		right = Util.dp2px(getActivity(), 10);
		top = Util.dp2px(getActivity(), 10);
		bottom = Util.dp2px(getActivity(), 10);
		// A new list for each view, so rows from an earlier view are not reused.
		buttons = new ArrayList<Button>();
		setData();
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only multi-choice questions wire complete_select, so every row in buttons is then a
		// CheckBox.
		if (v.getId() == R.id.complete_select) {
			StringBuffer sb = new StringBuffer();
			for (Button bu : buttons) {
				CheckBox box = (CheckBox) bu;
				if (box.isChecked()) {
					sb.append(box.getText()).append("|");
				}
			}
			if (sb.length() > 0) {
				// Checked "B" and "D" build "B|D|". Deleting the last character saves "B|D".
				saveAnswer(sb.deleteCharAt(sb.length() - 1).toString());
			} else {
				// An empty selection saves nothing and keeps the question shown.
				Util.ShowToast(getActivity(), "请选择答案！");
			}
		}
	}

	/**
	 * Reads the activity's current timus, which saveAnswer replaces before creating the next
	 * fragment.
	 */
	private void setData() {
		timu = current();
		try {
			String t_type = "";
			// t_type 0 means single choice and 1 means multiple choice. Other values get a bare
			// title and no option rows.
			if (timu.getT_type() == 0) {
				t_type = "【单选题】\n";
			} else if (timu.getT_type() == 1) {
				t_type = "【多选题】\n";
			}
			title.setText(t_type + timu.getTitle());
			shoucang().setText(timu.getIs_favour() == 0 ? "收藏" : "已收藏");
			shoucang().setCompoundDrawablesWithIntrinsicBounds(0, timu.getIs_favour() == 0 ? R.drawable.shoucang : R.drawable.shoucang_f, 0, 0);
			// split takes a regex, so the pipe is escaped. "A|B|C|D" makes four rows.
			String[] selectors = timu.getSelectors().split("\\|");
			int length = selectors.length;
			String answer = timu.getMy_answer();
			if (timu.getT_type() == 0) {
				for (int i = 0; i < length; i++) {
					createSelectors(selectors[i], i, length, answer);
				}
			} else if (timu.getT_type() == 1) {
				List<String> answers = null;
				// A null or empty saved answer leaves answers null, and every box starts
				// unchecked.
				if (!TextUtils.isEmpty(answer)) {
					answers = Arrays.asList(answer.split("\\|"));
				}
				for (int i = 0; i < length; i++) {
					createMultiSelectors(selectors[i], i, length, answers);
				}
				aQuery.id(R.id.complete).visible();
				aQuery.id(R.id.complete_select).clicked(this);
			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}

	}

	/**
	 * A plain Button per option, starting with the unselected icon. A tap gives the selected icon
	 * to that row alone and saves immediately. A row matching the saved answer starts selected.
	 */
	private void createSelectors(final String text, int index, int length, String answer) {
		final Button button = new Button(getActivity());
		button.setPadding(left, top, right, bottom);
		button.setBackgroundResource(R.drawable.list_back);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setTextColor(0xff666666);
		button.setCompoundDrawablePadding(right);
		button.setText(text);
		button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0, 0, 0);
		content.addView(button);
		buttons.add(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Button b : buttons) {
					if (b == button) {
						b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
					} else {
						b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0, 0, 0);
					}
				}
				saveAnswer(text);
			}
		});
		if (text.equals(answer)) {
			button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0, 0, 0);
		}
		// Dividers sit only between rows. With length 4, they follow index 0, 1 and 2.
		if (index < length - 1) {
			TextView line = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			line.setBackgroundColor(0xffdddddd);
			params.setMargins(Util.dp2px(getActivity(), 50), 0, 0, 0);
			line.setLayoutParams(params);
			content.addView(line);
		}
	}

	private void createMultiSelectors(final String text, int index, int length, List<String> answers) {
		CheckBox button = new CheckBox(getActivity());
		button.setPadding(left, top, right, bottom);
		button.setBackgroundResource(R.drawable.list_back);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setTextColor(0xff666666);
		button.setCompoundDrawablePadding(right);
		button.setText(text);
		button.setButtonDrawable(new ColorDrawable(0));
		button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_check_back, 0, 0, 0);
		content.addView(button);
		buttons.add(button);
		// The box starts checked when its text is among the saved "|"-separated answers.
		if (answers != null && answers.contains(button.getText())) {
			button.setChecked(true);
		}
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
	 * Saves the answer and updates the Timu's row. If index is below total, it increments index,
	 * loads the next favourite into the host's timus, and only then commits a new fragment, since
	 * that fragment's setData reads timus. At the last question, the answer is saved and the view
	 * stays.
	 */
	protected void saveAnswer(String answer) {
		timu.setMy_answer(answer);
		TikuApplication.getInstance().getFinalDb().update(timu);
		if (((FChongzuoActivity) getActivity()).index < ((FChongzuoActivity) getActivity()).total) {
			((FChongzuoActivity) getActivity()).index++;
			// Favourites are ordered by fav_time. With fav_times 100, 250 and 400 and a current
			// value of 250, the query returns the one at 400.
			List<Timu> tlist = TikuApplication.getInstance().getFinalDb().findAllByWhere(Timu.class, "is_favour=1 AND fav_time>" + ((FChongzuoActivity) getActivity()).timus.getFav_time() + " order by fav_time limit 1");
			((FChongzuoActivity) getActivity()).timus = tlist.get(0);
			FDatiSubFragment df = new FDatiSubFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main, df).commit();
			((FChongzuoActivity) getActivity()).timu.setText(((FChongzuoActivity) getActivity()).index + "/" + ((FChongzuoActivity) getActivity()).total);
		}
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
