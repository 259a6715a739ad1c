/*
 * Draws a route kept as a singly linked list of PathPoint nodes starting at head; append extends
 * the list at the tail and clear empties it. While the overlay is shown, draw walks the list three
 * times: white highlight lines, coloured lines on top of them, then ringed markers, with running
 * numbers on types 1 to 3. It then marks the view's centre while locating, or otherwise the hit
 * stop from MapRegistry.current. getBounds reports the padded extent of the points in map
 * coordinates.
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
import android.view.Display;

/**
 * Draws the route as a linked list of points: highlighted line segments,
 * numbered stop markers and a marker for the current or selected location.
 */
public final class RouteOverlay extends MapOverlay {
    protected final Paint paint;
    protected boolean visible;
    /**
     * First node of the route, or null when the route is empty; the rest is reached through
     * getNext.
     */
    private PathPoint head;
    int strokeWidth;
    float textSize;
    
    public RouteOverlay(Context ctx) {
        this.paint = new Paint();
        this.visible = false;
        this.head = null;
        this.strokeWidth = 4;
        this.textSize = 24;
        // The context must be an Activity, or the cast fails. Its display density scales the
        // defaults, so density 2 turns a stroke of 4 into 8 and a text size of 24 into 48.
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = (Activity) ctx;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // Ensure the stroke is legible on high density screens.
        strokeWidth *= metrics.density;
        textSize *= metrics.density;
    }
    
    
    public final void draw(Canvas canvas, ZutiMapView mapView) {
    	// Base sizes in pixels at scale 1 or below. Above scale 1 each is multiplied by the scale
    	// and truncated, so at scale 1.5 placemarkRadius becomes 16 and highlightWidth becomes 19.
    	int strokeWidth = 9, startStopRadius = 9,
    		placemarkRadius = 11, brightMarkerRadius = 7,
    		numberRadius = 9, highlightWidth = 13;
    	float numberSize = 14.0f;
		if (visible) {
	        Rect bounds = new Rect();
	        if (mapView.getScale() > 1.0f) {
	        	startStopRadius = (int) (9.0f * mapView.getScale());
	        	placemarkRadius = (int) (11.0f * mapView.getScale());
	        	brightMarkerRadius = (int) (7.0f * mapView.getScale());
	        	numberRadius = (int) (9.0f * mapView.getScale());
	        	highlightWidth = (int) (13.0f * mapView.getScale());
	        	strokeWidth = (int) (9.0f * mapView.getScale());
	        	numberSize = 14.0f * mapView.getScale();
	        }
	        Paint paint = new Paint();
	        paint.setAntiAlias(true);
	        paint.setStrokeCap(Paint.Cap.ROUND);
	        
	        // Highlight path with solid white.
	        PathPoint elem = head;
	        // Each node is paired with its successor, so n nodes give n - 1 segments, and a single
	        // node or an empty list draws no lines.
	        while (elem != null && elem.getNext() != null) {
	        	Point p1 = elem.getPoint();
	            Point p2 = elem.getNext().getPoint();
	            // A node with no point drops both segments that touch it, which leaves a gap in
	            // the line.
	            if (p1 == null || p2 == null) {
	                elem = elem.getNext();
	                continue;
	            }
	            int startx = p1.x;
	            int starty = p1.y;
	            int stopx = p2.x;
	            int stopy = p2.y;
	            int color = elem.getColor();
	        	paint.setColor(color);
	        	Point pt1 = mapView.mapToScreen(startx, starty);
	        	Point pt2 = mapView.mapToScreen(stopx, stopy);
	        	if (!(pt1 == null || pt2 == null)) {
	        		paint.setARGB(255, 255, 255, 255);
	        		// At scale 1 this line is 13 wide against the coloured stroke of 9, so the
	        		// later pass leaves a white edge of 2 pixels on each side.
	        		paint.setStrokeWidth(highlightWidth);
	        		canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
	        	}
	        	elem = elem.getNext();
	        }
	        
	        // Draw each path segment in the correct color.
		        elem = head;
		        // This pass must come after the highlight pass so that the coloured line sits on
		        // top of the white one.
		        while (elem != null && elem.getNext() != null) {
		        	Point p1 = elem.getPoint();
		            Point p2 = elem.getNext().getPoint();
		            if (p1 == null || p2 == null) {
		                elem = elem.getNext();
		                continue;
		            }
		            int startx = p1.x;
		            int starty = p1.y;
		            int stopx = p2.x;
		            int stopy = p2.y;
		            int color = elem.getColor();
		        	paint.setColor(color);
		        	Point pt1 = mapView.mapToScreen(startx, starty);
		        	Point pt2 = mapView.mapToScreen(stopx, stopy);
		        	if (!(pt1 == null || pt2 == null)) {
		        		// A segment takes the colour of its starting node, not of the node where
		        		// it ends.
		        		paint.setColor(elem.getColor());
		        		paint.setStrokeWidth(strokeWidth);
		        		canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
		        	}
		        	elem = elem.getNext();
		        }
	        
	        // Draw any markers for placemarks. Sizes will change with zoom.
	        elem = head;
	        // Running number for types 1 to 3: type 1 resets it to 1 and types 2 and 3 add one, so
	        // types 1, 3, 2, 2 show 1, 2, 3, 4. A type 2 or 3 before any type 1 starts at 1, and
	        // type 4 is never numbered.
	        int markerNumber = 0;
	        while (elem != null) {
	        	// Draw the outer ring of the marker: white for type 4, black for types 1 to 3.
	        	Point mapPt = elem.getPoint();
	        	// As in the line passes, a point with no position is skipped.
	        	Point screenPt = mapPt == null ? null : mapView.mapToScreen(mapPt.x, mapPt.y);
	        	// Rings are drawn before fills, and each fill is smaller and drawn over its ring.
	        	// At scale 1 this leaves a black band of 2 pixels around types 1 to 3 (11 against
	        	// 9) and a white band of 2 around type 4 (9 against 7).
	        	if (elem.getIndex() == 4 && screenPt != null) {
	        		paint.setARGB(255, 255, 255, 255);
	        		canvas.drawOval(new RectF(
	        				screenPt.x - startStopRadius, screenPt.y - startStopRadius,
	        				screenPt.x + startStopRadius, screenPt.y + startStopRadius),
	        				paint);
	        	}
	        	if (elem.getIndex() == 1 && screenPt != null) {
	        		paint.setARGB(255, 0, 0, 0);
	        		canvas.drawOval(new RectF(
	        				screenPt.x - placemarkRadius, screenPt.y - placemarkRadius,
	        				screenPt.x + placemarkRadius, screenPt.y + placemarkRadius),
	        				paint);
	        	}
	        	if (elem.getIndex() == 2 && screenPt != null) {
	        		paint.setARGB(255, 0, 0, 0);
	        		canvas.drawOval(new RectF(
	        				screenPt.x - placemarkRadius, screenPt.y - placemarkRadius,
	        				screenPt.x + placemarkRadius, screenPt.y + placemarkRadius),
	        				paint);
	        	}
	        	if (elem.getIndex() == 3 && screenPt != null) {
	        		paint.setARGB(255, 0, 0, 0);
	        		canvas.drawOval(new RectF(
	        				screenPt.x - placemarkRadius, screenPt.y - placemarkRadius,
	        				screenPt.x + placemarkRadius, screenPt.y + placemarkRadius),
	        				paint);
	        	}
	            Point p1 = elem.getPoint();
	        	Point pt1 = p1 == null ? null : mapView.mapToScreen(p1.x, p1.y);
	    		// Draw the inner fill of the marker; types 1 to 3 are numbered.
	    		if (elem.getIndex() == 4 && pt1 != null) {
	    			paint.setARGB(255, 0, 0, 0);
	    			canvas.drawOval(new RectF(
	    					pt1.x - brightMarkerRadius, pt1.y - brightMarkerRadius,
	    					pt1.x + brightMarkerRadius, pt1.y + brightMarkerRadius),
	    					paint);
	    		}
	        	// Type 1 is filled green, type 2 red and type 3 yellow; the number is drawn in
	        	// bold black on top.
	        	if (elem.getIndex() == 1 && pt1 != null) {
	        		paint.setARGB(255, 0, 255, 0);
	        		canvas.drawOval(new RectF(
	        				pt1.x - numberRadius, pt1.y - numberRadius,
	        				pt1.x + numberRadius, pt1.y + numberRadius),
	        				paint);
					markerNumber = 1;
	        		String str = Integer.toString(markerNumber);
	        		paint.setTextSize(numberSize);
	        		paint.setAntiAlias(true);
	        		paint.setTypeface(Typeface.DEFAULT_BOLD);
	        		paint.setARGB(255, 0, 0, 0);
	        		// Centres the text: x moves left by half the measured width and the baseline
	        		// drops by half the glyph bounds height, so bounds 10 high put the baseline at
	        		// pt1.y + 5.
	        		paint.getTextBounds(str, 0, str.length(), bounds);
	        		float textWidth = paint.measureText(str);
	        		canvas.drawText(str, pt1.x - (textWidth / 2.0f),
	        				pt1.y + (int) (bounds.height() / 2), paint);
	        	}
	        	if (elem.getIndex() == 2 && pt1 != null) {
	        		paint.setARGB(255, 255, 0, 0);
	        		canvas.drawOval(new RectF(
	        				pt1.x - numberRadius, pt1.y - numberRadius,
	        				pt1.x + numberRadius, pt1.y + numberRadius),
	        				paint);
					markerNumber++;
	        		String str = Integer.toString(markerNumber);
	        		paint.setTextSize(numberSize);
	        		paint.setAntiAlias(true);
	        		paint.setTypeface(Typeface.DEFAULT_BOLD);
	        		paint.setARGB(255, 0, 0, 0);
	        		paint.getTextBounds(str, 0, str.length(), bounds);
	        		float textWidth = paint.measureText(str);
	        		canvas.drawText(str, pt1.x - (textWidth / 2.0f),
	        				pt1.y + (int) (bounds.height() / 2), paint);
	        	}
	        	if (elem.getIndex() == 3 && pt1 != null) {
	        		paint.setARGB(255, 255, 255, 0);
	        		canvas.drawOval(new RectF(
	        				pt1.x - numberRadius, pt1.y - numberRadius,
	        				pt1.x + numberRadius, pt1.y + numberRadius),
	        				paint);
					markerNumber++;
	        		String str = Integer.toString(markerNumber);
	        		paint.setTextSize(numberSize);
	        		paint.setAntiAlias(true);
	        		paint.setTypeface(Typeface.DEFAULT_BOLD);
	        		paint.setARGB(255, 0, 0, 0);
	        		paint.getTextBounds(str, 0, str.length(), bounds);
	        		float textWidth = paint.measureText(str);
	        		canvas.drawText(str, pt1.x - (textWidth / 2.0f),
	        				pt1.y + (int) (bounds.height() / 2), paint);
	        	}
	        	elem = elem.getNext();
	        }
	        
	        // Draw a marker at the centre point while locating.
	        if (mapView.getLocating()) {
	        	// These sizes always follow the scale, even below 1, unlike the route sizes: at
	        	// scale 0.5 the disc radius is 4 and the dot radius is 3.
	        	int radius = (int) (9.0f * mapView.getScale());
		        int dotRadius = (int) (7.0f * mapView.getScale());
				Point centrePt = null;
				if (mapView.getLocating()) {
					centrePt = mapView.getCentrePoint();
				}
				// The route colour may not be available yet.
				int r = 0, g = 0, b = 0, color = 0;
				try {
					RouteSection section = MapRegistry.current.getCurrentEdge();
					r = section.service.red;
					g = section.service.green;
					b = section.service.blue;
					// Packs the service colour as opaque ARGB, so red 255, green 128, blue 0 gives
					// 0xFFFF8000. If the lookup throws, color stays 0, whose alpha is zero, so the
					// inner dot is invisible and the contrast disc comes out white.
					color = 0xff000000 + (r << 16) + (g << 8) + b;
				} catch (Exception ex) {
					// Keep the default colour.
				}
				if (centrePt != null) {
					Paint brush = new Paint();
					brush.setStyle(Paint.Style.STROKE);
					brush.setStrokeWidth(5);
					brush.setARGB(255, 0, 0, 255);
					brush.setAntiAlias(true);
					int redComp = (int) (0xff0000 & color) >> 16;
					int greenComp = (int) (0x00ff00 & color) >> 8;
					int blueComp = (int) (0x0000ff & color);
					int ringRadius = (int) (15.0f * mapView.getScale());
					centrePt.x = (int) (centrePt.x * mapView.getScale());
					centrePt.y = (int) (centrePt.y * mapView.getScale());
					// First of three layers: a blue ring of radius 15 times scale and width 5. The
					// contrast disc and then the route colour dot follow, each smaller and drawn
					// over the last.
					canvas.drawOval(new RectF(
							centrePt.x - ringRadius, centrePt.y - ringRadius,
							centrePt.x + ringRadius, centrePt.y + ringRadius), brush);
					brush.setStyle(Paint.Style.FILL);
					// Pick white or black for the best contrast with the route colour.
					double relativeRedComp = (double) redComp / 255;
					relativeRedComp *= 0.3;
					double relativeGreenComp = (double) greenComp / 255;
					relativeGreenComp *= 0.59;
					double relativeBlueComp = (double) blueComp / 255;
					relativeBlueComp *= 0.11;
					double brightness = relativeRedComp + relativeGreenComp + relativeBlueComp;
					if (brightness < 0.5) {
						brush.setARGB(255, 255, 255, 255);
					} else {
						brush.setARGB(255, 0, 0, 0);
					}
					canvas.drawOval(new RectF(
							centrePt.x - radius, centrePt.y - radius,
							centrePt.x + radius, centrePt.y + radius), brush);
					brush.setColor(color);
					canvas.drawOval(new RectF(
							centrePt.x - dotRadius, centrePt.y - dotRadius,
							centrePt.x + dotRadius, centrePt.y + dotRadius), brush);
				}
	        } else {
	        	// When not locating, a blue ring marks the hit stop. Its radius is 17 and its
	        	// outline 4 at scale 1 or below, and both are scaled above that, so scale 2 gives
	        	// 34 and 8.
	        	int radius = 17;
	        	int outlineWidth = 4;
		        if (mapView.getScale() > 1.0f) {
		        	radius = (int) (17.0f * mapView.getScale());
		        	outlineWidth = (int) (4.0f * mapView.getScale());
		        }
				Point centrePt = null;
				if (mapView.getLocating()) {
					centrePt = mapView.getCentrePoint();
				} else {
					// The hit stop's map coordinates become the centre; with no hit stop, nothing
					// is drawn.
					Placemark placemark = MapRegistry.current.getHitStop();
					if (placemark != null) {
						centrePt = new Point(placemark.x, placemark.y);
					}
				}
				if (centrePt != null) {
					Paint brush = new Paint();
					brush.setStyle(Paint.Style.STROKE);
					brush.setStrokeWidth(outlineWidth);
					brush.setARGB(255, 0, 0, 255);
					brush.setAntiAlias(true);
					centrePt.x = (int) (centrePt.x * mapView.getScale());
					centrePt.y = (int) (centrePt.y * mapView.getScale());
					canvas.drawOval(new RectF(
							centrePt.x - radius, centrePt.y - radius,
							centrePt.x + radius, centrePt.y + radius), brush);
				}
	        }
		}
	}
    
	/**
	 * Append a point at the end of the list.
	 */
	public final void append(PathPoint elem)
    {
    	// Walks from head to the last node, so each append takes time in proportion to the list
    	// length. The appended node keeps its own next link, so a whole chain can be attached at
    	// once.
    	if (head != null)
    	{
    		PathPoint p = head;
    		while (p.getNext() != null)
    		{
    			p = p.getNext();
    		}
    		p.setNext(elem);
    	}
    	else
    	{
    		head = elem;
    	}
    }
	
    
    public final boolean isVisible() {
        return visible;
    }
    
    
    public final void show() {
        this.visible = true;
    }
    
    
    public final void hide() {
        this.visible = false;
    }

    
    /**
     * Unions a square of side 22 around each point. The first union replaces the empty rect, so a
     * single point at (100, 50) yields (89, 39, 111, 61).
     */
    public final RectF getBounds() {
		RectF rect = new RectF();
		rect.setEmpty();
	    PathPoint elem = head;
	    // Pad the bounds to take the markers into account.
	    int radius = 11;
	    // The pad of 11 matches placemarkRadius at scale 1, and the result is in map coordinates.
	    // An empty list returns an empty rect, and a point with no position is left out.
	    while (elem != null) {
	    	Point pt = elem.getPoint();
	    	if (pt != null) rect.union(new RectF(
	    		pt.x - radius, pt.y - radius,
	    		pt.x + radius, pt.y + radius
	    	));
	    	elem = elem.getNext();
	    }
	    return rect;
	}
	
	
	/**
	 * Only drops the head reference; the nodes are not unlinked from each other.
	 */
	public final void clear() {
		this.head = null;
	}

}
