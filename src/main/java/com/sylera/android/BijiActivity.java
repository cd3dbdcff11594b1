/*
 * Hosts a BijiFragment, placing it in the main container of activity_main when the activity is
 * created.
 */
package com.sylera.android;

import android.os.Bundle;

import com.sylera.android.fragment.BijiFragment;

public class BijiActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction().replace(R.id.main, new BijiFragment()).commit();
    }
	
}
