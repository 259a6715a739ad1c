/*
 * Listens to the zoom-back animation that ScaleListener starts once a pinch ends out of range.
 * When the animation ends, the tile layer's fixed-scale mode is switched off; start and repeat are
 * ignored.
 */
package com.nornero.zuti;

import android.view.animation.Animation;

final class ScaleAnimationListener implements Animation.AnimationListener {
	
	final ScaleListener scaleListener;

	ScaleAnimationListener(ScaleListener scaleListener) {
		this.scaleListener = scaleListener;
	}

	@Override public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Map is now back to an acceptable zoom range
		scaleListener.mapView.tileLayer.setFixedScale(false);
	}
}
