/*
 * Draws a rounded two-band callout with a pointer triangle and an arrow icon, placed above or
 * below a point. The point is the hit stop, labelled with its name and its line's name, or
 * otherwise the current address when it projects onto the tile. Sizes are given in dp and turned
 * into pixels once in the constructor, and text wider than the limit is cut and given an ellipsis.
 * draw leaves the callout's final rectangle in bounds, which the touch methods test. A tap counts
 * only when it goes down inside that rectangle and also comes up inside it.
 */
package com.nornero.zuti;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Address;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.nornero.zuti.nycLite.R;

public final class CalloutOverlay extends MapOverlay {
	
	/**
	 * Sizes are in dp and are multiplied by the density in the constructor. Because the fields are
	 * ints, the result truncates; at density 0.75, for example, 6 becomes 4 rather than 4.5.
	 */
	int                   	headerHeight 	= 20;
	int						bodyHeight		= 20;
	int                   	arrowSize    	= 16;
	int                   	scrollThreshold = 56;
	int                   	gap          	= 6;
	int                   	textPadding  	= 6;
	int						titleTopOffset 	= 8;
	int						titleTextSize 	= 14;
	int						subtitleTextSize = 12;
	int						edgeGap			= 8;
	int						arrowHalfWidth 	= 8;
	int						maxWidth		= 220;
	int						iconMargin		= 20;
	int						bottomPadding	= 20;
	int						iconPadding		= 6;

	/**
	 * Created lazily on first use, so they pick up text sizes that the constructor has already
	 * scaled.
	 */
	private   Paint       	fillPaint;
	private   Paint       	titlePaint;
	private   Paint       	subtitlePaint;
	private   RectF       	bounds;

	protected final Paint 	paint 			= new Paint ();
	protected boolean		active			= false;
	private Bitmap			arrowIcon;
	/**
	 * pressed selects the highlight colour; tapped remembers that the touch went down inside the
	 * callout.
	 */
	private boolean			pressed			= false;
	private boolean			tapped			= false;

	public CalloutOverlay(Context context) {
	
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		headerHeight 	*= displayMetrics.density;
		bodyHeight		*= displayMetrics.density;
		arrowSize    	*= displayMetrics.density;
		scrollThreshold *= displayMetrics.density;
		gap          	*= displayMetrics.density;
		textPadding  	*= displayMetrics.density;
		titleTopOffset 	*= displayMetrics.density;
		titleTextSize	*= displayMetrics.density; 
		subtitleTextSize *= displayMetrics.density;
		edgeGap			*= displayMetrics.density;
		arrowHalfWidth	*= displayMetrics.density;
		iconMargin		*= displayMetrics.density;
		iconPadding		*= displayMetrics.density;
		
		// The limit becomes two thirds of the screen width; for example, 720 pixels gives 720 -
		// 240 = 480.
		maxWidth = displayMetrics.widthPixels - (displayMetrics.widthPixels / 3);
		
        arrowIcon = BitmapFactory.decodeResource (context.getResources(), R.drawable.marker_arrow);

	}

	/**
	 * The paint object is made once, but its colour is set again on every call, so the callout
	 * turns bluish while pressed.
	 */
	private Paint obtainFillPaint () {
		if (fillPaint == null) {
			fillPaint = new Paint ();
			fillPaint.setAntiAlias (true);
		}

		if (pressed == true)
			fillPaint.setARGB (220, 50, 50, 165);
		else
			fillPaint.setARGB (210, 40, 40, 40);
		
		return fillPaint;
	}

	private Paint obtainTitlePaint () {
		if (titlePaint == null) {
			titlePaint = new Paint ();
			titlePaint.setTextSize (titleTextSize);
			titlePaint.setARGB (255, 255, 255, 255);
			titlePaint.setAntiAlias (true);
			titlePaint.setTypeface (Typeface.DEFAULT_BOLD);
		}

		return titlePaint;
	}

	private Paint obtainSubtitlePaint () {
		if (subtitlePaint == null) {
			subtitlePaint = new Paint ();
			subtitlePaint.setTextSize (subtitleTextSize);
			subtitlePaint.setARGB (255, 255, 255, 255);
			subtitlePaint.setAntiAlias (true);
			subtitlePaint.setTypeface (Typeface.DEFAULT_BOLD);
		}

		return subtitlePaint;
	}
	
	public final void activate()	{ this.active = true; }

	public final void draw (Canvas canvas, ZutiMapView view) {
		String titleFinal = null;
		String subtitleFinal = null;
		boolean above = false;
		
		String title = null;
		String subtitle = null;
		
		boolean drawCallout = false;
		
		// A stop hit takes precedence over the address; if neither yields a point, drawCallout
		// stays false and nothing is drawn.
		if (active && MapRegistry.current != null) {
			
			int x = 0;
			int y = 0;
	
			Address address = null;
			Placemark hit = MapRegistry.current.getHitStop();
			TappableRegion line = MapRegistry.current.findLineOfStop (hit);
			address = MapRegistry.current.getAddress();
			
			if (hit != null && line != null) {
	
				title = new String (hit.name);
				subtitle = new String (line.name);
				// Strips the marker text from the line name; for example, "##TappableLocations_A"
				// shows as "A".
				subtitle = subtitle.replace ("##TappableLocations_", "");
	
				titleFinal = new String(title);
				subtitleFinal = new String(subtitle);
					
				// The stop's tile coordinates are multiplied by the view scale to reach canvas
				// coordinates; for example, x 100 at scale 1.5 gives 150.
				x = (int)(hit.x * view.getScale());
				y = (int)(hit.y * view.getScale());
	
				drawCallout = true;
			}
			else if (address != null){
	
				// Missing address lines become empty strings, so the text measuring below never
				// receives null.
				if (address.getAddressLine(0) != null) {
					title = address.getAddressLine(0);
				}
				else {
					title = "";
				}
				
				if (address.getAddressLine(1) != null) {
					subtitle = address.getAddressLine(1);
				}
				else {
					subtitle = "";
				}
	
				titleFinal = new String(title);
				subtitleFinal = new String(subtitle);
	
				Point addressLocation = new Point();
	
				if (MapRegistry.current.projectToTile(address.getLatitude(), address.getLongitude(), addressLocation)) {
	
					x = (int)(addressLocation.x * view.getScale());
					y = (int)(addressLocation.y * view.getScale());
	
					drawCallout = true;
				}	
			}
			
			if (drawCallout) {
	
				// Points more than scrollThreshold pixels below the top of the visible area get
				// the callout above them; nearer the top it goes below.
				if (y - view.getScrollY() > scrollThreshold)
					above = true;
				
				Rect titleRect = new Rect();
				Rect subtitleRect = new Rect();
	
				obtainTitlePaint().getTextBounds(titleFinal, 0, titleFinal.length(), titleRect);
				obtainSubtitlePaint().getTextBounds(subtitleFinal, 0, subtitleFinal.length(), subtitleRect);
				
				// Each pass cuts one more character from the untruncated title, appends "..." and
				// measures again until the text fits within maxWidth less both paddings. For
				// example, a 40-character title becomes 39 characters plus "...", then 38 plus
				// "...".
				int i = 1;
				while (titleRect.width() > (maxWidth - (textPadding * 2))) {
					titleFinal = title.substring(0, title.length() - i);
					titleFinal += "...";
					
					obtainTitlePaint().getTextBounds(titleFinal, 0, titleFinal.length(), titleRect);
					i++;
				}
				
				i = 1;
				while (subtitleRect.width() > (maxWidth - (textPadding * 2))) {
					subtitleFinal = subtitle.substring(0, subtitle.length() - i);
					subtitleFinal += "...";
					
					obtainSubtitlePaint().getTextBounds(subtitleFinal, 0, subtitleFinal.length(), subtitleRect);
					i++;
				}
	
				// For example, texts 100 and 80 wide with padding 9, icon margin 30 and icon
				// padding 9 give min(118, maxWidth) + 30 + 18 = 166.
				int width = Math.max (titleRect.width(), subtitleRect.width());
	
				width = Math.min (width + (textPadding * 2), maxWidth) + iconMargin + (iconPadding * 2);
				
				bounds = new RectF (0, 0, width, headerHeight + bodyHeight);
	
				// The box is centred on x and then pushed back inside the view. If x itself lies
				// within edgeGap + arrowHalfWidth of an edge, the box is shifted past that edge so
				// the pointer stays that far inside the box.
				int left = x - width / 2;
	
	            if (left < view.getScrollX()) {
	            	if (x < (view.getScrollX() + edgeGap + arrowHalfWidth)) {
	            		left = x - edgeGap - arrowHalfWidth;
	            	}
	            	else {
	            		left = view.getScrollX();	
	            	}
	            }
	
	            if (left + width > view.getScrollX() + view.getWidth ()) {
	    			if (x > (view.getScrollX() + view.getWidth() - edgeGap - arrowHalfWidth)) {
	    				left = (x + edgeGap + arrowHalfWidth) - width;
	    			}
	            	else {
	            		left = view.getScrollX() + view.getWidth() - width;
	            	}
	            }            
	
				int top;
				if (above == true) {
					top = (int)(y - bounds.height() - arrowSize);
				}
				else {
					top = y + arrowSize;
				}
	
				// bounds moves from the origin to its final place and keeps it for the hit tests
				// in the touch methods.
				bounds.offset (left, top);
	
				canvas.drawRoundRect (bounds, 5.0f, 5.0f, obtainFillPaint());
				
				// The body is a second translucent rounded rectangle starting headerHeight down,
				// so the lower band is painted twice and looks denser than the header.
				RectF bodyRect = new RectF (bounds);
				
				bodyRect.top += headerHeight;
				
				canvas.drawRoundRect (bodyRect, 5.0f, 5.0f, obtainFillPaint());
								
				int textX = left + textPadding;
				// Both baselines sit half the title size below titleTopOffset; the subtitle is
				// moved one headerHeight further down.
				int titleTextY = top + titleTopOffset + (titleTextSize / 2);
				int subtitleTextY = top + titleTopOffset + (titleTextSize / 2) + headerHeight;
				
				canvas.drawText (titleFinal, textX, titleTextY, obtainTitlePaint());
				canvas.drawText (subtitleFinal, textX, subtitleTextY, obtainSubtitlePaint());
				
				Path arrow = new Path ();
								
				// The triangle's tip is the point itself, and its base is arrowSize away toward
				// the box and 2 * arrowHalfWidth wide.
				arrow.moveTo (x, y);
				
				if (above) {
					arrow.lineTo (x - arrowHalfWidth, y - arrowSize);
					arrow.lineTo (x + arrowHalfWidth, y - arrowSize);
				} 
				else {
					arrow.lineTo (x - arrowHalfWidth, y + arrowSize);
					arrow.lineTo (x + arrowHalfWidth, y + arrowSize);
				}		
				
				arrow.close ();
	
                canvas.drawPath (arrow, obtainFillPaint());
                
                if (above) {
            	    canvas.drawPath (arrow, obtainFillPaint());
                }                

                // The icon is aligned to the right edge, inside the icon margin and padding, and
                // centred vertically on the whole callout.
                canvas.drawBitmap(arrowIcon, left + width - iconMargin - iconPadding, 
                						 top + bounds.height() / 2 - arrowIcon.getHeight() / 2, null);
			}
		}
	}

	public final void deactivate() {
		this.active = false;
	}

	public final boolean onTouchDown(MotionEvent event, ZutiMapView view) {

		// Converts the touch into the same scrolled coordinates that draw used for bounds.
		Point touched =  view.screenToScrollPoint((int)event.getX(), (int)event.getY());

		if (active && bounds != null && bounds.contains (touched.x, touched.y)) {
			pressed = true;
			tapped = true;
			view.postInvalidate ();
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Clears only the highlight; it never consumes the event.
	 */
	public final boolean onTouchCancel(ZutiMapView view) {
		if (pressed) {
			pressed = false;
			view.postInvalidate ();
		}
		
		return false;
	}
	/**
	 * The highlight is cleared first on every release. tapped is reset whatever the outcome, so
	 * the next touch starts fresh.
	 */
	public final boolean onTouchUp(MotionEvent event,ZutiMapView view) {

		boolean handled = false;
		
		if (pressed) {
			pressed = false;
			view.postInvalidate ();
		}

		Point touched =  view.screenToScrollPoint((int)event.getX(), (int)event.getY());

		if (tapped && active && bounds != null && bounds.contains (touched.x, touched.y)) {
			handled = true;
		}
		
		tapped = false;

		return handled;
	}
}
