/*
 * Shows the HTML string passed in the "kaodian" argument as styled text in a single TextView.
 */
package com.sylera.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylera.android.R;

public class KaodianFragment extends BaseFragment {
	private TextView kaodian;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kaodian_fragment, container,false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		kaodian = (TextView) view.findViewById(R.id.kaodian);
		// Relies on the fragment having been created with an arguments Bundle that holds the
		// "kaodian" key.
		kaodian.setText(Html.fromHtml(getArguments().getString("kaodian")));
	}
}
