/*
 * Overlay that, once enabled, draws rings around the route's start and end placemarks taken from
 * MapRegistry.current. It draws nothing while disabled or when there is no current registry entry,
 * and it skips either end that is null.
 */
package com.nornero.zuti;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * Draws a green ring around the start placemark and a red ring around
 * the end placemark.
 */
public final class EndpointOverlay extends MapOverlay {
    protected final Paint paint;
    protected boolean enabled;
    
    public EndpointOverlay() {
        this.paint = new Paint();
        this.enabled = false;
    }

    public final void enable() {
        this.enabled = true;
    }

    public final void draw(Canvas canvas, ZutiMapView mapView) {
		if (enabled) {
			Point startPt = null;
			Point endPt = null;
			// The ring radius and stroke grow with the view scale: at scale 2 the radius is 30
			// pixels and the stroke is 8.
			int radius = (int) (15.0f * mapView.getScale());
			if (MapRegistry.current != null) {
				Placemark p1 = MapRegistry.current.getStartStop();
				if (p1 != null) {
					startPt = new Point(p1.x, p1.y);
				}
				Placemark p2 = MapRegistry.current.getEndStop();
				if (p2 != null) {
					endPt = new Point(p2.x, p2.y);
				}
				Paint brush = new Paint();
				brush.setStyle(Paint.Style.STROKE);
				brush.setAntiAlias(true);
				brush.setStrokeWidth(4.0f * mapView.getScale());
				if (startPt != null) {
					// Placemark positions are in map coordinates, so they go through mapToScreen
					// before the oval is built around them.
					Point startScreenPt = mapView.mapToScreen(startPt.x, startPt.y);
					brush.setARGB(255, 0, 255, 0);
					canvas.drawOval(new RectF(
							startScreenPt.x - radius, startScreenPt.y - radius,
							startScreenPt.x + radius, startScreenPt.y + radius), brush);
				}
				if (endPt != null) {
					Point endScreenPt = mapView.mapToScreen(endPt.x, endPt.y);
					// The same brush is reused and only its colour changes, so the end ring keeps
					// the start ring's stroke width.
					brush.setARGB(255, 255, 0, 0);
					canvas.drawOval(new RectF(
							endScreenPt.x - radius, endScreenPt.y - radius,
							endScreenPt.x + radius, endScreenPt.y + radius), brush);
				}
			}
		}
	}
    
	
    public final void disable() {
        this.enabled = false;
    }

}
