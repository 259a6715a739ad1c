/*
 * Drives the map screen under Robolectric with native graphics: panning, flinging, animated
 * scrolling, zoom buttons, pinch and double tap, the self-hiding controls, station callouts, the
 * Clear menu item, state kept across launches, the large-screen detail pane, the back key and tile
 * keys. Each test launches the app with its map data through AppStart and feeds it synthetic
 * MotionEvents. It then advances the paused main looper by hand, since Robolectric runs nothing
 * posted or delayed until idle or idleFor is called. Helpers turn map pixels into screen pixels
 * from the view's scale and scroll, and find stations by name in the loaded planner's lines.
 */
package com.nornero.zuti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.nornero.zuti.nycLite.R;
import com.nornero.zuti.ui.InfoMainFragment;
import com.nornero.zuti.ui.LocationMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {

	/**
	 * idleFor moves the fake clock forward by millis and runs each task due by then; with 0 it
	 * runs only what is already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Draws the map as the screen would, then lets the tile loader and posted work run. */
	private static void draw(ZutiMapView map) throws InterruptedException {
		// Drawing the root view makes the map request its tiles as on screen; the real sleep gives
		// the loader thread time to decode, and idle(0) then runs whatever it posted back.
		View root = map.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		Thread.sleep(200);
		idle(0);
	}

	/** Runs a started zoom animation to its end, as frames would. */
	private static void animate(ZutiMapView map) {
		Animation animation = map.getAnimation();
		Transformation transformation = new Transformation();
		// getTransformation keeps returning true until the animation's end time has passed;
		// idle(50) advances the fake clock that animation time reads, so each round simulates a 50
		// ms frame and the loop ends.
		while (animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation)) {
			idle(50);
		}
		// clearAnimation detaches the finished animation, and idle(0) runs any work posted as it
		// ended.
		map.clearAnimation();
		idle(0);
	}

	/**
	 * Builds a one-pointer event at the given times and recycles it once it has been dispatched.
	 */
	private static void touch(View view, int action, long down, long at, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * A drag is DOWN, evenly spaced MOVEs and UP, all sharing one down time; from 300 to 100 in 5
	 * steps, each MOVE lands 40 px further on, 20 ms apart.
	 */
	private static void drag(View view, float x0, float y0, float x1, float y1, int steps, long stepMillis) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, down, x0, y0);
		for (int i = 1; i <= steps; i++) {
			touch(view, MotionEvent.ACTION_MOVE, down, down + i * stepMillis, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
		}
		touch(view, MotionEvent.ACTION_UP, down, down + steps * stepMillis, x1, y1);
	}

	/**
	 * A 50 ms press counts as a tap; idle(400) runs any handling the view delayed after the
	 * release before the test checks the outcome.
	 */
	private static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, down, x, y);
		touch(view, MotionEvent.ACTION_UP, down, down + 50, x, y);
		idle(400);
	}

	/**
	 * Scales the map coordinate, then subtracts the scroll: x 1000 at scale 2 with scroll 1500
	 * lands at screen x 500.
	 */
	private static float screenX(ZutiMapView map, int mapX) {
		return mapX * map.getScale() - map.getScrollX();
	}

	private static float screenY(ZutiMapView map, int mapY) {
		return mapY * map.getScale() - map.getScrollY();
	}

	/**
	 * Searches every line's stop list in order, so a name on several lines yields the first one
	 * found and an unknown name fails the test.
	 */
	private static Placemark station(String name) {
		for (TappableRegion line = MapRegistry.current.getLines(); line != null; line = line.next) {
			for (Placemark stop = line.stops; stop != null; stop = stop.next) {
				if (name.equals(stop.name)) return stop;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void dragPansWithinTheMapAndLoadsTheNewTiles() throws Exception {
		Zuti zuti = AppStart.launch().get();
		ZutiMapView map = zuti.getMapView();
		draw(map);
		int x = map.getScrollX(), y = map.getScrollY();
		// The content follows the finger, so moving 200 px up and left raises both scroll values
		// by 200, and the drag also brings up the controls.
		drag(map, 300, 300, 100, 100, 5, 20);
		assertEquals(x + 200, map.getScrollX());
		assertEquals(y + 200, map.getScrollY());
		assertEquals(View.VISIBLE, zuti.findViewById(R.id.btn_map_zoom_in).getVisibility());
		// Two long drags the other way push far past the top-left edge, where the scroll is
		// clamped at 0,0.
		drag(map, 300, 300, 2300, 2300, 5, 20);
		drag(map, 300, 300, 2300, 2300, 5, 20);
		assertEquals(0, map.getScrollX());
		assertEquals(0, map.getScrollY());
		draw(map);
		// At scale 1 the 100 tile set is drawn from the top-left tile; the key's scale is left out
		// of equals, so the 1f here matches whatever scale was used.
		assertTrue(map.tileLayer.tileProvider.memoryCache.hasTile(new BitmapKey(100, 0, 0, 1f)));
	}

	@Test
	public void flingAndAnimatedScrollEndOnTheirLastStep() throws Exception {
		Zuti zuti = AppStart.launch().get();
		ZutiMapView map = zuti.getMapView();
		// scrollToMap animates toward centring the map point; once 1100 ms have passed,
		// computeScroll applies the final step, leaving the scroll at 1000 minus half the view
		// size.
		map.scrollToMap(1000, 1000);
		idle(1100);
		map.computeScroll();
		assertEquals(1000 - map.getWidth() / 2, map.getScrollX());
		assertEquals(1000 - map.getHeight() / 2, map.getScrollY());

		// A quick drag toward the bottom-right leaves a fling that keeps scrolling toward the
		// top-left until it is clamped at 0,0.
		drag(map, 100, 100, 400, 400, 3, 10);
		// At most 50 rounds of 100 ms, so a scroller that never finishes ends the loop and fails
		// on the checks below.
		for (int i = 0; i < 50 && !map.scroller.isFinished(); i++) {
			idle(100);
			map.computeScroll();
		}
		assertEquals(0, map.getScrollX());
		assertEquals(0, map.getScrollY());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp")
	public void animatedScrollKeepsAMapNarrowerThanTheViewCentred() throws Exception {
		Zuti zuti = AppStart.launch().get();
		ZutiMapView map = zuti.getMapView();
		// Two zoom-outs halve the scale from 1 to 0.25; the controls are shown again before each
		// click because they hide themselves after a delay.
		for (int i = 0; i < 2; i++) {
			zuti.showMapControls();
			zuti.findViewById(R.id.btn_map_zoom_out).performClick();
			animate(map);
		}
		map.scrollToMap(1000, 1000);
		idle(1100);
		map.computeScroll();
		// At 0.25 the map is 0.25 times 2994, about 748 px wide, which is narrower than this view,
		// so the scroll becomes half of that width minus the view width, a negative value that
		// keeps the map centred whatever point was asked for.
		assertEquals((int) (0.25f * 2994 - map.getWidth()) / 2, map.getScrollX());
	}

	@Test
	public void zoomButtonsDoubleAndHalveWithinLimitsAndFollowTheScale() throws Exception {
		Zuti zuti = AppStart.launch().get();
		ZutiMapView map = zuti.getMapView();
		View zoomIn = zuti.findViewById(R.id.btn_map_zoom_in);
		View zoomOut = zuti.findViewById(R.id.btn_map_zoom_out);
		zuti.showMapControls();
		// Each zoom-in doubles the scale through an animation, from 1 to 2 and then to 4.
		zoomIn.performClick();
		animate(map);
		assertEquals(2f, map.getScale(), 0.001f);
		draw(map);
		// At scale 2 the 200 tile set is used, and the key rounds the scroll down to the 256 px
		// tile grid, so a scroll of 700 gives 512.
		assertTrue(map.tileLayer.tileProvider.memoryCache.hasTile(new BitmapKey(200, map.getScrollX() / 256 * 256, map.getScrollY() / 256 * 256, 1f)));
		zoomIn.performClick();
		animate(map);
		assertEquals(4f, map.getScale(), 0.001f);
		// Scale 4 is the upper limit and disables zoom-in; four halvings then reach 0.25, the
		// lower limit, which disables zoom-out and enables zoom-in again.
		assertFalse(zoomIn.isEnabled());
		for (int i = 0; i < 4; i++) {
			zoomOut.performClick();
			animate(map);
		}
		assertEquals(0.25f, map.getScale(), 0.001f);
		assertFalse(zoomOut.isEnabled());
		assertTrue(zoomIn.isEnabled());
	}

	@Test
	public void pinchPastTheLimitSpringsBackAndDoubleTapZoomsToTwo() throws Exception {
		Zuti zuti = AppStart.launch().get();
		ZutiMapView map = zuti.getMapView();
		draw(map);
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[0].id = 0;
		props[1].id = 1;
		// Both fingers stay on y 200 while their span grows from 20 to 1600 px, 80 times wider,
		// pushing the scale past the limit of 4 while they are down.
		float[][] spans = {{190, 210}, {100, 300}, {0, 400}, {-200, 600}, {-600, 1000}};
		for (int i = 0; i < spans.length; i++) {
			MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
			a.x = spans[i][0]; a.y = 200; b.x = spans[i][1]; b.y = 200;
			// Pointer 0 goes down alone first; the first two-pointer event is POINTER_DOWN for
			// index 1 and the rest are MOVEs.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			if (i == 0) touch(map, MotionEvent.ACTION_DOWN, down, down, a.x, a.y);
			MotionEvent e = MotionEvent.obtain(down, down + 10 * (i + 1), action, 2, props, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
			map.dispatchTouchEvent(e);
		}
		assertTrue(map.getScale() > 4f);
		MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
		a.x = -600; a.y = 200; b.x = 1000; b.y = 200;
		// Lifting pointer 1 and then pointer 0 ends the pinch, and the animation springs the scale
		// back to 4.
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props,
				new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
		touch(map, MotionEvent.ACTION_UP, down, down + 70, -600, 200);
		animate(map);
		assertEquals(4f, map.getScale(), 0.001f);

		map.setScale(1f);
		// Two taps 150 ms apart at the same point form a double tap, which animates the scale from
		// 1 to 2.
		long t = SystemClock.uptimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, t, t, 200, 200);
		touch(map, MotionEvent.ACTION_UP, t, t + 50, 200, 200);
		touch(map, MotionEvent.ACTION_DOWN, t + 150, t + 150, 200, 200);
		touch(map, MotionEvent.ACTION_UP, t + 150, t + 200, 200, 200);
		animate(map);
		assertEquals(2f, map.getScale(), 0.001f);
	}

	@Test
	public void controlsHideAfterTheirDelayAndRouteButtonsNeedARoute() throws Exception {
		Zuti zuti = AppStart.launch().get();
		zuti.showMapControls();
		// The zoom buttons' parent is the controls panel checked here.
		View controls = (View) zuti.findViewById(R.id.btn_map_zoom_in).getParent();
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertEquals(View.GONE, zuti.findViewById(R.id.btn_map_next).getVisibility());
		assertEquals(View.GONE, zuti.findViewById(R.id.btn_directions).getVisibility());
		// The panel is still visible 3000 ms after being shown but gone at 3300, so it hides
		// between the two.
		idle(3000);
		assertEquals(View.VISIBLE, controls.getVisibility());
		idle(300);
		assertEquals(View.GONE, controls.getVisibility());
	}

	/**
	 * Legacy graphics is needed because the text history read below is recorded only by
	 * Robolectric's legacy canvas shadow.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void tappingAStationShowsItsCalloutWhichOpensTheLocationScreen() throws Exception {
		Zuti zuti = AppStart.launch().get();
		ZutiMapView map = zuti.getMapView();
		Placemark central = station("Central");
		// A tap 5 px right of and below the stop's screen point must still hit it.
		tap(map, screenX(map, central.x) + 5, screenY(map, central.y) + 5);
		assertSame(central, MapRegistry.current.getHitStop());

		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		String drawn = "";
		// Collects each drawn text in order; the callout must draw only the stop name and then
		// Stations.
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) drawn += shadowOf(canvas).getDrawnTextEvent(i).text + "|";
		assertEquals("Central|Stations|", drawn);

		// The bubble sits above the stop: tap its middle.
		tap(map, screenX(map, central.x), screenY(map, central.y) - 40);
		// Tapping the bubble must open the location screen for a result with request code 12.
		ShadowActivity.IntentForResult started = shadowOf(zuti).getNextStartedActivityForResult();
		assertEquals(LocationMainActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(12, started.requestCode);

		// After scrolling to 0,0, a RESULT_OK reply must move the map away from there again.
		map.scrollTo(0, 0);
		shadowOf(zuti).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertNotEquals(0, map.getScrollX());
	}

	@Test
	public void calloutHitTestNeedsPressAndReleaseInsideTheBubble() throws Exception {
		Zuti zuti = AppStart.launch().get();
		ZutiMapView map = zuti.getMapView();
		Placemark central = station("Central");
		MapRegistry.current.setHitStop(central);
		map.showCallout();
		draw(map);
		// A tap 300 px below the stop is outside the bubble, so nothing is started.
		tap(map, screenX(map, central.x), screenY(map, central.y) + 300);
		assertNull(shadowOf(zuti).getNextStartedActivityForResult());
		long down = SystemClock.uptimeMillis();
		// A press outside the bubble that is released inside it must not count either: both the
		// press and the release have to be inside.
		touch(map, MotionEvent.ACTION_DOWN, down, down, screenX(map, central.x), screenY(map, central.y) + 300);
		touch(map, MotionEvent.ACTION_UP, down, down + 50, screenX(map, central.x), screenY(map, central.y) - 40);
		idle(400);
		assertNull(shadowOf(zuti).getNextStartedActivityForResult());
	}

	/**
	 * Builds and prepares a new menu on every call, so the Clear title reflects the planner's
	 * current state.
	 */
	private static MenuItem preparedClear(Zuti zuti) {
		Menu menu = new RoboMenu(zuti);
		zuti.onCreateOptionsMenu(menu);
		zuti.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menu_clear);
	}

	@Test
	public void clearFollowsWhatTheMapShows() throws Exception {
		Zuti zuti = AppStart.launch().get();
		ZutiMapView map = zuti.getMapView();
		assertEquals("Clear Map", preparedClear(zuti).getTitle().toString());

		// Reverse mode with only a from stop gives the minute map; after request code 12 is
		// answered, Clear names that map, and selecting it returns the title to Clear Map.
		MapRegistry.current.setReverse(true);
		MapRegistry.current.setFromStop(station("Central"));
		MapRegistry.current.computeRoute();
		zuti.onActivityResult(12, Activity.RESULT_OK, null);
		assertEquals("Clear Minute Map", preparedClear(zuti).getTitle().toString());
		zuti.onOptionsItemSelected(preparedClear(zuti));
		assertEquals("Clear Map", preparedClear(zuti).getTitle().toString());

		// A start and an end stop give a full route, which is shown after request code 2; clearing
		// it hides the route and restores the plain title.
		MapRegistry.current.setStartStop(station("Northgate"));
		MapRegistry.current.setEndStop(station("Eastbrook"));
		assertTrue(MapRegistry.current.computeRoute());
		zuti.onActivityResult(2, Activity.RESULT_OK, null);
		assertTrue(map.isShowingRoute());
		assertEquals("Clear Route", preparedClear(zuti).getTitle().toString());
		zuti.onOptionsItemSelected(preparedClear(zuti));
		assertFalse(map.isShowingRoute());
		assertEquals("Clear Map", preparedClear(zuti).getTitle().toString());
	}

	@Test
	public void stateIsSavedOnPauseAndRestoredOnTheNextStart() throws Exception {
		ActivityController<Zuti> first = AppStart.launch();
		ZutiMapView map = first.get().getMapView();
		map.setScale(2f);
		map.centreOn(1000, 1200);
		RoutePlanner planner = MapRegistry.current;
		planner.setStartStop(station("Museum"));
		planner.setEndStop(station("Eastbrook"));
		planner.setRouteMode(1);
		planner.setWalkPenalty(150);
		planner.setSearchText("park");
		planner.setMode(TrackingMode.TRACKING);
		planner.loadRoute("Weekend");
		// Pausing, stopping and destroying the first activity saves its state, and the next launch
		// must restore every value set above.
		first.pause().stop().destroy();

		ZutiMapView again = AppStart.launch().get().getMapView();
		RoutePlanner restored = MapRegistry.current;
		// The restored planner is a different object from the first, so the values below come from
		// the saved state and not from memory.
		assertNotEquals(planner, restored);
		assertEquals(2f, again.getScale(), 0f);
		assertEquals(1000, again.getCentre().x, 1f);
		assertEquals(1200, again.getCentre().y, 1f);
		assertEquals("Museum", restored.getStartStop().name);
		assertEquals("Eastbrook", restored.getEndStop().name);
		assertEquals(1, restored.getRouteMode());
		assertEquals(150, restored.getWalkPenalty());
		assertEquals("park", restored.getSearchText());
		assertSame(TrackingMode.TRACKING, restored.getMode());
		assertEquals("Weekend", restored.getActiveJourneyName());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensOpenSubScreensInTheDetailPane() throws Exception {
		ActivityController<Zuti> controller = AppStart.launch();
		Zuti zuti = controller.get();
		// The large qualifier makes the screen multi-pane, so Info opens in the detail popup and
		// no activity is started.
		assertTrue(zuti.isMultiPane());
		View popup = zuti.findViewById(R.id.map_detail_popup);
		assertEquals(View.GONE, popup.getVisibility());
		shadowOf(zuti).clickMenuItem(R.id.menu_info);
		idle(0);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertNull(shadowOf(zuti).getNextStartedActivityForResult());
		assertTrue(zuti.getSupportFragmentManager().findFragmentById(R.id.fragment_container_map_detail) instanceof InfoMainFragment);
		assertCrumbShows(zuti, "Info");

		Placemark central = station("Central");
		MapRegistry.current.setHitStop(central);
		zuti.getMapView().scrollTo(0, 0);
		// finishWithResult from the pane's fragment acts like a sub-screen's reply: the map moves
		// away from 0,0 and the popup closes.
		zuti.finishWithResult(Activity.RESULT_OK, InfoMainFragment.class);
		idle(0);
		assertNotEquals(0, zuti.getMapView().getScrollX());
		assertEquals(View.GONE, popup.getVisibility());

		shadowOf(zuti).clickMenuItem(R.id.menu_info);
		idle(0);
		ListView menu = zuti.findViewById(R.id.lstInfoMain);
		// Picking the first Info entry pushes a child screen whose crumb becomes the only visible
		// title.
		menu.performItemClick(null, 0, 0);
		idle(0);
		assertCrumbShows(zuti, "Map Information");
		// Close empties the whole back stack, not just one level, and hides the popup.
		zuti.findViewById(R.id.close_button).performClick();
		idle(0);
		assertEquals(0, zuti.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.GONE, popup.getVisibility());

		shadowOf(zuti).clickMenuItem(R.id.menu_info);
		// A screen recreated with the pane just opened must come back with the pane closed and an
		// empty back stack.
		zuti = controller.recreate().get(); // rotated with the pane open
		assertEquals(0, zuti.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.GONE, zuti.findViewById(R.id.map_detail_popup).getVisibility());
	}

	/** The detail popup's title: the breadcrumbs' one visible crumb, in a colour that shows. */
	private static void assertCrumbShows(Zuti zuti, String title) {
		// At most one crumb may be visible; its title must match the expected text and have
		// non-zero alpha, so it is not drawn transparent.
		ViewGroup crumbs = (ViewGroup) ((ViewGroup) zuti.findViewById(R.id.breadcrumbs)).getChildAt(0);
		TextView shown = null;
		for (int i = 0; i < crumbs.getChildCount(); i++) {
			if (crumbs.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertNull(shown);
				shown = crumbs.getChildAt(i).findViewById(android.R.id.title);
			}
		}
		assertEquals(title, shown.getText().toString());
		assertNotEquals(0, Color.alpha(shown.getCurrentTextColor()));
	}

	@Test
	public void backFinishesOnlyAfterTheInterstitialSdkWasStarted() throws Exception {
		Zuti zuti = AppStart.launch().get();
		// With the ad SDK marked as not started, back must throw IllegalStateException; after
		// init, back finishes the activity.
		AppBrain.initialized = false;
		try {
			zuti.onBackPressed();
			throw new AssertionError("back passed without init");
		} catch (IllegalStateException expected) {
		}
		AppBrain.init(zuti);
		zuti.onBackPressed();
		assertTrue(zuti.isFinishing());
	}

	@Test
	public void tileKeysMatchWhateverTheScaleAndScaleStaysInRange() throws Exception {
		// Keys that differ only in scale are equal and hash alike, a different tile set makes them
		// unequal, and toString includes the scale, so the two keys still print differently.
		assertEquals(new BitmapKey(100, 256, 512, 0.5f), new BitmapKey(100, 256, 512, 1f));
		assertEquals(new BitmapKey(100, 256, 512, 0.5f).hashCode(), new BitmapKey(100, 256, 512, 1f).hashCode());
		assertNotEquals(new BitmapKey(100, 256, 512, 1f), new BitmapKey(200, 256, 512, 1f));
		assertNotEquals(new BitmapKey(100, 256, 512, 1f).toString(), new BitmapKey(100, 256, 512, 0.5f).toString());
		ZutiMapView map = AppStart.launch().get().getMapView();
		// setScale clamps to the range 0.25 to 4: 8 gives 4 and 0.1 gives 0.25.
		map.setScale(8f);
		assertEquals(4f, map.getScale(), 0f);
		map.setScale(0.1f);
		assertEquals(0.25f, map.getScale(), 0f);
	}
}
