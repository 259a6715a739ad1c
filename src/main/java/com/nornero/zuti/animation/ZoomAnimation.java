package com.nornero.zuti.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nornero.zuti.ZutiMapView;

/**
 * Animates the scale of the map view while keeping it centred on a given
 * location (optionally with a given span).
 */
public final class ZoomAnimation extends Animation {
	/**
	 * Set once in the constructor. startValue and endValue are unboxed on every frame, so both
	 * must be non-null.
	 */
	ZutiMapView mapView;
	Float startValue;
	Float endValue;
	Float latitude;
	Float longitude;
	Float spanLatitude;
	Float spanLongitude;
	
	/**
	 * Constructor for the class
	 * @param mapView	The view that is to be panned and zoomed
	 * @param startValue	Current zoom level
	 * @param endValue		Final zoom level
	 * @param latitude		New center latitude
	 * @param longitude		New center longitude
	 */
	public ZoomAnimation(ZutiMapView mapView, Float startValue, Float endValue, 
			Float latitude, Float longitude) {
		this(mapView, startValue, endValue, latitude, longitude, null, null);
	}
	
	/**
	 * Constructor for the class
	 * @param mapView	The view that is to be panned and zoomed
	 * @param startValue	Current zoom level
	 * @param endValue		Final zoom level
	 * @param latitude		New center latitude
	 * @param longitude		New center longitude
	 * @param spanLatitude	New span latitude
	 * @param spanLongitude	New span longitude
	 */
	public ZoomAnimation(ZutiMapView mapView, Float startValue, Float endValue, 
			Float latitude, Float longitude, Float spanLatitude, Float spanLongitude) {
		this.mapView = mapView;
		this.startValue = startValue;
		this.endValue = endValue;
		this.latitude = latitude;
		this.longitude = longitude;
		this.spanLongitude = spanLongitude;
		this.spanLatitude = spanLatitude;

		// Fixed at 300 ms, whichever constructor is used.
		setDuration(300L);
	}

	/**
	 * Updates the display on every animation step: interpolates the scale
	 * and re-centres the map on the target location.
	 */
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in interpolatedTime. For example, start 1 and end 3 give scale 2 at 0.5.
		float scale = startValue + (endValue - startValue) * interpolatedTime;
		mapView.setScaleUnclamped(scale);

		// The span is applied only when both span values are given. The five-argument constructor
		// passes nulls, so it only re-centres.
		if (spanLatitude != null && spanLongitude != null)
			mapView.zoomAndCentreAt(latitude, longitude, spanLatitude, spanLongitude);
		else
			mapView.centreOn(latitude, longitude);
		
		// Redraws after every step so the new scale and centre appear together.
		mapView.invalidate();
	}

	/**
	 * Initialization of the animation
	 */
	@Override
	public final void initialize(int width, int height, int parentWidth,
	    int parentHeight) {
	    super.initialize(width, height, parentWidth, parentHeight);
	}

	/**
	 * Reports that the animation changes the view's bounds
	 */
	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
