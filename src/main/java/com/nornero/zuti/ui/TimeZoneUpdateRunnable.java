/*
 * Runs on the UI thread after a time zone has loaded. It dismisses the progress dialog, rebuilds
 * the zone names from the map's Notice chain, resets selectedIndex to the newly selected entry,
 * and installs a fresh adapter with that row checked.
 */
package com.nornero.zuti.ui;

import android.widget.ArrayAdapter;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.Notice;

import java.util.ArrayList;

final class TimeZoneUpdateRunnable implements Runnable {

	final TimeZoneListFragment fragment;

	TimeZoneUpdateRunnable(TimeZoneListFragment f) {
		super();
		fragment = f;
	}

	@Override
	public void run() {
		if (TimeZoneListFragment.progressDialog != null) {
			TimeZoneListFragment.progressDialog.dismiss();
		}
		// A screen closed meanwhile has no list to rebuild.
		if (fragment.getActivity() == null)
			return;

		fragment.zoneNames = new ArrayList();
		Notice currentTimeZone = MapRegistry.current.getJourneys();
		// Same rule as the fragment: a chain of a single zone gives an empty list.
		if (currentTimeZone != null && currentTimeZone.next != null) {
			int i = 0;
			while (currentTimeZone != null) {
				fragment.zoneNames.add(currentTimeZone.name);
				if (currentTimeZone.selected)
					TimeZoneListFragment.selectedIndex = i;

				i++;
				currentTimeZone = currentTimeZone.next;
			}
		}

		// Uses the platform single-choice row layout rather than the layout of the fragment's
		// first list.
		fragment.adapter = new ArrayAdapter(fragment.getActivity(),
				android.R.layout.simple_list_item_single_choice, fragment.zoneNames);

		fragment.setListAdapter(fragment.adapter);
		fragment.getListView().setItemChecked(TimeZoneListFragment.selectedIndex, true);
	}
}
