/*
 * Listener that shows the map controls on the map view's activity when an animation ends, and does
 * nothing if no activity is attached; start and repeat events are ignored.
 */
package com.nornero.zuti;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener
{
	final ZutiMapView mapView;
	
	AnimationEndListener(ZutiMapView mapView)
	{
		this.mapView = mapView;
	}

	@Override
	public final void onAnimationEnd(Animation anim)
	{
		if (mapView.activity != null) {
			mapView.activity.showMapControls();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation anim)
	{

	}

	@Override
	public final void onAnimationStart(Animation anim)
	{

	}

}
