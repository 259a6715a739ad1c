/*
 * Displays a scrollable, zoomable map as stacked overlay layers: tiles, route, stop markers,
 * endpoints, callout and location, drawn in that order each frame. The current scale and the
 * view's scroll offset together turn map units into pixels, and the map spans 2994 by 3469 units
 * at scale 1; the scroll methods here clamp to that extent and centre the map when it is smaller
 * than the view. Touch input feeds a scale detector and a gesture detector, and onTap and
 * onLocationChanged consult MapRegistry.current for stops and modes. While needsCentre is set,
 * scrollToMap only stores a pending centre, which onLayout applies after creating the tile layer.
 */
package com.nornero.zuti;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Scroller;
import android.widget.Toast;

import com.nornero.zuti.animation.ZoomAnimation;
import com.nornero.zuti.location.GeoPoint;
import com.nornero.zuti.nycLite.R;

public class ZutiMapView extends View {
	
	private final int unitSize = 300;
	
	/**
	 * Converts a screen point to map units as floats by adding the drawing rect's top-left (the
	 * scroll offset) and then dividing by scale; e.g. scroll (200,100), touch (50,50) and scale 2
	 * give (125,75).
	 */
	public final PointF screenToMapFloat(float screenX, float screenY) {
	    PointF result = new PointF(); // position in map coordinates
	    Rect rect = new Rect();
	    getDrawingRect(rect);
	    result.x = rect.left + screenX;
	    result.y = rect.top + screenY;
	    result.x = result.x / scale;
	    result.y = result.y / scale;
	    return result;
	}

	/**
	 * Same conversion as screenToMapFloat, but it reads the scroll directly and truncates to ints
	 * after dividing.
	 */
	private Point screenToMap(int screenX, int screenY) {
	    int mapX = (int)((getScrollX() + screenX)  / scale); 
	    int mapY = (int)((getScrollY() + screenY)  / scale);
	    return new Point(mapX, mapY);
	}
	
	/**
	 * Scales a map point into content pixels without subtracting the scroll offset, which suits
	 * the scroll-translated canvas used in drawing.
	 */
	protected Point mapToScreen(int mapX, int mapY) {
	    int screenX = (int)(mapX * scale);
	    int screenY = (int)(mapY * scale);
	    return new Point(screenX, screenY);
	}
	/**
	 * Adds the scroll offset only, giving unscaled content pixels rather than map units.
	 */
	protected Point screenToScrollPoint(int screenX, int screenY) {
	    int pointX = getScrollX() + screenX;
	    int pointY = getScrollY() + screenY;
	    return new Point(pointX, pointY);
	}

	// lifecycle
    
    Handler handler = new Handler();
    
    /**
     * True until the next onLayout; while set, scrollToMap only records its target in
     * pendingCentre, since the drawing rect has no size before layout.
     */
    private boolean needsCentre = true;
    /**
     * Map point to centre on at the next changed layout; cleared once applied.
     */
    private PointF pendingCentre = null;

    /**
     * Makes the next scrollToMap calls wait for a layout again.
     */
    final public void markNeedsCentre() {
        needsCentre = true;
    }

    /**
     * Writes the view state and the registry's search, GPS, endpoint, route and journey settings
     * to the private AppPrefs store; the centre is saved in map units, truncated to ints, so it
     * does not depend on the saved scale.
     */
    final public void savePreferences() {
        SharedPreferences prefs = this.activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        PointF centre = getCentre();
        edit.putInt("MapCentreX", (int) centre.x);
        edit.putInt("MapCentreY", (int) centre.y);
        edit.putFloat("MapScale", getScale());
        RoutePlanner registry = MapRegistry.current;
        if (registry != null) {
            edit.putString("SearchText", registry.getSearchText());
            edit.putString("SearchOnlineText", registry.getOnlineSearchText());
            boolean on = registry.isGpsOn();
            TrackingMode gpsMode = registry.getMode();
            edit.putBoolean("GPSOn", on);
            edit.putInt("GPSMode", TrackingMode.toCode(gpsMode));
            Placemark start = registry.getStartStop();
            // Start and end stops are stored by id and skipped when unset, so any earlier stored
            // value remains.
            if (start != null) 
            	edit.putInt("StartLocNum", start.id);
            Placemark end = registry.getEndStop();
            if (end != null) 
            	edit.putInt("EndLocNum", end.id);
            int fewest = registry.getRouteMode();
            // A negative route mode and a walk penalty of zero or less count as unset and leave
            // their stored keys unchanged.
            if (fewest >= 0) 
            	edit.putInt("Fewest", fewest);
            int transferTime = registry.getWalkPenalty();
            if (transferTime > 0) 
            	edit.putInt("TransferTime", transferTime);
            Notice notice = registry.getJourneys();
            // TimeZone is saved only when there are at least two notices; if several are selected,
            // the last one in the list wins.
            if (notice != null && notice.next != null) {
                while (notice != null) {
                    if (notice.selected) {
                        edit.putString("TimeZone", notice.name);
                    }
                    notice = notice.next;
                }
            }
        }
        // Putting null removes the CachedHTML entry; commit then writes everything synchronously.
        edit.putString("CachedHTML", null);
        edit.commit();
    }
	
    public static void onLongPress() {
    }

    public static void onShowPress() {
    }

    public static boolean onSingleTapUp() {
            return false;
    }

	// zoom and scroll
	final public void setScale(float newValue) {
	    // Clamps to 0.25 to 4, the same range zoomIn and zoomOut step within; e.g. 5 becomes 4 and
	    // 0.1 becomes 0.25.
	    float min = 0.25f;
	    this.scale = newValue < min ? min : newValue;
	    float max = 4f;
	    this.scale = scale > max ? max : scale;
	}

	public final void setScaleUnclamped(float newValue) {
	    // Only a floor of 0.1 applies, which lets showRoute zoom out past 0.25 to fit a large
	    // route.
	    float min = 0.1f;
	    scale = Math.max(min, newValue);
	}

    /**
     * Scrolls instantly so the map point sits in the middle of the view, clamped to the map
     * extent; with scale 1 and a 1000-pixel-wide view, mapX 100 gives max(0, -400) = 0 and mapX
     * 2900 gives min(2400, 1994) = 1994.
     */
    public final void centreOn(float mapX, float mapY) {
        Rect rect = new Rect(); // the visible part of the map
        getDrawingRect(rect);
        float top = 0;
        float bottom = 3469 * scale;
        float left = 0;
        float right = 2994 * scale;
        float minX = Math.min(Math.max(left, scale * mapX - rect.width() / 2), right - rect.width());
        float minY = Math.min(Math.max(top, scale * mapY - rect.height() / 2), bottom - rect.height());
        // When the scaled map is narrower than the view, a negative scroll centres it: scale 0.25
        // gives a width of 748.5, (int)(748.5 - 1000) = -251, and -251 / 2 = -125 in integer
        // division.
        if ((scale * 2994) < rect.width()) {
            minX = (int)((scale * 2994) - rect.width()) / 2;
        }
        if ((scale * 3469) < rect.height()) {
            minY = (int)((scale * 3469) - rect.height()) / 2;
        }
        // set scroll point to minX, minY
        scrollTo( (int)minX, (int)minY);
    }

    /**
     * Animated form of centreOn: computes the same clamped target, stores the scroll bounds for
     * computeScroll, then starts a one-second scroller run.
     */
    public final void scrollToMap(int mapX, int mapY) {
        
        // before the first layout only remember the point
        if (needsCentre) {
            pendingCentre = new PointF(mapX, mapY);
            return;
        }
    	
        Rect rect = new Rect(); // the visible part of the map
        getDrawingRect(rect);
        float top = 0;
        float bottom = 3469 * scale;
        float left = 0;
        float right = 2994 * scale;
        float minX = Math.max(left, scale * mapX - rect.width() / 2);
        float minY = Math.max(top, scale * mapY - rect.height() / 2);
        minX = Math.min(minX, right - rect.width());
        minY = Math.min(minY, bottom - rect.height());
        
        if ((scale * 2994) < rect.width()) {
            minX = (int)((scale * 2994) - rect.width()) / 2;
        }
        if ((scale * 3469) < rect.height()) {
            minY = (int)((scale * 3469) - rect.height()) / 2;
        }
        
        int currentScrollX = this.getScrollX();
        int currentScrollY = this.getScrollY();
        // Both branches reduce to (int)minX - currentScrollX; going from scroll 500 to target 200
        // gives -300.
        int dx = minX > currentScrollX ? (int)minX - currentScrollX : (currentScrollX - (int)minX) * -1;
        int dy = minY > currentScrollY ? (int)minY - currentScrollY : (currentScrollY - (int)minY) * -1;
        int duration = 1000;
        // These bounds keep the animation inside the map in computeScroll and replace any bounds
        // left by an earlier fling.
        maxScrollX = (int)((scale * 2994) - rect.width());
        maxScrollY = (int)((scale * 3469) - rect.height());
        minScrollX = 0;
        minScrollY = 0;
        // a map smaller than the view stays centred, as in onFling
        if ((scale * 2994) < rect.width()) minScrollX = maxScrollX = (int)minX;
        if ((scale * 3469) < rect.height()) minScrollY = maxScrollY = (int)minY;
        // postInvalidate triggers a redraw, and each draw calls computeScroll, which steps the
        // scroller frame by frame.
        scroller.startScroll(currentScrollX, currentScrollY, dx, dy, duration);
        postInvalidate();
    }
    
	// pointers

	Zuti activity;
    /**
     * Shared by scrollToMap and onFling; computeScroll applies its clamped position, while onDown,
     * the zoom methods, showRoute and releaseTiles abort it.
     */
    final Scroller scroller;
	private ScaleGestureDetector scaleDetector;
    TilesOverlay tileLayer;
    LocationOverlay locationLayer;
	private RouteOverlay routeLayer;
	private MarkerOverlay stopLayer;
	private CalloutOverlay markerLayer;
    private EndpointOverlay endpointLayer;

	// variables

	private Point centre = new Point();
    private boolean showingRoute = false;
    private boolean multiTouch = false;
    /**
     * While true, scroll, fling and trackball input are ignored, and a tap moves to the next stop
     * instead of hit-testing markers.
     */
    boolean locating = false;
    private boolean justLocated = false;
	Point scrollTarget = new Point();
	/**
	 * Pixels per map unit, so a screen position equals map position times scale minus scroll.
	 */
	float scale = 1f;

    /**
     * The context must be a Zuti activity because it is cast directly; the overlays are created
     * here, but the tile layer waits for the first layout.
     */
    public ZutiMapView(Context context) {
        super(context);
        
        // stash a reference to the activity
        this.activity = (Zuti) context;
		
        this.scroller = new Scroller(context);
        
        // set the background colour
        setBackgroundColor(0xFFC8C8C8);

        // prepare the gesture detector
        MapGestureListener gestureListener = new MapGestureListener(this, (byte) 0);
        gestureDetector = new GestureDetector(gestureListener);
        
        // prepare the scale gesture detector
        ScaleListener scaleListener = new ScaleListener(this, (byte) 0);
        scaleDetector = new ScaleGestureDetector(activity, scaleListener);

        // prepare the location overlay
        locationLayer = new LocationOverlay();

        // prepare the route overlay
        routeLayer = new RouteOverlay(activity);
		
        // prepare the stops overlay
        stopLayer = new MarkerOverlay(activity);

        // prepare the markers overlay
        markerLayer = new CalloutOverlay(activity);

        // prepare the endpoint overlay
        endpointLayer = new EndpointOverlay();
        
        // make sure this view can receive key events
        setFocusable(true);
    }
    
    private Placemark selected = null;

    @Override
    protected void onDetachedFromWindow() { 
    	// Map controls are hidden before the view leaves the window.
    	activity.hideMapControls();
    	super.onDetachedFromWindow(); 
    }

    /**
     * Layers are painted back to front, so tiles sit under everything and the location marker is
     * on top; the canvas already carries the scroll translation.
     */
    protected void onDraw(Canvas canvas) {
        tileLayer.draw(canvas);
        routeLayer.draw(canvas, this);
        stopLayer.draw(canvas, this);
        endpointLayer.draw(canvas, this);
        markerLayer.draw(canvas, this);
        locationLayer.draw(canvas, this);
    }
    
    /**
     * Scroll limits in pixels, set by onFling and scrollToMap and enforced in computeScroll; equal
     * min and max pin an axis when the map is smaller than the view.
     */
    int minScrollX, maxScrollX, minScrollY, maxScrollY;
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Any layout ends the waiting state, so later scrollToMap calls animate instead of only
        // being stored.
        needsCentre = false;

        // is this a new layout?
    	if (changed) {
	        // The tile layer is built on the first changed layout, once the view has a size; GPS
	        // updates are switched off, then either the route is refitted or, with the route layer
	        // visible, the map scrolls to the current stop.
	        if (tileLayer == null) {
	            // create the tile layer
	            tileLayer = new TilesOverlay(this);
	            activity.setGpsUpdates( false );
	            // check the map registry
	            if (showingRoute) {
	            	showRoute( false );
	            } else {
		            if (routeLayer.isVisible()) {
		            	Placemark focus = MapRegistry.current.getCurrentStop();
		            	if (focus != null) {
		            		scrollToMap(focus.x, focus.y);
		            	}
		            }
		        }
            }
			// A stored centre is applied only on a changed layout, after the tile layer exists,
			// and is then dropped.
			if (pendingCentre != null) {
	            centreOn(pendingCentre.x, pendingCentre.y);
	            pendingCentre = null;
	        }
		}    	
    }

    /**
     * Handles a tap in priority order: advance to the next stop while locating, open the location
     * screen when the callout is touched, otherwise hit-test stop markers in the visible map area.
     * It returns true even when nothing was hit.
     */
    public final boolean onTap(MotionEvent ev) {
        // check the map registry
        final RoutePlanner registry = MapRegistry.current;
        if (registry != null) {
            if (locating) {
                locating = false;
                justLocated = true;
                // Locating ends on this tap, and the map scrolls to the newly selected stop.
                MapRegistry.current.selectNextStop();
            	Placemark placemark = MapRegistry.current.getCurrentStop();
            	scrollToMap(placemark.x, placemark.y);
                return true;
            }

            // check whether the touch is on a calloutshape
            if (markerLayer.onTouchUp(ev, this)) {
            	activity.openLocationScreen();
            	return true;
            }

            // convert the touch point to map coordinates
            Point touch = screenToMap((int)ev.getX(), (int)ev.getY());

            // get the visible rectangle in map coordinates
            Point topLeft = screenToMap(0, 0);
            // The visible area in map units bounds the marker search; e.g. scroll (0,0), a
            // 1000x800 view and scale 2 give (0,0) to (500,400).
            Point bottomRight = screenToMap(getWidth(), getHeight());
            Rect area = new Rect();
            area.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);

            // test whether a marker was hit
            Placemark hit = MapRegistry.current.findStopInRect(touch.x, touch.y, area);
            if (hit != null) {
	            // The hit stop becomes the selected stop, its callout is activated and a redraw is
	            // queued.
	            MapRegistry.current.setHitStop(hit);
            	markerLayer.activate();
                postInvalidate();
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before Eclair a single pointer is assumed, because getPointerCount does not exist there.
        int pointerCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ? event.getPointerCount() : 1;
        // The scale detector sees every event; while it is scaling, the event is consumed and
        // nothing else runs.
        this.scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            // Once a second pointer appears, events are swallowed until the final single-pointer
            // ACTION_UP, which clears the flag, so the gesture detector does not treat the end of
            // a pinch as a scroll or fling.
            if (pointerCount > 1) {
                multiTouch = true;
            }
            if (multiTouch && pointerCount == 1 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                multiTouch = false;
                return true;
            }
            return multiTouch || gestureDetector.onTouchEvent(event) || (super.onTouchEvent(event));
        } else
        	return true;
    }

    private final GestureDetector gestureDetector;

    final Runnable redrawTask = new InvalidateRunnable(this);
    final Runnable scrollTask = new ScrollToTargetRunnable(this);

    @Override
    public void computeScroll() {
        // Applies the scroller's next position clamped to the stored bounds; onFling gives the
        // scroller unbounded limits, so clamping happens only here. The scroller is stopped early
        // when both axes had to be clamped.
        if (scroller.computeScrollOffset()) {
	        	int currx = scroller.getCurrX();
	        	int curry = scroller.getCurrY();
	        	int x = Math.max(Math.min(currx, maxScrollX), minScrollX);
	        	int y = Math.max(Math.min(curry, maxScrollY), minScrollY);
	        	if (x != scroller.getCurrX() && y != scroller.getCurrY()) {
	        		scroller.forceFinished(true);
	        	}
	        	scrollTo(x, y);
        }
    }

    /**
     * Starts a fling from the current scroll with negated velocity, because a finger moving right
     * must lower the scroll offset; the bounds stored here are enforced per frame in
     * computeScroll. Ignored while locating.
     */
    public final boolean onFling(float velocityX, float velocityY) {
        if (!locating) {
            Rect rect = new Rect(); // the visible part of the map
            getDrawingRect(rect);
            maxScrollX = (int)((scale * 2994) - rect.width());
            maxScrollY = (int)((scale * 3469) - rect.height());
            minScrollX = 0;
            minScrollY = 0;
            // a map smaller than the view stays centred
            if ((scale * 2994) < rect.width()) {
                // For a narrow map, min and max both become the centred offset, e.g. (int)(748.5 -
                // 1000) / 2 = -125, which pins that axis.
                minScrollX = (int)((scale * 2994) - rect.width());
                minScrollX /= 2;
                maxScrollX = minScrollX;
            }
            if ((scale * 3469) < rect.height()) {
                minScrollY = (int)((scale * 3469) - rect.height());
                minScrollY /= 2;
                maxScrollY = minScrollY;
            }
            scroller.fling(getScrollX(), getScrollY(), (int)-velocityX, (int)-velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
        return true;
    }

    /**
     * Scrolls by the drag distance but stops at the bounds: with scale 1, a 1000-pixel view and
     * scroll 1900, a distance of 200 would reach 2100, so only 94 is applied to land on 1994. It
     * also shows the map controls and cancels any callout press.
     */
    public final boolean onScroll(float distanceX, float distanceY) {
        if (!locating) {
            activity.showMapControls();
            markerLayer.onTouchCancel(this);
            float newScrollX = getScrollX() + distanceX;
            float newScrollY = getScrollY() + distanceY;
            Rect rect = new Rect(); // the visible part of the map
            getDrawingRect(rect);
            float maxX = (int)((scale * 2994) - rect.width());
            float maxY = (int)((scale * 3469) - rect.height());
            float minX;
            if ((scale * 2994) < rect.width()) {
                minX = (int)((scale * 2994) - rect.width()) / 2f;
                maxX = minX;
            } else {
                minX = 0;
            }
            float minY;
            if ((scale * 3469) < rect.height()) {
                maxY = minY = (int)((scale * 3469) - rect.height()) / 2f;
            } else {
                minY = 0;
            }
            // keep the scroll position inside the map bounds
            float dx = newScrollX <= minX ? minX - getScrollX() : distanceX;
            float dy = newScrollY <= minY ? minY - getScrollY() : distanceY;
            scrollBy((int)(newScrollX >= maxX ? maxX - getScrollX() : dx), (int)(newScrollY >= maxY ? maxY - getScrollY() : dy));
        }
        return true;
    }
    
    private Location lastLocation = null;
    
    public final Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Always records the fix, but moves the map only in tracking mode or while help is pending. A
     * fix that projects onto the map scrolls to it; otherwise, with help pending and hasNodes
     * true, the nearest stop with coordinates is announced with its distance, selected and
     * centred, and when hasNodes is false a not-on-the-map message is shown.
     */
    public final void onLocationChanged(Location location) {

        lastLocation = location;

        if (MapRegistry.current.getMode() == TrackingMode.TRACKING || MapRegistry.current.isShowHelp()) {
            Point point = new Point();
            if (MapRegistry.current.projectToTile(location.getLatitude(), location.getLongitude(), point)) {
                scrollToMap(point.x, point.y);
            } else if (MapRegistry.current.hasNodes() && MapRegistry.current.isShowHelp()) {
                Placemark nearest = MapRegistry.current.findNearestStop(location.getLatitude(), location.getLongitude());
                // A stop at latitude and longitude 0 counts as having no coordinates and is
                // skipped.
                if (nearest != null && (nearest.latitude != 0 || nearest.longitude != 0)) {
                    Double distance = RoutePlanner.distance(new GeoPoint(nearest.latitude, nearest.longitude), new GeoPoint(location.getLatitude(), location.getLongitude()));
                    // The distance shows in metres and miles, e.g. 1609.344 gives 1609m/1.00miles.
                    Toast toast = Toast.makeText(activity.getBaseContext(), activity.getString(R.string.Nearest_location) + " " + String.format("%.0f", distance) + "m/" + String.format("%.2f", distance / 1609.344) + "miles", Toast.LENGTH_LONG);
                    toast.show();
                    // select the stop marker
                    MapRegistry.current.setHitStop(nearest);
                    // centre on the stop marker
                    scrollToMap(nearest.x, nearest.y);
                    // show the stop marker in callout form
                    markerLayer.activate();
                }
            } else if (MapRegistry.current.isShowHelp()) {
	            Toast toast = Toast.makeText(activity.getBaseContext(), activity.getString(R.string.Not_currently_located_on_the_map), Toast.LENGTH_LONG );
	            toast.show();
            }
            // Help is cleared after the first fix handled here, so later fixes outside tracking
            // mode leave the map alone.
            MapRegistry.current.setShowHelp(false);
        }
    }

    /**
     * Trackball deltas are scaled by 50 pixels per unit, then clamped exactly as in onScroll.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
    	if (!locating) {
        	activity.showMapControls();
	        float dx = event.getX() * 50;
	        float dy = event.getY() * 50;
	    	float newScrollX = getScrollX() + dx;
	    	float newScrollY = getScrollY() + dy;
            Rect rect = new Rect(); // the visible part of the map
            getDrawingRect(rect);
            float maxX = (int)((scale * 2994) - rect.width());
            float maxY = (int)((scale * 3469) - rect.height());
            float minX;
            if ((scale * 2994) < rect.width()) {
                minX = (int)((scale * 2994) - rect.width()) / 2f;
                maxX = minX;
            } else {
                minX = 0;
            }
            float minY;
            if ((scale * 3469) < rect.height()) {
                maxY = minY = (int)((scale * 3469) - rect.height()) / 2f;
            } else {
                minY = 0;
            }
            // keep the scroll position inside the map bounds
            float clampedDx = newScrollX <= minX ? minX - getScrollX() : dx;
            float clampedDy = newScrollY <= minY ? minY - getScrollY() : dy;
            this.scrollBy((int)(newScrollX >= maxX ? maxX - getScrollX() : clampedDx), (int)(newScrollY >= maxY ? maxY - getScrollY() : clampedDy));
        }
        return true;
    }
    
    /**
     * Doubles the scale up to 4 and animates it about the current view centre; e.g. 3 becomes 4,
     * and at 4 no animation starts. Any running scroll is aborted first.
     */
    public final void zoomIn() {
        scroller.abortAnimation();
        // calculate the new zoom
        float newScale = scale * 2;
        if (newScale > 4) {
            newScale = 4;
        }
        // did the zoom change?
        if (scale != newScale) {
			// keep the view centre during the scale
            PointF centre = getCentre();
        	// replace the animation
            ZoomAnimation animation = new ZoomAnimation( this, scale, newScale, centre.x, centre.y );
            // listen for completion
            animation.setAnimationListener( animationListener );
            // start the new animation
            startAnimation( animation );
        }
    }

    /**
     * Halves the scale down to 0.25 and animates it about the view centre; e.g. 0.3 becomes 0.25,
     * and at 0.25 nothing starts.
     */
    public final void zoomOut() {
        scroller.abortAnimation();
        // calculate the new zoom
        float newScale = scale / 2;
        if (newScale < 0.25) {
            newScale = 0.25f;
        }
        // did the zoom change?
        if (scale != newScale) {
			// keep the view centre during the scale
            PointF centre = getCentre();
        	// replace the animation
            ZoomAnimation animation = new ZoomAnimation( this, scale, newScale, centre.x, centre.y );
            // listen for completion
            animation.setAnimationListener( animationListener );
            // start the new animation
            startAnimation( animation );
        }
    }

    public final void showLocation() {
        locationLayer.activate();
    }

    final Runnable blinkRedrawTask = new InvalidateRunnable(this);

    static void finishAnimation(ZutiMapView view) {
    	view.clearAnimation();
    }
    /**
     * Shared by zoomIn and zoomOut; zoomAtPoint starts its animation without this listener.
     */
    private Animation.AnimationListener animationListener = new AnimationEndListener(this);
        
	/**
	 * While a route is shown, a double tap moves on to the next stop. Otherwise scales from 1 up to
	 * below 2, and above 2, go to 2, while 2 and anything below 1 go to 1.
	 */
	public final boolean zoomAtPoint(MotionEvent ev) {
        float newScale = 1.0f;
		if( showingRoute ) {
			showNextStop();
	    } else {
	        scroller.abortAnimation();
	        // The touch is converted at the current scale, before any change.
	        Point focus = screenToMap((int)ev.getX(), (int)ev.getY());
			// zoom around the touched point
            float centreMapX = focus.x;
            float centreMapY = focus.y;
            // the touch point in screen coordinates
            float centreScreenX = ev.getX();
            float centreScreenY = ev.getY();
	        if (scale != 2 && scale >= 1) {
	            newScale = 2;
	        }
            // centre on the given point
			zoomAndCentreAt(centreMapX, centreMapY, centreScreenX, centreScreenY);
	        if (scale != newScale) {
		        // replace the animation
		        ZoomAnimation animation = new ZoomAnimation( this, scale, newScale, centreMapX, centreMapY, centreScreenX, centreScreenY );
				startAnimation( animation );
	        }
	    }
	    return true;
	}

    public final void blinkLocationMarker() {
        // Each call starts a new BlinkThread.
        new BlinkThread(this).start();
    }

	public final Boolean getLocating() {
		return locating;
	}

	/**
	 * Scrolls so that a map point lands at a given screen point, clamped like centreOn; e.g. scale
	 * 2, map x 500 and screen x 300 give a scroll of 700 when the map is wide enough.
	 */
	public final void zoomAndCentreAt(float centreMapX, float centreMapY, float centreScreenX, float centreScreenY) {
        Rect rect = new Rect(); // the visible part of the map
        getDrawingRect(rect);
        float top = 0;
        float bottom = 3469 * scale;
        float left = 0;
        float right = 2994 * scale;
        float minX = Math.min(Math.max(left, scale * centreMapX - centreScreenX), right - rect.width());
        float minY = Math.min(Math.max(top, scale * centreMapY - centreScreenY), bottom - rect.height());
        if ((scale * 2994) < rect.width()) {
            minX = (int)((scale * 2994) - rect.width()) / 2;
        }
        if ((scale * 3469) < rect.height()) {
            minY = (int)((scale * 3469) - rect.height()) / 2;
        }
        // set scroll point to minX, minY
        scrollTo( (int)minX, (int)minY);
	}

	/**
	 * Leaves route mode, and with readjust scrolls to the start stop if one is set; does nothing
	 * when no route is shown.
	 */
	public final void endRoute(boolean readjust) {
		if( showingRoute ) {
			showingRoute = false;
			if( readjust) {
            	Placemark start = MapRegistry.current.getStartStop();
            	if (start != null) {
            		scrollToMap(start.x, start.y);
            	}
            }
		}
	}

	/**
	 * Fits the current route into the view: stops scrolling, closes the callout and hides the
	 * endpoints, then sets a scale and centre from the route bounds. Skipped when the bounds are
	 * empty or the tile layer is not yet created, though controls are still shown when requested.
	 */
	public final void showRoute(boolean showControls) {

	    // stop any animation
	    scroller.abortAnimation();
	    
	    // close any marker in callout form
        markerLayer.deactivate();
        endpointLayer.disable();

	    // get the bounds of the current route
	    RectF bounds = routeLayer.getBounds();
	    Rect rect = new Rect( );
	    getDrawingRect( rect );
	    // is it valid?
	    if( !bounds.isEmpty() && tileLayer != null ) {
	        // inset the bounds a little to ensure the route is isn't on the border
	        bounds.inset(-20,-20);
	        // calculate the optimum scale
	        float wr = rect.width() / bounds.width();
	        float hr = rect.height() / bounds.height();
	        float ar = Math.min( wr, hr );
	        // The fitting ratio is rounded down to 1/256 steps and capped at 1; e.g. bounds of
	        // 2000x1000 in a 1000x800 view give ratios 0.5 and 0.8, so 128/256 = 0.5.
	        int iar = (int)(ar * 256);
	        setScaleUnclamped( Math.min(1, iar / 256f) );
	        showingRoute = true;
	        // Route mode is set and the registry moves to the first stop before centring.
	        MapRegistry.current.navigateToStop(0);
	        // centre on the midpoint of the bounds
	        centreOn((int)bounds.centerX(), (int)bounds.centerY());
	        // force a display refresh
	        postInvalidate();
	    }
	    // update the zoom control state
	    if (showControls) {
        	activity.showMapControls();
	    }
	}

	public final boolean isShowingRoute() {
		return showingRoute;
	}

	public final void hideRoute() {
		routeLayer.hide();
	}

	public final void clearStopMarkers() {
	    if (stopLayer != null) {
	        stopLayer.clearMarkers();
	    }
	}

	public final void showCallout() {
		markerLayer.activate();
	}

	public final void showRouteLayers() {
		endpointLayer.disable();
	    stopLayer.deactivate();
	    routeLayer.show();
	}

	public final void showStopLayers() {
		endpointLayer.disable();
	    routeLayer.hide();
	    stopLayer.activate();
	}

	public final void showEndpoints() {
		endpointLayer.enable();
	}

	public final void hideEndpoints() {
		endpointLayer.disable();
	}

    public final void hideCallout() {
        markerLayer.deactivate();
    }

	public final void hideStops() {
	    stopLayer.deactivate();
	}

	public final void hideLocation() {
	    locationLayer.deactivate();
	}

	/**
	 * Stops scrolling and empties the tile cache; the null checks let it run before the first
	 * layout.
	 */
	public final void releaseTiles() {
	    if (scroller != null) {
	    	scroller.abortAnimation();
	    }
	    if (tileLayer != null) {
	        tileLayer.clearCache();
	    }
	}

	public final float getScale() {
		return scale;
	}

	/**
	 * Estimates 8 bytes per visible pixel; once over 64 KiB this is padded to the next 64 KiB
	 * boundary above it, and the result is capped at 70% of a quarter of the heap limit. A 480x800
	 * view gives 3,072,000 bytes, padded to 3,080,192.
	 */
	public final long estimateBitmapBytes() {
        // estimate the memory needed for a bitmap of the visible size
        Rect rect = new Rect();
        getDrawingRect( rect );
        long width = rect.width();
        long height = rect.height();
        long bytesPerPixel = 8;
        long sizeInBytes = width * height * bytesPerPixel;
        if( sizeInBytes > 64 * 1024 ) {
            // round up to the nearest 64Kb boundary
            sizeInBytes += ( 64 * 1024 ) - ( sizeInBytes % (64 * 1024));
        }
        long maxMem = Runtime.getRuntime().maxMemory() / 4;
        long maxSizeInBytes = (long)(0.7 * maxMem);
        if( sizeInBytes > maxSizeInBytes ) return maxSizeInBytes;
        return sizeInBytes;
	}

	/**
	 * Ends route mode first, which may scroll to the start stop, then selects the next stop and
	 * scrolls there; the second scrollToMap restarts the scroller toward the new target.
	 */
	public final void showNextStop() {
		if( showingRoute ) {
			endRoute( true );
	    }
        MapRegistry.current.selectNextStop();
    	Placemark focus = MapRegistry.current.getCurrentStop();
    	if (focus != null) {
    		scrollToMap(focus.x, focus.y);
    	}
    	activity.showMapControls();
	}

	public final void addRoutePoint(PathPoint pathPoint) {
		if( routeLayer != null ) {
			routeLayer.append( pathPoint );
		}
	}

	final public void addStopMarker(StopMarker marker) {
		if( stopLayer != null ) {
			stopLayer.addMarker( marker );
		}
	}

	/**
	 * The point is applied only at the next changed layout, in onLayout.
	 */
	public final void setPendingCentre(PointF centre) {
		this.pendingCentre = centre;
	}

	/**
	 * Returns a copy, so callers cannot change the stored centre.
	 */
	public final Point getCentrePoint() {
		return new Point( centre.x, centre.y );
	}

	/**
	 * Gives the view centre in map units: scroll plus half the view, divided by scale; e.g. scroll
	 * (200,100), a 1000x800 view and scale 2 give (350,250).
	 */
	public final PointF getCentre() {
	    PointF result = new PointF();
	    Rect rect = new Rect();
	    getDrawingRect(rect);
	    result.x = rect.left + (rect.width() / 2);
	    result.y = rect.top + (rect.height() / 2);
	    result.x = result.x / scale;
	    result.y = result.y / scale;
	    return result;
	}

	/**
	 * Any new touch stops a running scroll or fling and lets the callout layer record the press;
	 * returning true lets the later gesture events follow.
	 */
	public final boolean onDown(MotionEvent event) {
	    scroller.abortAnimation();
	    if (markerLayer.onTouchDown(event, this)) {
	    }	    
		return true;
	}

    public final void clearRoutePoints() {
	    if( routeLayer != null ) {
	        routeLayer.clear();
	    }
    }

    public final boolean isRouteVisible() {
        return routeLayer.isVisible();
    }

    public final boolean isStopLayerActive() {
    	return stopLayer.isActive();
    }

	/**
	 * A current step of exactly 1 is taken as a route result and fitted to the view. Otherwise the
	 * map scrolls to the current stop.
	 */
	public final void showPreviousStop() {
        RoutePlanner registry = MapRegistry.current;
        // move the focus to the previous stop
        registry.selectPreviousStop();
        // did the last search return a route?
        if (registry.getCurrentStep() == 1) {
            // update the visibility and content of the map
            showRoute(true);
        } else {
            Placemark stop = MapRegistry.current.getCurrentStop();
        	if (stop != null) {
        		scrollToMap(stop.x, stop.y);
        	}
        }
    	// Map controls are shown whichever branch ran.
    	activity.showMapControls();
   }
}
