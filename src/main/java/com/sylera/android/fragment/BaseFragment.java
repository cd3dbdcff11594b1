package com.sylera.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.androidquery.AQuery;
import com.sylera.android.BaseActivity;
import com.sylera.android.R;

/**
 * Every fragment: an AQuery bound to its view, the stored account, and the title bar's back button.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
	protected AQuery aQuery;
	protected SharedPreferences setting;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(getActivity(), view);
		setting = getActivity().getSharedPreferences(BaseActivity.SETTING, Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			getActivity().finish();
		}
	}
}
