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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result from the Info page (request 0) is passed up and closes this screen
		// as well, so the map shows the new start, end or minute map. Other results are ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
