/*
 * Hosts RouteFragment on a single-pane screen, adding it only on first creation. Returning
 * sub-screens either close this screen or refresh the route view.
 */
package com.nornero.zuti.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class RouteActivity extends SinglePaneBaseActivity  {
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			Fragment newFragment = RouteFragment.newInstance();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, newFragment);
			transaction.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A success for request 6 closes this screen with RESULT_OK; the fragment below is still
		// refreshed even while the screen finishes.
		if (requestCode == 6 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}

		// For any other result the route fragment is only refreshed, so it shows options changed
		// in the sub-screen.
		RouteFragment fragment = (RouteFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment != null)
			fragment.updateUi();
	}
}
