/*
 * Checks the search and info rules on the shipped map data. These cover the hundred-place cap on
 * local results and the place each row selects, which online addresses are dropped or kept, how
 * typed coordinates are parsed and bounded, and how an address finds its nearest station. It
 * reuses SearchInfoJobsTest's helpers and TileGeocoder, whose static fields are shared between
 * both classes.
 */
package com.nornero.zuti.ui;

import static com.nornero.zuti.ui.SearchInfoJobsTest.address;
import static com.nornero.zuti.ui.SearchInfoJobsTest.assertCentre;
import static com.nornero.zuti.ui.SearchInfoJobsTest.await;
import static com.nornero.zuti.ui.SearchInfoJobsTest.back;
import static com.nornero.zuti.ui.SearchInfoJobsTest.click;
import static com.nornero.zuti.ui.SearchInfoJobsTest.find;
import static com.nornero.zuti.ui.SearchInfoJobsTest.html;
import static com.nornero.zuti.ui.SearchInfoJobsTest.menu;
import static com.nornero.zuti.ui.SearchInfoJobsTest.open;
import static com.nornero.zuti.ui.SearchInfoJobsTest.pick;
import static com.nornero.zuti.ui.SearchInfoJobsTest.started;
import static com.nornero.zuti.ui.SearchInfoJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.widget.ListView;

import com.nornero.zuti.AppStart;
import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.Placemark;
import com.nornero.zuti.Zuti;
import com.nornero.zuti.nycLite.R;
import com.nornero.zuti.ui.SearchInfoJobsTest.TileGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The rules the search and info jobs rest on, on the shipped map data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TileGeocoder.class)
public class SearchInfoRulesTest {

	@Before
	public void clearGeocoder() {
		// Calls the jobs test's reset, because the geocoder's static fields would otherwise carry
		// over from earlier tests.
		new SearchInfoJobsTest().clearGeocoder();
	}

	@Test
	public void localSearchStopsAtAHundredAndEachRowSelectsItsOwnPlace() throws Exception {
		Zuti zuti = AppStart.launch().get();
		// Finds the tail of the second line's stop list and appends 120 places named Extra, each
		// containing an e.
		Placemark last = MapRegistry.current.getLines().next.stops; // Points of Interest
		while (last.next != null) {
			last = last.next;
		}
		// The 120 extras and the existing matches together pass 100, so the search must stop early
		// and toast.
		for (int i = 0; i < 120; i++) {
			last.next = new Placemark(MapRegistry.current);
			last = last.next;
			last.name = "Extra " + i;
		}
		SearchActivity search = open(SearchActivity.class, menu(zuti, R.id.menu_search));
		ListView list = find(search, "e");
		assertEquals(zuti.getString(R.string.List_limited_to_first), ShadowToast.getTextOfLatestToast());
		// 9 stations, then Natural History Museum and 90 extra places: 100 in all, under 2 headers
		List<String> rows = texts(list);
		// 100 places plus the 2 header rows.
		assertEquals(102, rows.size());
		assertEquals(Arrays.asList("Stations", "Central", "Eastbrook"), rows.subList(0, 3));
		assertEquals(Arrays.asList("Points of Interest", "Natural History Museum", "Extra 0"), rows.subList(10, 13));
		assertEquals("Extra 89", rows.get(101));
		// Every non-header row must select the place it shows, on the line it is listed under;
		// rows 0 and 10 are the headers.
		for (int row = 1; row < rows.size(); row++) {
			if (row != 10) {
				click(list, row);
				Placemark hit = MapRegistry.current.getHitStop();
				assertEquals(rows.get(row), hit.name);
				assertEquals(row < 10 ? "Stations" : "Points of Interest", MapRegistry.current.findLineOfStop(hit).name);
			}
		}
	}

	@Test
	public void onlineRowsFollowTheLocalOnesAndFailuresToast() throws Exception {
		Zuti zuti = AppStart.launch().get();
		SearchActivity search = open(SearchActivity.class, menu(zuti, R.id.menu_search));
		TileGeocoder.error = "offline";
		// Four local rows come first, so row 4 is the footer; with an error set, the look-up fails
		// with a network-error toast.
		click(find(search, "harbor"), 4);
		await(search);
		assertEquals(zuti.getString(R.string.Network_error), ShadowToast.getTextOfLatestToast());
		TileGeocoder.error = null;
		// With no error and no addresses, the online look-up reports that nothing was found.
		click(find(search, "harbor"), 4);
		await(search);
		assertEquals(zuti.getString(R.string.Sorry_not_found_online), ShadowToast.getTextOfLatestToast());

		// Addresses off the map or without coordinates are dropped, and five are kept.
		List<Address> found = new ArrayList<>();
		found.add(address("Off the map", 41.5, -73.95));
		// An address with no coordinates set.
		found.add(new Address(Locale.US));
		for (int i = 1; i <= 6; i++) {
			// Six addresses on the tile, 0.001 degrees of latitude apart; only the first five are
			// kept.
			found.add(address(i + " Harbor Row", 40.71 + i / 1000.0, -73.95));
		}
		TileGeocoder.found = found;
		ListView list = find(search, "harbor");
		click(list, 4);
		await(search);
		assertEquals(Arrays.asList("Stations", "Harbor Street", "Points of Interest", "Harbor Stadium", "Online Results",
				"1 Harbor Row, Port Calder", "2 Harbor Row, Port Calder", "3 Harbor Row, Port Calder",
				"4 Harbor Row, Port Calder", "5 Harbor Row, Port Calder"), texts(list));
		// Row 7 is 3 Harbor Row; picking an address clears the hit stop and finishes the search.
		click(list, 7);
		assertEquals("3 Harbor Row", MapRegistry.current.getAddress().getAddressLine(0));
		assertNull(MapRegistry.current.getHitStop());
		assertTrue(search.isFinishing());
	}

	@Test
	public void typedCoordinatesSelectAPointOnTheMapOnly() throws Exception {
		Zuti zuti = AppStart.launch().get();
		pick(zuti, "museum", 1);
		Intent request = menu(zuti, R.id.menu_search);
		SearchActivity search = open(SearchActivity.class, request);
		await(search);
		// An empty query toasts and searches nothing.
		find(search, "");
		assertEquals(zuti.getString(R.string.Please_type_a_string_to_search), ShadowToast.getTextOfLatestToast());
		// 40.85 is north of the tile's 40.8 edge, so the point is refused.
		find(search, "40.85,-73.95");
		assertEquals(zuti.getString(R.string.Not_within_map_bounds), ShadowToast.getTextOfLatestToast());
		find(search, "40.72,north"); // not a number: searched as a name
		assertEquals(zuti.getString(R.string.Sorry_not_found_local), ShadowToast.getTextOfLatestToast());
		// None of the refused inputs closes the screen.
		assertFalse(search.isFinishing());

		// The point replaces the place picked before.
		find(search, "40.72, -73.95");
		back(search, zuti, request);
		// The space after the comma is accepted, and the point's name drops it.
		assertEquals("40.72,-73.95", MapRegistry.current.getAddress().getAddressLine(0));
		assertNull(MapRegistry.current.getHitStop());
		assertCentre(zuti, 2095, 2775);

		// The tile's edges are on the map, anything past them is off it.
		Point point = new Point();
		// The north-west corner maps to 0,0 and the south-east corner to 2994,3469, and both edges
		// count as on the map.
		assertTrue(MapRegistry.current.projectToTile(40.80, -74.02, point));
		assertEquals(new Point(0, 0), point);
		assertTrue(MapRegistry.current.projectToTile(40.70, -73.92, point));
		assertEquals(new Point(2994, 3469), point);
		// Going 0.0001 degrees past the south edge or the west edge is off the map.
		assertFalse(MapRegistry.current.projectToTile(40.6999, -73.95, point));
		assertFalse(MapRegistry.current.projectToTile(40.75, -74.0201, point));
	}

	@Test
	public void anAddressShowsItsNearestStationAndDistance() throws Exception {
		Zuti zuti = AppStart.launch().get();
		Intent request = menu(zuti, R.id.menu_search);
		SearchActivity search = open(SearchActivity.class, request);
		find(search, "40.7625,-73.9966"); // beside Millpond Park
		back(search, zuti, request);
		zuti.openLocationScreen();
		Intent actionsRequest = started(zuti);
		LocationMainActivity actions = open(LocationMainActivity.class, actionsRequest);
		// An address's title is the coordinates as typed.
		assertEquals("40.7625,-73.9966", actions.getTitle());
		ListView rows = actions.findViewById(R.id.lstInfoMain);
		click(rows, 3);
		String page = html(open(InfoLocationActivity.class, started(actions)));
		assertTrue(page.contains("<div class='summary'>GPS Coords</div>"));
		assertTrue(page.contains("<div class='summary'>Mill Lane (1198m/0.74miles)</div>"));
		assertTrue(page.contains("<div class='summary'>40.76250,-73.99660</div>"));
		// Unlike a station, an address page has no Services section.
		assertFalse(page.contains("Services"));

		// End here on an address ends the route at its nearest station.
		click(rows, 1);
		back(actions, zuti, actionsRequest);
		assertEquals("Mill Lane", MapRegistry.current.getEndStop().name);
	}
}
