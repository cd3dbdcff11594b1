package com.sylera.android.fragment;

import android.widget.TextView;

import com.sylera.android.BChongzuoActivity;
import com.sylera.android.entity.Timu;

/**
 * The answer page of FDaanFragment over BChongzuoActivity.timus, the questions with a note.
 */
public class BDaanFragment extends FDaanFragment {

	@Override
	protected Timu current() {
		return ((BChongzuoActivity) getActivity()).timus;
	}

	@Override
	protected TextView shoucang() {
		return BChongzuoActivity.getShoucang();
	}
}
