/*
 * Checks the route planner's choices on the shipped map: quickest against fewest changes, the walk
 * penalty per change, disabled services, a change of journey, the order of alternatives and
 * stepping through legs. Each test starts from a fresh launch and reads results from the planner's
 * text result lines with regular expressions. route selects both stations, computes the route and
 * reduces the overview line to minutes and changes, or null when no route exists. addLeg appends a
 * RouteSection to a station's routing node, so a test can add a service the data lacks.
 */
package com.nornero.zuti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The planner's rules on the shipped map data (Weekday unless said otherwise). */
@RunWith(RobolectricTestRunner.class)
public class RoutePlannerRulesTest {

	private RoutePlanner planner;

	@Before
	public void start() throws Exception {
		// Launching clears and reloads the map data, so planner edits such as added legs do not
		// carry into the next test.
		AppStart.launch();
		planner = MapRegistry.current;
	}

	@Test
	public void quickestTakesTheFasterChangeAndFewestTheSlowerDirectService() {
		// Both modes agree while the only route has one change; a 40 minute direct leg then wins
		// under mode 1 but not under mode 0.
		assertEquals("24 min, 1 changes", route("Northgate", "Eastbrook"));
		planner.setRouteMode(1);
		assertEquals("24 min, 1 changes", route("Northgate", "Eastbrook"));

		addLeg("Northgate", "Eastbrook", service("Blue Line"), 400); // a slow direct service
		assertEquals("40 min, 0 changes", route("Northgate", "Eastbrook"));
		planner.setRouteMode(0);
		assertEquals("24 min, 1 changes", route("Northgate", "Eastbrook"));
	}

	@Test
	public void transferTimeIsAddedForEachChange() {
		// The penalty uses tenths of a minute, like leg times: 50 gives 19 minutes and 300 gives
		// 44, so with one change the route without any penalty takes 14 minutes; the direct trip
		// to Central has no change and stays at 8.
		planner.setWalkPenalty(50);
		assertEquals("19 min, 1 changes", route("Northgate", "Eastbrook"));
		planner.setWalkPenalty(300);
		assertEquals("44 min, 1 changes", route("Northgate", "Eastbrook"));
		assertEquals("8 min, 0 changes", route("Northgate", "Central"));
	}

	@Test
	public void aDisabledServiceIsNeverTaken() {
		// hidden is read when the route is computed, so flipping it on the shared Service changes
		// the next result: trips that need the service get no route, while others still work and
		// carry a warning.
		service("Blue Line").hidden = 1;
		assertNull(route("Northgate", "Eastbrook"));
		assertNull(route("Central", "Mill Lane"));
		assertEquals("3 min, 0 changes", route("Central", "Market Square"));
		assertTrue(planner.getResultLine(0).contains("Warning some services are disabled."));
		service("Blue Line").hidden = 0;
		assertEquals("24 min, 1 changes", route("Northgate", "Eastbrook"));
	}

	@Test
	public void aJourneyChangeKeepsTheStationsAndNeedsTheRouteComputedAgain() {
		route("Northgate", "Eastbrook");
		// Changing the journey keeps both stops but marks the route invalid; on Weekend the same
		// trip takes 27 minutes.
		planner.loadRoute("Weekend");
		assertFalse(planner.isRouteValid());
		assertEquals("Eastbrook", planner.getEndStop().name);
		assertEquals("Weekend", planner.getActiveJourney().name);
		assertEquals("27 min, 1 changes", route("Northgate", "Eastbrook"));
		assertTrue(planner.getResultLine(0).contains("Time of travel: Weekend"));

		Placemark start = planner.getStartStop();
		// Loading the journey that is already active changes nothing: same start object, and the
		// route stays valid.
		planner.loadRoute("Weekend"); // already the journey: nothing is reloaded
		assertSame(start, planner.getStartStop());
		assertTrue(planner.isRouteValid());
	}

	@Test
	public void alternativesAreListedFastestFirst() {
		route("Northgate", "Eastbrook");
		assertEquals("", alternatives(planner.getResultLine(2) + planner.getResultLine(3))); // none shipped

		Service blue = service("Blue Line");
		// Three Northgate to Central legs of 15, 25 and 20 minutes are added out of order; against
		// the chosen 8 minute leg they are 7, 17 and 12 minutes slower, and the step must list
		// them sorted as +7 +12 +17.
		addLeg("Northgate", "Central", blue, 150);
		addLeg("Northgate", "Central", blue, 250);
		addLeg("Northgate", "Central", blue, 200);
		route("Northgate", "Eastbrook");
		assertEquals("+7 +12 +17", alternatives(planner.getResultLine(2)));
	}

	@Test
	public void stepsRunFromTheStartStopToTheEndAndBackToTheOverview() {
		route("Northgate", "Museum");
		assertEquals(3, planner.countLegs());
		// Step 0 is the overview, which has no current stop; after two forward steps the end stop
		// is at step countLegs, and two steps back leave no current stop at step 1.
		planner.navigateToStop(0); // the overview
		planner.selectNextStop();
		assertEquals("Northgate", planner.getCurrentStop().name);
		planner.selectNextStop();
		assertEquals("Museum", planner.getCurrentStop().name);
		assertEquals(planner.countLegs(), planner.getCurrentStep());

		planner.selectPreviousStop();
		assertEquals("Northgate", planner.getCurrentStop().name);
		planner.selectPreviousStop();
		assertNull(planner.getCurrentStop());
		assertEquals(1, planner.getCurrentStep());
	}

	/** "minutes, changes" of the computed route, from its overview line; null without a route. */
	private String route(String from, String to) {
		planner.selectStopAndStart("Stations", from);
		planner.selectStopAndEnd("Stations", to);
		planner.computeRoute();
		if (!planner.isRouteValid()) {
			return null;
		}
		// One or more spaces may sit before Changes; a missing match fails the test, while null is
		// kept for the case where no route exists.
		Matcher m = Pattern.compile("Time: (\\d+) minutes +Changes: (\\d+)").matcher(planner.getResultLine(0));
		assertTrue(m.find());
		return m.group(1) + " min, " + m.group(2) + " changes";
	}

	/** The extra minutes of each "Or via" line of a step, in the order listed. */
	private static String alternatives(String step) {
		StringBuilder all = new StringBuilder();
		// Each Or via line adds its extra minutes, or 0 when it has no (+N minutes) part.
		for (String line : step.split("<br>")) {
			if (line.startsWith("Or via")) {
				Matcher m = Pattern.compile("\\(\\+(\\d+) minutes\\)").matcher(line);
				all.append(all.length() == 0 ? "+" : " +").append(m.find() ? m.group(1) : "0");
			}
		}
		return all.toString();
	}

	private Service service(String name) {
		Service service = planner.getServices();
		while (!service.name.equals(name)) {
			service = service.next;
		}
		return service;
	}

	/** An extra service leg between two stations, on a pattern of its own, boarded every 4 minutes. */
	private void addLeg(String from, String to, Service service, int tenthsOfMinutes) {
		RouteStop node = node(from);
		RouteSection leg = new RouteSection(planner);
		leg.from = node;
		leg.to = node(to);
		leg.service = service;
		leg.startLine = 900 + tenthsOfMinutes;
		leg.endLine = leg.startLine;
		leg.frequency = 40;
		// time uses the same tenths of a minute as frequency, so 400 means 40 minutes.
		leg.time = tenthsOfMinutes;
		// The new leg goes at the end of the node's leg list, which must already hold at least one
		// leg.
		RouteSection last = node.legs;
		while (last.next != null) {
			last = last.next;
		}
		last.next = leg;
	}

	private RouteStop node(String station) {
		// Selecting the station makes it the hit stop, which is then mapped to its routing node.
		planner.selectStopOnLine("Stations", station);
		return planner.findNodeForStop(planner.getHitStop());
	}
}
