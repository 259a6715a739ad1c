/*
 * Hosts InfoLocation2ListFragment as the whole content of a single-pane screen, adding it only
 * when there is no saved state, since recreation restores it.
 */
package com.nornero.zuti.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class InfoLocation2ListActivity extends SinglePaneBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			Fragment newFragment = InfoLocation2ListFragment.newInstance();

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, newFragment);
			transaction.commit();
		}
	}
}
