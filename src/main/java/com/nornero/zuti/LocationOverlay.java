/*
 * Draws the device's last known location as a blue ring with four short ticks pointing inward from
 * its top, bottom, left and right edges. The location comes from the view, is projected to tile
 * coordinates through MapRegistry.current and is then multiplied by the view scale. Nothing is
 * drawn when the overlay is inactive, no location is known or the projection fails.
 */
package com.nornero.zuti;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;

public final class LocationOverlay extends MapOverlay {

	protected final Paint 	paint 		= new Paint();
	protected final Point 	offset 		= new Point(5, 5);
	protected boolean		active		= false;
	protected boolean		small		= false;
	
	public	LocationOverlay ()	{}
	public final void activate(){this.active = true; }
	public final void setSmall(boolean small) { this.small = small; }

	public final void draw (Canvas canvas, ZutiMapView view) {
		
		if (this.active) {
			Point currentLocation = new Point ();
			Point tickStart = new Point ();
			Point tickEnd = new Point ();
			Paint paint = new Paint ();
	
			Location lastLocation = view.getLastLocation();
			if (lastLocation != null && 
			    MapRegistry.current.projectToTile (lastLocation.getLatitude(), lastLocation.getLongitude(), currentLocation)) {
	
				paint.setStyle (Paint.Style.STROKE);
				// The stroke width grows with the scale, so the ring keeps its proportions when
				// zoomed.
				paint.setStrokeWidth (2.0f * view.getScale());
				paint.setARGB (255, 0, 0, 255);
				paint.setAntiAlias(true);
				
				// The radius is 14 tile units, or 12 when small, times the scale; for example,
				// scale 2 gives 28 or 24 pixels.
				int size = (small) ? (int)(12 * view.getScale()) : (int)(14 * view.getScale());
	
				// Point fields are ints, so the scaled position truncates.
				currentLocation.x *= view.getScale();
				currentLocation.y *= view.getScale();
				canvas.drawOval (new RectF (currentLocation.x - size, currentLocation.y - size,
											currentLocation.x + size, currentLocation.y + size), paint);
	
				// Each tick runs inward from the ring by a third of the radius; for example,
				// radius 24 gives ticks 8 pixels long.
				tickStart.x = currentLocation.x - size;
				tickStart.y = currentLocation.y;
	
				tickEnd.x = (currentLocation.x - size) + (size / 3);
				tickEnd.y = currentLocation.y;
	
				canvas.drawLine (tickStart.x, tickStart.y, tickEnd.x, tickEnd.y, paint);
	
				tickStart.x = (currentLocation.x + size) - (size / 3);
				tickStart.y = currentLocation.y;
	
				tickEnd.x = currentLocation.x + size;
				tickEnd.y = currentLocation.y;
	
				canvas.drawLine (tickStart.x, tickStart.y, tickEnd.x, tickEnd.y, paint);
	
				tickStart.x = currentLocation.x;
				tickStart.y = currentLocation.y - size;
	
				tickEnd.x = currentLocation.x;
				tickEnd.y = (currentLocation.y - size) + (size / 3);
	
				canvas.drawLine (tickStart.x, tickStart.y, tickEnd.x, tickEnd.y, paint);
	
				tickStart.x = currentLocation.x;
				tickStart.y = currentLocation.y + size;
	
				tickEnd.x = currentLocation.x;
				tickEnd.y = (currentLocation.y + size) - (size / 3);
	
				canvas.drawLine (tickStart.x, tickStart.y, tickEnd.x, tickEnd.y, paint);
				
			}
		}
	}

	public final void deactivate() {
		this.active = false;
	}

}
