package com.nornero.zuti;

/**
 * Scrolls the view to the scrollTarget coordinates, or redraws it
 * when it is already there.
 */
final class ScrollToTargetRunnable implements Runnable {
	final ZutiMapView mapView;
	
	ScrollToTargetRunnable(ZutiMapView mapView)
	{
		this.mapView = mapView;
	}

	@Override
	public final void run()
	{
		// scrollTo to the current position would not redraw, so invalidate forces a redraw
		// instead.
		if (mapView.getScrollX() != mapView.scrollTarget.x
		|| mapView.getScrollY() != mapView.scrollTarget.y){
			mapView.scrollTo(mapView.scrollTarget.x, mapView.scrollTarget.y);
		} else {
			mapView.invalidate();
		}
	}

}
