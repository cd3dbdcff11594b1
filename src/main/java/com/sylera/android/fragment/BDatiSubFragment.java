package com.sylera.android.fragment;

import android.widget.TextView;

import com.sylera.android.BChongzuoActivity;
import com.sylera.android.R;
import com.sylera.android.TikuApplication;
import com.sylera.android.entity.Timu;

/**
 * The question page of FDatiSubFragment over BChongzuoActivity.timus, the questions with a note.
 */
public class BDatiSubFragment extends FDatiSubFragment {

	@Override
	protected Timu current() {
		return ((BChongzuoActivity) getActivity()).timus;
	}

	@Override
	protected TextView shoucang() {
		return BChongzuoActivity.getShoucang();
	}

	/**
	 * Saves the answer, then moves on as the host's 下一题 does: to the question with the next
	 * biji_time, and not past the last one.
	 */
	@Override
	protected void saveAnswer(String answer) {
		BChongzuoActivity host = (BChongzuoActivity) getActivity();
		host.timus.setMy_answer(answer);
		TikuApplication.getInstance().getFinalDb().update(host.timus);
		host.onClick(host.findViewById(R.id.pnext));
	}
}
