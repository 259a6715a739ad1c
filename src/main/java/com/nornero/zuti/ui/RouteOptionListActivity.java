/*
 * Hosts RouteOptionFragment as the whole content of a single-pane screen, adding it only on first
 * creation, since the fragment manager restores it afterwards.
 */
package com.nornero.zuti.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class RouteOptionListActivity extends SinglePaneBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			Fragment newFragment = RouteOptionFragment.newInstance();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, newFragment);
			transaction.commit();
		}
	}
}
