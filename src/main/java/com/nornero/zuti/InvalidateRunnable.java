/*
 * Runnable whose only job is to invalidate the map view, which prompts a redraw.
 */
package com.nornero.zuti;

final class InvalidateRunnable implements Runnable
{
	final ZutiMapView mapView;

	InvalidateRunnable(ZutiMapView mapView)
	{
		this.mapView = mapView;
	}

	@Override
	public final void run()
	{
		mapView.invalidate();
	}

}
