/*
 * Drives search, online search, the Info menu and the location screens from Zuti's options menu
 * under Robolectric. After each result returns, it checks the rows shown, the map centre and the
 * callout. Each test launches Zuti, builds the screen from the intent that was started for a
 * result, clicks rows, and uses back to replay the finished screen's result on its parent, as a
 * real return would. TileGeocoder answers the bounded geocoder look-up from static fields, which
 * clearGeocoder resets before every test. The static helpers are shared with SearchInfoRulesTest,
 * and await keeps idling the main looper until the search fragment's searching flag clears.
 */
package com.nornero.zuti.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornero.zuti.AppStart;
import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.Placemark;
import com.nornero.zuti.Zuti;
import com.nornero.zuti.ZutiInfoLocationActivity;
import com.nornero.zuti.nycLite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Search, online search, the Info menu, location actions and location details, from Zuti's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchInfoJobsTest.TileGeocoder.class)
public class SearchInfoJobsTest {

	/**
	 * The platform geocoder's look-up within a box. Robolectric's ShadowGeocoder answers only the
	 * look-ups without a box; this one goes to the location service, which never answers here.
	 */
	@Implements(Geocoder.class)
	public static class TileGeocoder {
		/**
		 * The addresses every bounded look-up passes to onGeocode; it is static so a test can set
		 * it before the activity creates its Geocoder.
		 */
		static List<Address> found;
		/**
		 * When not null, every look-up fails through onError with this text instead of answering.
		 */
		static String error;
		/**
		 * One entry per look-up, holding the name, the max count and the box as
		 * south,west,north,east, so tests can compare exactly what was asked.
		 */
		static List<String> asked;

		/**
		 * Calls the listener directly on the calling thread, so the answer is delivered before
		 * getFromLocationName returns.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, double south, double west, double north,
				double east, Geocoder.GeocodeListener listener) {
			asked.add(name + " " + max + " " + south + "," + west + "," + north + "," + east);
			if (error != null) {
				listener.onError(error);
			} else {
				listener.onGeocode(found);
			}
		}
	}

	/**
	 * Static fields outlive a test, so each test starts with no addresses, no error and an empty
	 * log.
	 */
	@Before
	public void clearGeocoder() {
		TileGeocoder.found = new ArrayList<>();
		TileGeocoder.error = null;
		TileGeocoder.asked = new ArrayList<>();
	}

	@Test
	public void searchListsPlacesByLineAndCentresTheMapOnThePick() throws Exception {
		Zuti zuti = AppStart.launch().get();
		Intent request = menu(zuti, R.id.menu_search);
		SearchActivity search = open(SearchActivity.class, request);
		EditText box = search.findViewById(R.id.txtSearchLocal);
		box.setText("Museum");
		// Pressing Enter in the box starts the search without the button.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Each line's name comes back as a header row ahead of the places found on it.
		List<String> found = texts(await(search));
		// The tappable copy of the places (type 1) makes no section of its own.
		assertEquals(Arrays.asList("Stations", "Museum", "Points of Interest", "Natural History Museum"), found);

		// Row 3 is Natural History Museum, because rows 0 and 2 are headers.
		click(search.findViewById(R.id.lstSearchLocal), 3);
		// Replaying the result makes Zuti centre the map on the pick, checked to within one unit.
		back(search, zuti, request);
		assertCentre(zuti, 1100, 1120);
		assertTrue(calloutShown(zuti));

		// The next visit shows the kept text and runs it again.
		SearchActivity again = open(SearchActivity.class, menu(zuti, R.id.menu_search));
		// Typed as Museum but kept as museum, so the kept query is the lower-cased one.
		assertEquals("museum", ((EditText) again.findViewById(R.id.txtSearchLocal)).getText().toString());
		assertEquals(found, texts(await(again)));
	}

	@Test
	public void onlineRowAsksTheGeocoderWithinTheTileAndCentresOnTheAddress() throws Exception {
		// Far away, at 10,10, lies outside the tile and must be dropped, leaving only 12 Pier
		// Road.
		TileGeocoder.found = Arrays.asList(address("Far away", 10, 10), address("12 Pier Road", 40.72, -73.95));
		Zuti zuti = AppStart.launch().get();
		Intent request = menu(zuti, R.id.menu_search);
		SearchActivity search = open(SearchActivity.class, request);
		// No local place matches, so a toast reports it and texts finds no rows, because it leaves
		// out the footer.
		ListView list = find(search, "Pier");
		assertEquals(zuti.getString(R.string.Sorry_not_found_local), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), texts(list));

		// With no rows, position 0 is the footer, which starts the online look-up.
		click(list, 0);
		await(search);
		// south, west, north, east of the map's one tile
		assertEquals(Arrays.asList("pier 5 40.7,-74.02,40.8,-73.92"), TileGeocoder.asked);
		// The results sit under an Online Results header, each showing its street and town joined
		// by a comma.
		assertEquals(Arrays.asList("Online Results", "12 Pier Road, Port Calder"), texts(list));
		click(list, 1);
		back(search, zuti, request);
		// 2095,2775 is the same centre that typing 40.72,-73.95 gives in SearchInfoRulesTest.
		assertCentre(zuti, 2095, 2775);
		assertTrue(calloutShown(zuti));
	}

	@Test
	public void infoMenuOpensMapInformationMapLocationsMoreMapsAndAbout() throws Exception {
		Zuti zuti = AppStart.launch().get();
		Intent request = menu(zuti, R.id.menu_info);
		InfoMainActivity info = open(InfoMainActivity.class, request);
		ListView menu = info.findViewById(R.id.lstInfoMain);
		assertEquals(Arrays.asList(zuti.getString(R.string.Map_Information), zuti.getString(R.string.Map_Locations),
				zuti.getString(R.string.More_Maps), zuti.getString(R.string.About)), texts(menu));

		// Map Information lists keywords, and each keyword opens a page titled with it whose HTML
		// starts with it as a heading.
		click(menu, 0);
		InfoMapInfoListActivity keywords = open(InfoMapInfoListActivity.class, started(info));
		assertEquals(Arrays.asList("About this map", "Fares", "Accessibility"), texts(list(keywords)));
		click(list(keywords), 1);
		InfoMapInfoActivity page = open(InfoMapInfoActivity.class, started(keywords));
		assertEquals("Fares", page.getTitle());
		assertTrue(html(page).startsWith("<h3>Fares</h3>"));

		// More Maps starts an ACTION_VIEW intent for a store search, and About shows the version
		// name in a dialog.
		click(menu, 2);
		Intent store = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/search?q=pub:\"Sample Software Co\"", store.getDataString());
		click(menu, 3);
		assertEquals(zuti.getString(R.string.versionName), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Map Locations goes down two levels: first the lines, then the places on the picked line.
		click(menu, 1);
		Intent regionsRequest = started(info);
		InfoLocation1ListActivity regions = open(InfoLocation1ListActivity.class, regionsRequest);
		assertEquals(Arrays.asList("Stations", "Points of Interest"), texts(list(regions)));
		click(list(regions), 1);
		Intent placesRequest = started(regions);
		InfoLocation2ListActivity places = open(InfoLocation2ListActivity.class, placesRequest);
		assertEquals(Arrays.asList("Millpond Park", "Natural History Museum", "Harbor Stadium"), texts(list(places)));
		// Picking a place sets the hit stop at once, and the map only moves once the result
		// reaches Zuti.
		click(list(places), 0);
		assertEquals("Points of Interest", MapRegistry.current.findLineOfStop(MapRegistry.current.getHitStop()).name);
		// Results pass back in the reverse order of opening: places to regions, regions to info,
		// then info to Zuti.
		back(places, regions, placesRequest);
		back(regions, info, regionsRequest);
		back(info, zuti, request);
		assertCentre(zuti, 700, 1300);
		assertTrue(calloutShown(zuti));
	}

	@Test
	public void calloutOfASearchResultOpensItsActions() throws Exception {
		Zuti zuti = AppStart.launch().get();
		pick(zuti, "museum", 3);
		zuti.openLocationScreen(); // what a tap on the callout runs
		Intent request = started(zuti);
		LocationMainActivity actions = open(LocationMainActivity.class, request);
		assertEquals("Natural History Museum", actions.getTitle());
		ListView rows = actions.findViewById(R.id.lstInfoMain);
		assertEquals(Arrays.asList(zuti.getString(R.string.Start_here), zuti.getString(R.string.End_here),
				zuti.getString(R.string.Minute_map_from_here), zuti.getString(R.string.Info),
				zuti.getString(R.string.View_on_Internet_map)), texts(rows));

		// Row 4 starts a geo URI with the place's coordinates at zoom 16.
		click(rows, 4);
		assertEquals("geo:40.767714,-73.98326?z=16", shadowOf(actions).getNextStartedActivity().getDataString());
		// Row 3 opens the place's info page.
		click(rows, 3);
		assertEquals(InfoLocationActivity.class.getName(), started(actions).getComponent().getClassName());
		// A place off the lines starts at its nearest station.
		click(rows, 0);
		back(actions, zuti, request);
		// The start is Museum, the station nearest the museum, and the map centres there rather
		// than on the museum.
		assertEquals("Museum", MapRegistry.current.getStartStop().name);
		assertCentre(zuti, 1460, 1280);
	}

	@Test
	public void infoRowShowsTheStationPageAndItsButtonsAct() throws Exception {
		Zuti zuti = AppStart.launch().get();
		// Row 1 of the results for central is the Central station under the Stations header.
		pick(zuti, "central", 1);
		Placemark central = MapRegistry.current.getHitStop();
		zuti.openLocationScreen();
		Intent actionsRequest = started(zuti);
		LocationMainActivity actions = open(LocationMainActivity.class, actionsRequest);
		click(actions.findViewById(R.id.lstInfoMain), 3);
		Intent pageRequest = started(actions);
		InfoLocationActivity page = open(InfoLocationActivity.class, pageRequest);
		// A station page shows its name, its line, weekday services with each line in its colour,
		// the note and GPS to five decimals, and it has no Nearest row.
		String html = html(page);
		assertTrue(html.contains("<div class='summary'>Central</div>"));
		assertTrue(html.contains("<div class='summary'>Stations</div>"));
		assertTrue(html.contains("Services - Weekday </font>"));
		assertTrue(html.contains("background-color:#dc241f; color:#FFFFFF'>Red Line</div>"));
		assertTrue(html.contains("background-color:#0052a4; color:#FFFFFF'>Blue Line</div>"));
		assertTrue(html.contains("<div class='summary'>Interchange between the Red Line and the Blue Line.</div>"));
		assertTrue(html.contains("GPS</font></div><div class='summary'>40.75042,-73.96990</div>"));
		assertFalse(html.contains("Nearest"));

		// Set start and Set end change MapRegistry at once; the effect of Minute map is checked
		// only after the results reach Zuti.
		page.findViewById(R.id.btnSetStart).performClick();
		assertSame(central, MapRegistry.current.getStartStop());
		page.findViewById(R.id.btnSetEnd).performClick();
		assertSame(central, MapRegistry.current.getEndStop());
		page.findViewById(R.id.btnMinuteMap).performClick();
		back(page, actions, pageRequest);
		back(actions, zuti, actionsRequest);
		// Minute map leaves the registry reversed and the stop layer active, centred on Central.
		assertTrue(MapRegistry.current.isReverse());
		assertTrue(zuti.getMapView().isStopLayerActive());
		assertCentre(zuti, 1500, 1720);
	}

	@Test
	public void standAloneInfoActivityShowsTheSamePageAndGoesUpToTheMap() throws Exception {
		Zuti zuti = AppStart.launch().get();
		pick(zuti, "museum", 3);
		// Neither intent carries extras, so both pages come from the pick held in MapRegistry and
		// must match.
		String page = html(open(InfoLocationActivity.class, new Intent(zuti, InfoLocationActivity.class)));
		ZutiInfoLocationActivity alone = Robolectric.buildActivity(ZutiInfoLocationActivity.class,
				new Intent(zuti, ZutiInfoLocationActivity.class)).setup().get();
		assertEquals("Natural History Museum", alone.getTitle());
		assertEquals(page, html(alone));
		// A place off the lines shows its nearest station with the distance in metres and miles.
		assertTrue(page.contains("<div class='summary'>Museum (1135m/0.71miles)</div>"));

		// The stand-alone screen shows Up, and Up starts Zuti with FLAG_ACTIVITY_CLEAR_TOP alone,
		// so the existing map comes back on top instead of a new one.
		assertTrue((alone.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(alone).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(alone).getNextStartedActivity();
		assertEquals(Zuti.class.getName(), up.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());

		// Set end works here too and sets RESULT_OK for whatever started the screen.
		alone.findViewById(R.id.btnSetEnd).performClick();
		assertEquals("Museum", MapRegistry.current.getEndStop().name);
		assertEquals(Activity.RESULT_OK, shadowOf(alone).getResultCode());
	}

	// Helpers, shared with SearchInfoRulesTest.

	/** Chooses a menu item on Zuti; returns the request it started. */
	static Intent menu(Zuti zuti, int item) {
		// RoboMenuItem carries only the id that Zuti's menu handler switches on.
		zuti.onOptionsItemSelected(new RoboMenuItem(item));
		return started(zuti);
	}

	/**
	 * Takes the next intent the activity started for a result; each call removes it from the
	 * queue.
	 */
	static Intent started(Activity activity) {
		// Throws a NullPointerException if nothing was started for a result.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	static <T extends Activity> T open(Class<T> screen, Intent request) {
		// Checks that the request targets the expected screen before building it, so a wrong row
		// click fails here.
		assertEquals(screen.getName(), request.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible, so its lists are
		// filled before any check.
		return Robolectric.buildActivity(screen, request).setup().get();
	}

	/** Hands the finished screen's result to the activity that started it. */
	static void back(Activity screen, Activity parent, Intent request) {
		// Only a screen that has called finish has a result to hand back.
		assertTrue(screen.isFinishing());
		// Replays onActivityResult on the parent with the screen's result code and data.
		shadowOf(parent).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Searches for the text with the search button and waits for the results. */
	static ListView find(SearchActivity search, String text) throws InterruptedException {
		((EditText) search.findViewById(R.id.txtSearchLocal)).setText(text);
		search.findViewById(R.id.btnSearchLocal).performClick();
		return await(search);
	}

	static ListView await(SearchActivity search) throws InterruptedException {
		SearchFragment fragment = (SearchFragment) search.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Gives up after ten seconds, so a search that never ends fails the later checks instead
		// of hanging.
		long end = System.currentTimeMillis() + 10000;
		// The loop runs at least once, so tasks a search posted just before are still delivered.
		do {
			Thread.sleep(20);
			// Idling runs the tasks queued on the main looper, which is how the results reach the
			// list.
			shadowOf(Looper.getMainLooper()).idle();
		} while (fragment.searching && System.currentTimeMillis() < end);
		return search.findViewById(R.id.lstSearchLocal);
	}

	/** Searches from Zuti's menu and picks a result row. */
	static void pick(Zuti zuti, String text, int row) throws InterruptedException {
		Intent request = menu(zuti, R.id.menu_search);
		SearchActivity search = open(SearchActivity.class, request);
		// Opening the screen can rerun the kept query, so that search is drained before a new one
		// is typed.
		await(search);
		click(find(search, text), row);
		back(search, zuti, request);
	}

	static ListView list(Activity screen) {
		return screen.findViewById(android.R.id.list);
	}

	static void click(ListView list, int position) {
		// Builds the row's view from the adapter and passes its position and id, so the item-click
		// listener gets the arguments a tap would give.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** Row texts, without the footer. */
	static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<>();
		// Footers come after the rows, so stopping at the count minus the footers skips the online
		// search row.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row is either a TextView itself or holds one with the id text.
			texts.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.text))).getText().toString());
		}
		return texts;
	}

	static String html(Activity screen) {
		View view = screen.findViewById(android.R.id.content);
		// Follows the first child at each level down from the content view; it throws a
		// ClassCastException if a level is neither a WebView nor a ViewGroup.
		while (!(view instanceof WebView)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		// The HTML last passed to loadDataWithBaseURL.
		return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
	}

	static Address address(String street, double latitude, double longitude) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, street);
		// Results show the second address line after the street, as in 12 Pier Road, Port Calder.
		address.setAddressLine(1, "Port Calder");
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	static void assertCentre(Zuti zuti, float x, float y) {
		PointF centre = zuti.getMapView().getCentre();
		// Allows one unit either way, so rounding in the projection does not fail the check.
		assertEquals(x, centre.x, 1f);
		assertEquals(y, centre.y, 1f);
	}

	static boolean calloutShown(Zuti zuti) {
		// Reads the map view's private markerLayer and its active flag by reflection, so renaming
		// either breaks this check.
		return ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(zuti.getMapView(), "markerLayer"), "active");
	}
}
