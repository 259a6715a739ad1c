package com.nornero.zuti.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class LocationMainActivity extends SinglePaneBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs only on first creation, because on recreation the restored fragment is reused.
		if (savedInstanceState == null) {
			Fragment newFragment = LocationInfoFragment.newInstance();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, newFragment);
			transaction.commit();
		}
	}

	/**
	 * The info page finishes OK once it has set the start, the end or the minute-map origin: this
	 * screen then finishes OK too, so the map shows it. Other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
