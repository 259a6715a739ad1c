/*
 * Drives the route planner and the location screen of a launched Zuti activity on the shipped map
 * data, then checks what those screens and the map show. Each test starts from a fresh map
 * activity from AppStart and keeps the planner that MapRegistry.current holds at that moment.
 * Helpers act as the system would: they take the intent the current screen started for a result,
 * build that screen with Robolectric, and hand its result code back to the parent through the
 * shadow. Text checks read the rows that list adapters render, and map checks draw the view into a
 * bitmap canvas and inspect the shadow canvas history. Work that runs behind a progress dialog is
 * awaited by sleeping and idling the main looper until the dialog closes.
 */
package com.nornero.zuti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornero.zuti.nycLite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The route planner's jobs, driven from Zuti's menu and the location screen on the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {

	/**
	 * Positions of the planner rows in its lstRouteOptions list, passed to tap and row; they must
	 * match the order in which that list builds its rows.
	 */
	private static final int START_ROW = 1, END_ROW = 2, OPTION_ROW = 4, TRANSFER_ROW = 5, SERVICES_ROW = 6,
			TIME_ZONE_ROW = 7, SWAP_ROW = 8;

	private Zuti zuti;
	/**
	 * Kept from setup so that tests which set MapRegistry.current to null can put the same planner
	 * back.
	 */
	private RoutePlanner planner;

	@Before
	public void start() throws Exception {
		zuti = AppStart.launch().get();
		planner = MapRegistry.current;
	}

	@Test
	public void startAndEndRowsPickStationsAndTheFooterSwapsThem() {
		Activity route = openPlanner();
		assertEquals("Tap to select", row(route, START_ROW));

		tap(rows(route), START_ROW);
		// The station list opens with request code 3 and shows all 10 stations until the search
		// box filters them.
		Activity list = next(route, 3);
		assertEquals("Select Start", list.getTitle().toString());
		assertEquals(10, list(list).getCount());
		((EditText) list.findViewById(R.id.search_list_box)).setText("North");
		// Idling lets the filter that the text change triggers run before the count is read, so
		// "North" leaves a single row.
		idle();
		assertEquals(1, list(list).getCount());
		tap(list(list), 0);
		// returnTo fails unless tapping the row made the list finish itself.
		returnTo(route, list);
		assertEquals("Northgate", row(route, START_ROW));

		pick(route, END_ROW, 4, "Eastbrook");
		assertEquals("Eastbrook", row(route, END_ROW));

		// The swap row exchanges the texts of the two rows and also the planner's own end stop,
		// which now holds the former start.
		tap(rows(route), SWAP_ROW);
		assertEquals("Eastbrook", row(route, START_ROW));
		assertEquals("Northgate", row(route, END_ROW));
		assertEquals("Northgate", planner.getEndStop().name);
	}

	@Test
	public void optionScreensShowTheirChoiceOnThePlannerRows() {
		Activity route = openPlanner();
		assertEquals("Route option Quickest route", row(route, OPTION_ROW));
		tap(rows(route), OPTION_ROW);
		Activity options = next(route, 7);
		tap(list(options), 1);
		// The option screen is closed with back, and the choice tapped before that still shows on
		// the planner row.
		backTo(route, options);
		assertEquals("Route option Fewest changes", row(route, OPTION_ROW));

		tap(rows(route), TRANSFER_ROW);
		Activity transfer = next(route, 8);
		// The transfer list opens with row 1 checked, and tapping row 5 gives "30 mins".
		assertEquals(1, list(transfer).getCheckedItemPosition());
		tap(list(transfer), 5);
		backTo(route, transfer);
		assertEquals("Transfer time 30 mins", row(route, TRANSFER_ROW));

		tap(rows(route), SERVICES_ROW);
		Activity services = next(route, 9);
		ListView lines = list(services);
		// Row 0 is "Select All", followed by one row for each of the two lines.
		assertEquals("Select All Red Line Blue Line", texts(lines, 0, 3));
		// Tapping a line row clears only that line's check and leaves the other line checked.
		tap(lines, 1);
		assertFalse(checked(lines, 1));
		assertTrue(checked(lines, 2));
		// When some lines are off, Select All checks every row; a second tap clears every row, so
		// the planner row reads 0 of 2.
		tap(lines, 0);
		assertTrue(checked(lines, 0) && checked(lines, 1) && checked(lines, 2));
		tap(lines, 0);
		assertFalse(checked(lines, 0) || checked(lines, 1) || checked(lines, 2));
		backTo(route, services);
		assertEquals("Services 0/2", row(route, SERVICES_ROW));
	}

	@Test
	public void timeZoneChangeReloadsTheJourneyBehindTheLoadingDialog() throws Exception {
		Activity route = openPlanner();
		pick(route, START_ROW, 3, "Northgate");
		assertEquals("Time zone Weekday", row(route, TIME_ZONE_ROW));
		tap(rows(route), TIME_ZONE_ROW);
		Activity zones = next(route, 10);
		assertEquals("Weekday Weekend", texts(list(zones), 0, 2));
		tap(list(zones), 1);
		// The tap starts the reload, and the most recent progress dialog is the loading dialog it
		// opened.
		ProgressDialog loading = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		assertEquals("Loading…", shadowOf(loading).getMessage().toString());
		awaitDismissed(loading);
		// After the reload the zone list itself marks the new zone, and the start stop picked
		// before the reload is still set.
		assertEquals(1, list(zones).getCheckedItemPosition());
		backTo(route, zones);
		assertEquals("Time zone Weekend", row(route, TIME_ZONE_ROW));
		assertEquals("Northgate", row(route, START_ROW));
	}

	@Test
	public void timeZoneChangeReachesTheScreenRotatedMeanwhile() throws Exception {
		Activity route = openPlanner();
		tap(rows(route), TIME_ZONE_ROW);
		// The controller is kept, not only its activity, so that the zone screen can be recreated
		// in the middle of the change.
		ActivityController<Activity> zones = opened(route, 10).setup();
		ProgressDialog loading = changeZoneAndRecreate(list(zones.get()), zones);
		awaitDismissed(loading);
		assertEquals(1, list(zones.get()).getCheckedItemPosition());
		backTo(route, zones.get());
		assertEquals("Time zone Weekend", row(route, TIME_ZONE_ROW));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void timeZoneChangeEndsQuietlyWhenTheMapIsRecreatedMeanwhile() throws Exception {
		// With xlarge-land the planner list is part of the map activity, so the zone list and the
		// recreate both belong to the map screen.
		ActivityController<Zuti> map = AppStart.launch();
		map.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_route));
		idle();
		tap(list(map.get(), R.id.lstRouteOptions), TIME_ZONE_ROW);
		awaitDismissed(changeZoneAndRecreate(list(map.get()), map));
		// The test passes only if the recreated map survives the late result and the planner ends
		// up on the new journey.
		assertEquals("Weekend", MapRegistry.current.getActiveJourneyName());
	}

	/** Picks the second zone and recreates the screen before the change reports back. */
	private ProgressDialog changeZoneAndRecreate(ListView zones, ActivityController<?> screen) throws Exception {
		zones.performItemClick(null, 1, 1);
		ProgressDialog loading = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		// Waits up to 5 s (500 rounds of 10 ms) until the background change has switched the
		// planner's journey, without idling, so the result it posts stays queued on the main
		// looper.
		for (int i = 0; i < 500 && !MapRegistry.current.getActiveJourneyName().equals("Weekend"); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100); // the change thread posts its result, which the main thread has not run
		// Recreating at this point makes the queued result arrive after the old screen instance
		// has gone.
		screen.recreate();
		return loading;
	}

	@Test
	public void plannerListsRestoredWithoutTheMapCloseThemselves() {
		Activity route = openPlanner();
		// Each pair holds a planner row and the request code of the list screen that row opens.
		int[][] screens = {{START_ROW, 3}, {SERVICES_ROW, 9}, {TIME_ZONE_ROW, 10}};
		for (int[] screen : screens) {
			tap(rows(route), screen[0]);
			Bundle state = new Bundle();
			// Saves the list's state, then takes it through pause, stop and destroy, as the system
			// does before it kills the process.
			Activity first = opened(route, screen[1]).setup().saveInstanceState(state).pause().stop().destroy().get();
			MapRegistry.current = null; // the process was restarted
			// Rebuilds the same screen from its own intent and the saved state while the registry
			// is empty; the screen must then finish itself.
			ActivityController<? extends Activity> restored = Robolectric.buildActivity(first.getClass(), first.getIntent()).setup(state);
			assertTrue(restored.get().isFinishing());
			restored.pause().stop().destroy();
			// Puts the planner back before the next row is tapped on the planner screen.
			MapRegistry.current = planner;
		}
	}

	@Test
	public void timeZoneErrorShowsTheErrorDialogAndClearsTheMap() throws Exception {
		Activity route = openPlanner();
		tap(rows(route), TIME_ZONE_ROW);
		Activity zones = next(route, 10);
		planner.setContext(null); // the reload cannot open the map data
		tap(list(zones), 1);
		// Polls for up to 5 s, idling each round so that the error handling the failed reload
		// posts gets to run and clear the registry.
		for (int i = 0; i < 500 && MapRegistry.current != null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNull(MapRegistry.current);
		assertEquals("Error Changing Time Zone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Checks that the loading dialog was closed along with the error.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void showMapDrawsTheWholeRouteColouredByService() throws Exception {
		Activity route = openPlanner();
		pick(route, START_ROW, 3, "Northgate");
		pick(route, END_ROW, 4, "Eastbrook");
		compute(route, R.id.btnRouteShowMap);
		// Show map finishes the planner, and its result returned to the map activity makes the map
		// show the route.
		returnTo(zuti, route);

		ZutiMapView map = zuti.getMapView();
		assertTrue(map.isShowingRoute());
		assertEquals(View.VISIBLE, zuti.findViewById(R.id.btn_directions).getVisibility());
		ShadowCanvas drawn = draw(map);
		Map<Integer, Integer> segments = new HashMap<>();
		// Counts the drawn line segments for each paint colour, so that each service's share of
		// the route can be checked.
		for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
			segments.merge(drawn.getDrawnLine(i).paint.getColor(), 1, Integer::sum);
		}
		assertEquals(Integer.valueOf(3), segments.get(0xFFDC241F)); // Red Line: Northgate - Central
		assertEquals(Integer.valueOf(2), segments.get(0xFF0052A4)); // Blue Line: Central - Eastbrook
		// Rings of radius 9 mark the route's stops, and a radius of 7 marks a stop the route
		// passes through.
		assertEquals(0xFF00FF00, ovalAt(drawn, map, "Northgate", 9)); // start
		assertEquals(0xFFFFFF00, ovalAt(drawn, map, "Central", 9)); // change
		assertEquals(0xFFFF0000, ovalAt(drawn, map, "Eastbrook", 9)); // end
		assertEquals(0xFF000000, ovalAt(drawn, map, "Museum", 7)); // stop passed
		// All drawn text, joined in draw order.
		assertEquals("123", drawnTexts(drawn));
	}

	@Test
	public void nextAndPrevStepThroughTheStagesAndDirectionsOpensTheSteps() throws Exception {
		routeOnMap("Northgate", "Eastbrook");
		String[] stops = {"Northgate", "Central", "Eastbrook"};
		// Each press of Next moves the current stop on to the next stage and scrolls the map to
		// centre on it.
		for (String stop : stops) {
			assertTrue(button(R.id.btn_map_next).isEnabled());
			click(R.id.btn_map_next);
			assertEquals(stop, planner.getCurrentStop().name);
			assertCentredOn(stop);
		}
		// Next is disabled once the current stop is the last one.
		assertFalse(button(R.id.btn_map_next).isEnabled());
		click(R.id.btn_map_prev);
		click(R.id.btn_map_prev);
		assertEquals("Northgate", planner.getCurrentStop().name);
		assertTrue(button(R.id.btn_map_prev).isEnabled());
		// From the first stop, Prev goes back to the whole-route view and is then disabled.
		click(R.id.btn_map_prev);
		assertTrue(zuti.getMapView().isShowingRoute());
		assertFalse(button(R.id.btn_map_prev).isEnabled());

		click(R.id.btn_directions);
		// Directions opens the step list with request code 2, and the 4 rows it lists match what
		// Show text lists for the same route.
		Activity text = next(zuti, 2);
		assertEquals(4, ((ListView) text.findViewById(R.id.lstResults)).getCount());
	}

	@Test
	public void plannerSaysWhyThereIsNoRoute() throws Exception {
		Activity route = openPlanner();
		// Without a start and an end the planner warns at once and starts no route calculation.
		route.findViewById(R.id.btnRouteShowMap).performClick();
		assertEquals("Please set the start and end points", ShadowToast.getTextOfLatestToast());

		pick(route, START_ROW, 3, "Northgate");
		// With the same start and end no route is found, and the toast gives the active time zone
		// as the reason.
		pick(route, END_ROW, 4, "Northgate");
		compute(route, R.id.btnRouteShowMap);
		assertEquals("Unable to find route\nCurrent time zone is Weekday", ShadowToast.getTextOfLatestToast());

		pick(route, END_ROW, 4, "Museum");
		tap(rows(route), SERVICES_ROW);
		Activity services = next(route, 9);
		// Tapping row 1 turns off the first line, so the route to Museum fails and the toast gives
		// the disabled services as the reason.
		tap(list(services), 1);
		backTo(route, services);
		compute(route, R.id.btnRouteShowMap);
		assertEquals("Unable to find route\nSome services are disabled", ShadowToast.getTextOfLatestToast());
		// The planner stays open after a failed calculation so that the user can change the
		// settings.
		assertFalse(route.isFinishing());
	}

	@Test
	public void showTextListsTheStepsAndATappedStepShowsOnTheMap() throws Exception {
		Activity route = openPlanner();
		pick(route, START_ROW, 3, "Northgate");
		pick(route, END_ROW, 4, "Eastbrook");
		compute(route, R.id.btnRouteShowText);
		Activity text = next(route, 6);
		ListView steps = (ListView) text.findViewById(R.id.lstResults);
		assertEquals(4, steps.getCount());
		// Row 0 is the overview, rows 1 and 2 are the steps, and row 3 ends with the arrival.
		assertTrue(texts(steps, 0, 1).startsWith("Overview Northgate to Eastbrook Time: 24 minutes Changes: 1"));
		assertTrue(texts(steps, 1, 2).contains("Depart Northgate via the Red Line (Downtown) towards Harbor Street"
				+ " for 3 stops. Service runs every 4 minutes."));
		assertTrue(texts(steps, 2, 3).startsWith("Step 2/3"));
		assertTrue(texts(steps, 3, 4).endsWith("Arrive at Eastbrook."));

		// Tapping a step finishes the text screen, the result it returns makes the planner finish
		// as well, and the map then centres on that step's stop.
		tap(steps, 2);
		returnTo(route, text);
		assertTrue(route.isFinishing());
		returnTo(zuti, route);
		assertEquals("Central", planner.getCurrentStop().name);
		assertCentredOn("Central");

		zuti.showMapControls(); // a touch on the map
		// Checks that the directions button is visible again before it is clicked.
		button(R.id.btn_directions);
		click(R.id.btn_directions);
		text = next(zuti, 2);
		// Show map on the step list returns to the map and leaves the route visible, centred on
		// the same stop.
		text.findViewById(R.id.btnRouteTextShowMap).performClick();
		returnTo(zuti, text);
		assertTrue(zuti.getMapView().isRouteVisible());
		assertCentredOn("Central");

		click(R.id.btn_directions);
		text = next(zuti, 2);
		text.findViewById(R.id.btnRouteTextEdit).performClick();
		returnTo(zuti, text);
		// Edit closes the step list with result code 5, after which the map opens the planner
		// again with request code 2 and hides the route.
		assertEquals(5, shadowOf(text).getResultCode());
		next(zuti, 2);
		assertFalse(zuti.getMapView().isRouteVisible());
	}

	@Test
	public void minuteMapLabelsEveryStationUntilCleared() throws Exception {
		Activity location = locationScreen("Central");
		// Row 2 of the location screen shows the minute map from this station, then returns to the
		// map.
		tap(list(location, R.id.lstInfoMain), 2);
		returnTo(zuti, location);
		// Minutes are counted from the chosen station, which is 0, and the labels are listed in
		// ascending minute order.
		assertEquals("Central=0 Museum=2 Civic Plaza=3 Market Square=3 Mill Lane=3 University=5 Eastbrook=6 "
				+ "Harbor Street=7 Westfield=7 Northgate=8", minuteLabels());

		// The clear menu item removes every minute label from the map.
		zuti.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear));
		assertEquals("", minuteLabels());

		location = locationScreen("Museum");
		tap(list(location, R.id.lstInfoMain), 3);
		// Row 3 opens the info screen with request code 0, and its minute map result travels back
		// through the location screen to the map.
		Activity info = next(location, 0);
		info.findViewById(R.id.btnMinuteMap).performClick();
		returnTo(location, info);
		returnTo(zuti, location);
		assertTrue(minuteLabels().startsWith("Museum=0 Central=2 University=3"));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void minuteMapButtonOfTheInfoPaneReachesTheMapInMultiPane() {
		// In multi-pane mode the info pane sits inside the map activity, and pressing its minute
		// map button closes the pane, so lstInfoMain can no longer be found.
		assertTrue(zuti.isMultiPane());
		planner.selectStopOnLine("Stations", "Museum");
		zuti.openLocationScreen();
		idle();
		tap((ListView) zuti.findViewById(R.id.lstInfoMain), 3);
		zuti.findViewById(R.id.btnMinuteMap).performClick();
		idle();
		assertTrue(minuteLabels().startsWith("Museum=0"));
		assertNull(zuti.findViewById(R.id.lstInfoMain));
	}

	@Test
	public void startHereAndEndHereSetThePlannerAndTheRings() throws Exception {
		Activity location = locationScreen("University");
		// Row 0 of the location screen sets the start to this station and returns to the map.
		tap(list(location, R.id.lstInfoMain), 0);
		returnTo(zuti, location);

		location = locationScreen("Westfield");
		tap(list(location, R.id.lstInfoMain), 3);
		Activity info = next(location, 0);
		// The info screen's end button sets the end, and the result passes back through the
		// location screen to the map.
		info.findViewById(R.id.btnSetEnd).performClick();
		returnTo(location, info);
		returnTo(zuti, location);

		ShadowCanvas drawn = draw(zuti.getMapView());
		// Without a computed route, the start and end are marked by rings of radius 15, green for
		// the start and red for the end.
		assertEquals(0xFF00FF00, ovalAt(drawn, zuti.getMapView(), "University", 15));
		assertEquals(0xFFFF0000, ovalAt(drawn, zuti.getMapView(), "Westfield", 15));
		Activity route = openPlanner();
		assertEquals("University", row(route, START_ROW));
		assertEquals("Westfield", row(route, END_ROW));
	}

	// --- the app's screens, as the system runs them ---

	private Activity openPlanner() {
		// The route menu item opens the planner for a result with request code 2.
		zuti.onOptionsItemSelected(new RoboMenuItem(R.id.menu_route));
		return next(zuti, 2);
	}

	private Activity locationScreen(String station) {
		// Names the stop on the "Stations" line; the location screen then opens with request code
		// 12.
		planner.selectStopOnLine("Stations", station); // the tapped stop, as the callout holds it
		zuti.openLocationScreen();
		return next(zuti, 12);
	}

	private void routeOnMap(String from, String to) throws Exception {
		Activity route = openPlanner();
		pick(route, START_ROW, 3, from);
		pick(route, END_ROW, 4, to);
		compute(route, R.id.btnRouteShowMap);
		returnTo(zuti, route);
	}

	/**
	 * Filters the station list by the name and takes row 0, so the name has to rank its station
	 * first among the filtered rows.
	 */
	private void pick(Activity route, int row, int requestCode, String station) {
		tap(rows(route), row);
		Activity list = next(route, requestCode);
		((EditText) list.findViewById(R.id.search_list_box)).setText(station);
		idle();
		tap(list(list), 0);
		returnTo(route, list);
	}

	/** Presses Show map / Show text and waits for the route thread behind the progress dialog. */
	private static void compute(Activity route, int button) throws InterruptedException {
		route.findViewById(button).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		assertEquals("Calculating route…", shadowOf(progress).getMessage().toString());
		awaitDismissed(progress);
	}

	/**
	 * Waits up to 5 s for the dialog to close, sleeping so the worker thread can run and idling so
	 * the dismissal it posts is carried out.
	 */
	private static void awaitDismissed(ProgressDialog dialog) throws InterruptedException {
		for (int i = 0; i < 500 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse(dialog.isShowing());
	}

	private static <T extends Activity> T next(Activity from, int requestCode) {
		// Builds and sets up the next started screen after checking its request code.
		return RouteScreensTest.<T>opened(from, requestCode).setup().get();
	}

	/** The screen started for the request, not yet created. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> opened(Activity from, int requestCode) {
		// Takes the latest intent the screen started for a result off the shadow's queue, so each
		// started screen can be fetched only once.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		try {
			// The class named by the intent's component is the screen to build.
			Class<T> screen = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, started.intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void returnTo(Activity parent, Activity child) {
		// The child's own intent is the one the parent started, which lets the parent's shadow
		// match the result to its request code; no data intent is passed.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
		idle();
	}

	private static void backTo(Activity parent, Activity child) {
		// Pressing back lets the screen set its result and finish, which is what returnTo expects.
		child.onBackPressed();
		returnTo(parent, child);
	}

	private void click(int button) {
		zuti.findViewById(button).performClick();
		// Moves the main looper's clock on 1.5 s so that delayed work posted by the click runs,
		// then lets the map take up the scroller's position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		zuti.getMapView().computeScroll();
	}

	private View button(int id) {
		View view = zuti.findViewById(id);
		// Fails if the button is hidden, so each test step that uses it checks that it can be
		// seen.
		assertEquals(View.VISIBLE, view.getVisibility());
		return view;
	}

	private static void tap(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Clicks with the row view and item id from the adapter, as a real touch would, then runs
		// the work the click posts.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		idle();
	}

	private static void idle() {
		// Runs everything already due on the main looper without moving its clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// --- what the screens show ---

	private static ListView rows(Activity route) {
		return (ListView) route.findViewById(R.id.lstRouteOptions);
	}

	private static ListView list(Activity screen) {
		return list(screen, android.R.id.list);
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/**
	 * Text of a single row, for example "Route option" with "Quickest route" gives "Route option
	 * Quickest route".
	 */
	private static String row(Activity route, int position) {
		return texts(rows(route), position, position + 1);
	}

	private static boolean checked(ListView lines, int position) {
		View row = lines.getAdapter().getView(position, null, lines);
		// Renders a fresh row, so the result reflects the adapter's state rather than the list
		// view's own checked positions.
		return ((CheckedTextView) row.findViewById(R.id.text)).isChecked();
	}

	private static String texts(ListView list, int from, int to) {
		StringBuilder all = new StringBuilder();
		for (int i = from; i < to; i++) {
			collect(list.getAdapter().getView(i, null, list), all);
		}
		// Runs of whitespace, including newlines, become one space, and the trailing space that
		// collect adds is trimmed.
		return all.toString().replaceAll("\\s+", " ").trim();
	}

	private static void collect(View view, StringBuilder all) {
		// Walks the view tree depth-first and takes the text of every TextView, including
		// subclasses such as CheckedTextView.
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	private static ShadowCanvas draw(View map) {
		// Draws onto a bitmap the size of the view, so the view must already be laid out with a
		// size above zero.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		return shadowOf(canvas);
	}

	private Placemark station(String name) {
		for (TappableRegion line = planner.getLines(); line != null; line = line.next) {
			// Only stops on the line named "Stations" are searched; the result is null when no
			// station has that name.
			for (Placemark stop = line.stops; stop != null && line.name.equals("Stations"); stop = stop.next) {
				if (name.equals(stop.name)) {
					return stop;
				}
			}
		}
		return null;
	}

	/** The colour of the circle of the given radius (at scale 1) drawn on the station. */
	private int ovalAt(ShadowCanvas drawn, ZutiMapView map, String name, int radius) {
		Placemark stop = station(name);
		for (int i = 0; i < drawn.getOvalPaintHistoryCount(); i++) {
			ShadowCanvas.OvalPaintHistoryEvent oval = drawn.getDrawnOval(i);
			// A circle matches when its centre, truncated to whole pixels, lies on the station at
			// the current scale and its half-width equals the radius times the scale, with the
			// scale taken as at least 1; at scale 2, a radius of 9 must be drawn 18 wide on each
			// side.
			if ((int) oval.oval.centerX() == (int) (stop.x * map.getScale())
					&& (int) oval.oval.centerY() == (int) (stop.y * map.getScale())
					&& (int) (oval.oval.width() / 2) == (int) (radius * Math.max(1, map.getScale()))) {
				return oval.paint.getColor();
			}
		}
		// 0 is never one of the colours the tests expect, so a missing circle makes the test fail.
		return 0;
	}

	private static String drawnTexts(ShadowCanvas drawn) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			all.append(drawn.getDrawnTextEvent(i).text);
		}
		return all.toString();
	}

	/** The minute-map labels drawn on the map, station=label in ascending label order. */
	private String minuteLabels() {
		ZutiMapView map = zuti.getMapView();
		// At a quarter scale, canvas coordinates times 4 give map coordinates, which is why label
		// positions are multiplied by 4 below.
		map.setScale(0.25f); // the whole map in one small canvas
		Canvas canvas = new Canvas(Bitmap.createBitmap(760, 880, Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		StringBuilder labels = new StringBuilder();
		// The outer loop over minutes 0 to 59 sorts the output by minute, while labels at the same
		// minute keep their draw order; labels outside that range are never listed.
		for (int minutes = 0; minutes < 60; minutes++) {
			for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
				ShadowCanvas.TextHistoryEvent label = drawn.getDrawnTextEvent(i);
				if (label.text.equals(String.valueOf(minutes))) {
					labels.append(nearestStation(label.x * 4, label.y * 4)).append('=').append(minutes).append(' ');
				}
			}
		}
		return labels.toString().trim();
	}

	private String nearestStation(float x, float y) {
		String best = null;
		// Only stations closer than 100 map units count, so a label with no station near it is
		// listed as "null".
		double bestDistance = 100;
		for (TappableRegion line = planner.getLines(); line != null; line = line.next) {
			for (Placemark stop = line.stops; stop != null && line.name.equals("Stations"); stop = stop.next) {
				double distance = Math.hypot(stop.x - x, stop.y - y);
				if (distance < bestDistance) {
					best = stop.name;
					bestDistance = distance;
				}
			}
		}
		return best;
	}

	private void assertCentredOn(String name) {
		Placemark stop = station(name);
		ZutiMapView map = zuti.getMapView();
		float scale = map.getScale();
		// Expected scroll that centres the stop, held between 0 and the maximum scroll; at scale 1
		// with a 480-pixel-wide view, x 1499 gives 1499 - 240 = 1259 if that stays under 2994 -
		// 480.
		int x = (int) Math.min(Math.max(0, scale * stop.x - map.getWidth() / 2), 2994 * scale - map.getWidth());
		int y = (int) Math.min(Math.max(0, scale * stop.y - map.getHeight() / 2), 3469 * scale - map.getHeight());
		// A tolerance of 1 pixel absorbs the rounding in the float to int conversions.
		assertEquals(name, x, map.getScrollX(), 1);
		assertEquals(name, y, map.getScrollY(), 1);
	}
}
