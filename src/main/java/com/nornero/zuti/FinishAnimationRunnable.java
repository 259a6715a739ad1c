package com.nornero.zuti;

final class FinishAnimationRunnable implements Runnable
{
	final ZutiMapView mapView;

	FinishAnimationRunnable(ZutiMapView mapView)
	{
		this.mapView = mapView;
	}

	/**
	 * Finishes the current animation and notifies the activity.
	 */
	@Override
	public final void run()
	{
		// The animation is finished before the activity is told; activity must be non-null.
		ZutiMapView.finishAnimation(mapView);
		mapView.activity.showMapControls();
	}

}
