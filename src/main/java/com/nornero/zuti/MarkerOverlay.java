/*
 * Draws a chain of StopMarker objects as coloured discs, each with a white inner disc and the
 * marker's label centred in the marker's colour. addMarker appends markers to the end of a singly
 * linked list, clearMarkers drops them all at once, and draw walks the list only while the overlay
 * is active. Each marker's point goes through view.mapToScreen. Markers whose outer disc lies
 * wholly outside the canvas clip are skipped.
 */
package com.nornero.zuti;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

public final class MarkerOverlay extends MapOverlay {
	
	int 				padding 			= 4;
	float				textSize 			= 24;

	protected final Paint 	paint 			= new Paint ();
	protected boolean		active			= false;
	private   StopMarker 	markers			= null;	
	
	public MarkerOverlay(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		padding *= displayMetrics.density;
	
		textSize *= displayMetrics.density;
	}
	
	public final void draw (Canvas canvas, ZutiMapView view) {
				
		if (active) {
			Rect bounds   = new Rect ();
			// An outer radius of 13 and an inner radius of 11 units times the scale leave a
			// coloured ring; for example, scale 2 gives radii 26 and 22.
			int markerSize = (int)(13 * view.getScale());
			int innerMarkerSize = (int)(11 * view.getScale());
			
			float scaledText = 12.0f * view.getScale();
			
			Paint paint = new Paint ();
	
			paint.setAntiAlias (true);
			paint.setStrokeCap (Paint.Cap.ROUND);
	
			StopMarker current = markers;
			
			Rect visible = canvas.getClipBounds();
			Rect intersectionRect = new Rect();
			
			int r, g, b;
			Point point1;
			
			while (current != null) {

				point1 = current.getPoint();
				Point point2 = view.mapToScreen(point1.x, point1.y);

				// Splits out the low 24 colour bits and draws with alpha 255; for example,
				// 0x336699 gives r 51, g 102 and b 153.
				r = (int)((current.getColor() & 0x00FF0000) >> 16);
				g = (int)((current.getColor() & 0x0000FF00) >> 8);
				b = (int)(current.getColor() & 0x000000FF);
															
				if (point2 != null) {
					paint.setARGB (255, r, g, b);
					
					RectF markerRect = new RectF (point2.x - markerSize, point2.y - markerSize, 
		      				  	         point2.x + markerSize, point2.y + markerSize);
					
		            // intersect returns false when the disc's box and the clip don't overlap, and
		            // the marker is then skipped before anything is drawn.
		            intersectionRect.set((int)markerRect.left, (int)markerRect.top, (int)markerRect.right, (int)markerRect.bottom);
					if (!intersectionRect.intersect(visible)) {
						current = current.getNext();
						continue;
					}
					
					canvas.drawOval (markerRect, paint);
				}
														
				// If mapToScreen returns null, neither the inner disc nor the label is drawn.
				point1 = current.getPoint();
				point2 = view.mapToScreen(point1.x, point1.y);

				if (point2 != null) {
					paint.setARGB (255, 255, 255, 255);
					
					canvas.drawOval (new RectF (point2.x - innerMarkerSize, point2.y - innerMarkerSize, 
		        			   		 			point2.x + innerMarkerSize, point2.y + innerMarkerSize), paint);
					
					String text = current.getLabel();		
	
					paint.setTextSize (scaledText);
					paint.setAntiAlias(true);
					
					paint.setTypeface(Typeface.DEFAULT_BOLD);
					paint.setARGB(255, r, g, b);
					paint.getTextBounds(text, 0, text.length(), bounds);
					
					float stringWidth = paint.measureText(text);
					
					// The label is centred on its measured width and lowered by half its glyph
					// height; for example, width 30 at x 100 starts at 85.
					canvas.drawText (text, point2.x - stringWidth/2, 
							point2.y + bounds.height() / 2, paint);
				}
				
				current = current.getNext();
			}	
		}
	}
	public final void addMarker(StopMarker marker) {
		if (markers != null) {
			StopMarker pp = markers;
			// Appending walks to the tail, so adding n markers one by one costs time on the order
			// of n squared. A marker that already has a next brings its whole chain along.
			for (pp = markers; pp.getNext() != null; pp = pp.getNext());
			pp.setNext(marker);
		}
		else
			markers = marker;
	}
	public final boolean isActive() {
		return active;
	}
	public final void activate() { 
			this.active = true; 
	}
	public final void deactivate(){
			this.active = false;
	}
	public final void clearMarkers() { this.markers = null; }
}
