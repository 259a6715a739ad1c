/*
 * Forwards GestureDetector callbacks to the map. Scroll, fling, down, single tap confirmed and
 * double tap go to the held view, while long press, show press and single tap up go to static
 * ZutiMapView methods. Each result is handed back to the detector, and onDoubleTapEvent always
 * reports not handled.
 */
package com.nornero.zuti;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for map panning, fling and long press.
 * 
 *
 */
final class MapGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	final ZutiMapView mapView;
	private MapGestureListener(ZutiMapView view){
		this.mapView = view;
	}

	/**
	 * The byte argument is unused; it only selects this package-visible constructor over the
	 * private one.
	 */
	MapGestureListener(ZutiMapView view, byte ignored){
		this(view);
	}
	
	@Override
    public void onLongPress(MotionEvent event) {
        ZutiMapView.onLongPress();
    }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return mapView.onScroll(distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent event) {
		ZutiMapView.onShowPress();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
        return mapView.onTap(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return ZutiMapView.onSingleTapUp();
	}
	
	@Override
	public boolean onDown(MotionEvent event) {
        return mapView.onDown(event);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return mapView.onFling(velocityX, velocityY);
	}

	@Override public boolean onDoubleTap(MotionEvent event) { return mapView.zoomAtPoint(event); }

	@Override public boolean onDoubleTapEvent(MotionEvent event) { return false; }
}
