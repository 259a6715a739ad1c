package com.nornero.zuti.ui;

import com.nornero.zuti.MapRegistry;

/**
 * Runs the zone change off the UI thread and reports back through the fragment's handler.
 */
final class TimeZoneChangeThread extends Thread {

	final TimeZoneListFragment fragment;
	private final String zoneName;

	TimeZoneChangeThread(TimeZoneListFragment f, String zoneName) {
		super();
		fragment = f;
		this.zoneName = zoneName;
	}

	@Override
	public void run() {
		try {
			MapRegistry.current.loadRoute(zoneName);
		} catch (Exception e) {
			// Any exception from the change is routed to the error runnable.
			fragment.handler.post(fragment.errorRunnable);
			// the error handler clears the registry, so the list must not be rebuilt
			return;
		}

		fragment.handler.post(fragment.updateListRunnable);
	}
}
