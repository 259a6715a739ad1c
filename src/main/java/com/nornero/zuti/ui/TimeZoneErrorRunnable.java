/*
 * Runs on the UI thread after a failed time zone change: it dismisses the shared progress dialog,
 * clears the current map, and shows an error alert if the fragment is still attached.
 */
package com.nornero.zuti.ui;

import android.app.AlertDialog;

import com.nornero.zuti.MapRegistry;

final class TimeZoneErrorRunnable implements Runnable {

	final TimeZoneListFragment fragment;

	TimeZoneErrorRunnable(TimeZoneListFragment f) {
		super();
		fragment = f;
	}

	@Override
	public void run() {
		if (TimeZoneListFragment.progressDialog != null) {
			TimeZoneListFragment.progressDialog.dismiss();
		}

		MapRegistry.current = null;
		// A detached fragment has no activity to host the dialog.
		if (fragment.getActivity() == null)
			return;
		AlertDialog.Builder errDlgBuilder = new AlertDialog.Builder(fragment.getActivity());
		errDlgBuilder.setTitle("Tube Error");
		errDlgBuilder.setMessage("Error Changing Time Zone");
		errDlgBuilder.show();
	}
}
