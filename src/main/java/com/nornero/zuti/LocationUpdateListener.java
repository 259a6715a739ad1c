package com.nornero.zuti;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {

	final Zuti zutiActivity;

	private LocationUpdateListener(Zuti zutiActivity){
		this.zutiActivity = zutiActivity;
	}

	LocationUpdateListener(Zuti zutiActivity, byte ignored){
		this(zutiActivity);
	}

	public void onLocationChanged(Location location) {

		// A null location is ignored, and the GPS timeout stays armed.
		if (location == null) { return; }

		// Any fix cancels the pending no-fix timeout.
		zutiActivity.clearGpsTimeout();

		// Update map with location
		if (zutiActivity.mapView != null) {
			zutiActivity.mapView.onLocationChanged(location);
			zutiActivity.mapView.blinkLocationMarker();
		}

		if (MapRegistry.current != null) {
			// When the planner has no tiles, the GPS setting and GPS updates are both switched off
			// after the first fix.
			if (MapRegistry.current.getTiles() == null) {
				MapRegistry.current.setGpsOn(false);
				zutiActivity.setGpsUpdates(false);
			}
		}
	}

	/**
	 * Provider and status changes are ignored; only new locations are handled.
	 */
	public void onProviderDisabled(String provider) {}

	public void onProviderEnabled(String provider) {}

	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
