package com.nornero.zuti;

/**
 * Scrolls the view to the scratchPoint coordinates, or redraws it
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
		if (mapView.getScrollX() != mapView.scratchPoint.x
		|| mapView.getScrollY() != mapView.scratchPoint.y){
			mapView.scrollTo(mapView.scratchPoint.x, mapView.scratchPoint.y);
		} else {
			mapView.invalidate();
		}
	}

}
