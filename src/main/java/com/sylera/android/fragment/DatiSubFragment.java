/*
 * Shows the host DatiActivity's current question (timus) as option rows, saves the chosen answer
 * to that Timu and its database row, and then moves to the next question. onViewCreated converts
 * the padding to pixels, records this fragment in the static instance and calls setData, which
 * fills the title and favourite label and builds one row per "|"-separated selector. Single-choice
 * rows save as soon as one is tapped. Multi-choice rows are CheckBoxes whose checked texts are
 * joined with "|" when complete_select is clicked. saveAnswer loads the next question into the
 * activity before it swaps in a new DatiSubFragment, because the new fragment's setData reads it.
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
import com.sylera.android.DatiActivity;
import com.sylera.android.R;
import com.sylera.android.TikuApplication;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatiSubFragment extends BaseFragment {
	private TextView title;
	private LinearLayout content;
	private Timu timu;
	/**
	 * Pixel padding for every option row, set in onViewCreated from 20 dp on the left and 10 dp on
	 * the other sides. right also spaces the indicator icon from the text.
	 */
	private int left;
	private int right;
	private int top;
	/**
	 * Every option row built for this view, in selector order. Multi-choice rows are CheckBoxes
	 * stored as Buttons, and onClick casts them back.
	 */
	private ArrayList<Button> buttons;
	private int bottom;
	/**
	 * Holds the fragment whose view was created most recently. It is set in onViewCreated and
	 * cleared when that view is destroyed.
	 */
	private static DatiSubFragment instance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dati_fragment, container, false);
	}

	public static DatiSubFragment getInstance() {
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
		instance = this;
		content = (LinearLayout) view.findViewById(R.id.content);
		title = aQuery.id(R.id.title).getTextView();
		left = Util.dp2px(getActivity(), 20);
		right = Util.dp2px(getActivity(), 10);
		top = Util.dp2px(getActivity(), 10);
		bottom = Util.dp2px(getActivity(), 10);
		// A fresh list for each view, so rows from a destroyed view are not carried into the new
		// one.
		buttons = new ArrayList<Button>();
		setData();
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// complete_select is wired only for multi-choice questions, so every entry in buttons is a
		// CheckBox when this branch runs.
		if (v.getId() == R.id.complete_select) {
			StringBuffer sb = new StringBuffer();
			for (Button bu : buttons) {
				CheckBox box = (CheckBox) bu;
				if (box.isChecked()) {
					sb.append(box.getText()).append("|");
				}
			}
			// With "A" and "C" checked, sb holds "A|C|". The trailing pipe is removed, giving
			// "A|C", the same format that setData splits back.
			if (sb.length() > 0) {
				saveAnswer(sb.deleteCharAt(sb.length() - 1).toString());
			} else {
				// When nothing is checked, nothing is saved and the question stays on screen.
				Util.ShowToast(getActivity(), "请选择答案！");
			}
		}
	}

	private void setData() {
		// saveAnswer replaces the activity's timus before creating the next fragment, so this
		// always reads the question to show.
		timu = ((DatiActivity) getActivity()).timus;
		try {
			String t_type = "";
			// t_type 0 is single choice and 1 is multiple choice. Any other value gets no prefix
			// and no option rows.
			if (timu.getT_type() == 0) {
				t_type = "【单选题】\n";
			} else if (timu.getT_type() == 1) {
				t_type = "【多选题】\n";
			}
			title.setText(t_type + timu.getTitle());
			DatiActivity.getShoucang().setText(timu.getIs_favour() == 0 ? "收藏" : "已收藏");
			DatiActivity.getShoucang().setCompoundDrawablesWithIntrinsicBounds(0, timu.getIs_favour() == 0 ? R.drawable.shoucang : R.drawable.shoucang_f, 0, 0);
			// The pipe is escaped because split takes a regex. "A|B|C" gives three rows, so length
			// is 3.
			String[] selectors = timu.getSelectors().split("\\|");
			int length = selectors.length;
			String answer = timu.getMy_answer();
			if (timu.getT_type() == 0) {
				for (int i = 0; i < length; i++) {
					createSelectors(selectors[i], i, length, answer);
				}
			} else if (timu.getT_type() == 1) {
				List<String> answers = null;
				// A null or empty saved answer leaves answers null, so no box starts checked.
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
	 * Adds one plain Button with the unselected icon. Tapping it gives the selected icon to that
	 * row only, clears the icon on the others and saves at once. A row whose text equals the saved
	 * answer starts selected.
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
		// Dividers go only between rows. For length 3 they follow index 0 and index 1. Each
		// divider is 1 px high and indented 50 dp from the left.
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
		// Pre-checks the box when its text is one of the saved "|"-separated answers.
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
	 * Stores the answer on the Timu and updates its row. While index is below the total, it bumps
	 * index, loads the next question of the same type and z_id with a larger _id, and puts it in
	 * the activity's timus. Only then does it commit a new fragment, whose setData reads that
	 * field. When index reaches the total, the answer is still saved but the screen does not
	 * change.
	 */
	private void saveAnswer(String answer) {
		timu.setMy_answer(answer);
		TikuApplication.getInstance().getFinalDb().update(timu);
		if (((DatiActivity) getActivity()).index < ((DatiActivity) getActivity()).dati.getTotal()) {
			((DatiActivity) getActivity()).index++;
			// type and id come from the activity's intent extras, with quotes doubled by
			// escapeSqlLiteral. limit 1 keeps a single row.
			List<Timu> tlist = TikuApplication.getInstance().getFinalDb().findAllByWhere(Timu.class, "type='" + escapeSqlLiteral(getActivity().getIntent().getStringExtra("type")) + "' AND z_id='" + escapeSqlLiteral(getActivity().getIntent().getStringExtra("id")) + "' AND _id>" + ((DatiActivity) getActivity()).timus.get_id() + " limit 1");
			((DatiActivity) getActivity()).timus = tlist.get(0);
			DatiSubFragment df = new DatiSubFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main, df).commit();
			((DatiActivity) getActivity()).timu.setText(((DatiActivity) getActivity()).index + "/" + ((DatiActivity) getActivity()).dati.getTotal());
		}
	}

	/**
	 * String.valueOf turns null into "null", and each single quote is doubled, so "it's" becomes
	 * "it''s".
	 */
	private static String escapeSqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
