package com.nornero.zuti;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

import com.nornero.zuti.animation.ZoomAnimation;

/**
 * Listener for scaling of the map view
 * 
 *
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	/**
	 * The view whose scale this listener changes and whose tile layer it flags while the zoom is
	 * out of range.
	 */
	final ZutiMapView mapView;
	private ScaleListener(ZutiMapView view){
		this.mapView = view;
	}

	ScaleListener(ZutiMapView view, byte ignored){
		this(view);
	}

    /**
     * Scale is allowed past 0.25 to 4.0 during the pinch; the tile layer is flagged out of bounds
     * and onScaleEnd animates back.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Get zoom centre in world coords (needed because scale will change)
        PointF priorCentre = mapView.screenToMapFloat(detector.getFocusX(), detector.getFocusY());
        
        // Update scale factor
        mapView.scale *= detector.getScaleFactor();
        
        // Check if scale factor is in bounds
        if (mapView.scale != Math.max(0.25F, Math.min(mapView.scale, 4.0F)))
        {
        	mapView.tileLayer.setFixedScale(true);
        }
        else
        {
        	mapView.tileLayer.setFixedScale(false);
        }
        
        // Set nw corner of map to keep priorCentre point in the same screen position
        mapView.zoomAndCentreAt(priorCentre.x, priorCentre.y, detector.getFocusX(), detector.getFocusY());
        // Returning true tells the detector the event was handled, so the scale factor restarts
        // from this step.
        return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
       // Returning true is needed for the detector to deliver onScale calls for this gesture.
       return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
      mapView.postInvalidate();
      // Don't let the map get too small or too large
      float realScale = Math.max(0.25F, Math.min(mapView.scale, 4.0F));
      if (mapView.scale != realScale) {
          // Animate to acceptable zoom range
          PointF centre = mapView.getCentre();
          ZoomAnimation zoomAnimation = new ZoomAnimation(mapView, mapView.scale, realScale, centre.x, centre.y);
          // The out-of-bounds flag set in onScale is cleared only when this animation ends.
          zoomAnimation.setAnimationListener(new ScaleAnimationListener(this));
          mapView.startAnimation(zoomAnimation);
      }
  }
}
