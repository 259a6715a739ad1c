/*
 * Tests GPS settings reached from the map's GPS menu item and how the map reacts to simulated
 * location fixes. backFromGps plays through the screen order the system uses: the map is paused
 * and stopped, the GPS screen runs and is destroyed, the result goes back to the map, and then the
 * map is resumed. Fixes are fed to the shadow LocationManager by deliver, which first moves the
 * main looper's clock on by a second. Checks read toasts, the registered location listeners, the
 * scroller's final position, and the ovals that the location layer draws on a shadow canvas.
 */
package com.nornero.zuti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornero.zuti.nycLite.R;
import com.nornero.zuti.ui.GpsActivity;
import com.nornero.zuti.ui.GpsModeListActivity;
import com.nornero.zuti.ui.GpsOnOffListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** GPS settings from the map menu, and what Zuti does with GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class ZutiGpsTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row as the GPS screen shows it. */
	private static String row(Activity screen, int position) {
		// Moving the clock on lets queued list work run, so getChildAt returns the row as it now
		// shows; the position is a child index among the visible rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = ((ListView) screen.findViewById(R.id.lstGPSOptions)).getChildAt(position);
		return ((TextView) row.findViewById(R.id.text1)).getText() + ": " + ((TextView) row.findViewById(R.id.text2)).getText();
	}

	/** Runs the screen the activity started for result, after checking its class and code. */
	private static ActivityController<? extends Activity> open(Activity from, Class<? extends Activity> cls, int code) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		assertEquals(code, started.requestCode);
		// Fails unless the started screen is of the expected class and used the expected request
		// code, then builds and sets it up.
		return Robolectric.buildActivity(cls, started.intent).setup();
	}

	/** Menu GPS, optionally "Show my location", then back on the map the way the system returns. */
	private static LocationManager backFromGps(ActivityController<Zuti> controller, boolean showMyLocation) {
		Zuti zuti = controller.get();
		zuti.onOptionsItemSelected(new RoboMenuItem(R.id.menu_gps));
		// The GPS screen is started for a result with request code 17.
		ActivityController<? extends Activity> gps = open(zuti, GpsActivity.class, 17);
		// The map is stopped while the GPS screen covers it, so listeners it registers on resume
		// are added again afterwards.
		controller.pause().stop();
		if (showMyLocation) {
			gps.get().findViewById(R.id.btnGPSShowLocation).performClick();
		}
		gps.pause().stop().destroy();
		// The result arrives before start and resume, in the order the platform uses when a
		// covered activity returns to the front.
		shadowOf(zuti).receiveResult(new Intent(zuti, GpsActivity.class), Activity.RESULT_OK, null);
		controller.start().resume();
		idle();
		return (LocationManager) zuti.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A fix one second after the last one: Zuti asked for at most one a second. */
	private static void deliver(LocationManager manager, double latitude, double longitude) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Both the wall-clock time and the elapsed-realtime time come from the current clocks, so
		// the fix is fresh.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/** The map point the running scroll ends centred on. */
	private static String scrollTarget(ZutiMapView map) {
		// The scroller's final offset plus half the view size gives the map point that will sit in
		// the centre once the scroll ends.
		return (map.scroller.getFinalX() + map.getWidth() / 2) + "," + (map.scroller.getFinalY() + map.getHeight() / 2);
	}

	@Test
	public void gpsMenuShowsAndChangesTheSettings() throws Exception {
		Zuti zuti = AppStart.launch().get();
		zuti.onOptionsItemSelected(new RoboMenuItem(R.id.menu_gps));
		Activity gps = open(zuti, GpsActivity.class, 17).get();
		// With no stored settings, GPS starts Off and the mode starts as Marker.
		assertEquals("GPS: Off", row(gps, 0));
		assertEquals("Mode: Marker", row(gps, 1));

		ListView options = (ListView) gps.findViewById(R.id.lstGPSOptions);
		options.performItemClick(null, 0, 0);
		// Row 0 opens the On/Off list with request code 18, which shows Off (row 1) checked.
		ListView list = (ListView) open(gps, GpsOnOffListActivity.class, 18).get().findViewById(android.R.id.list);
		assertEquals(1, list.getCheckedItemPosition());
		list.performItemClick(null, 0, 0);
		// The choice takes effect when it is tapped, even though the list returns RESULT_CANCELED.
		shadowOf(gps).receiveResult(new Intent(gps, GpsOnOffListActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("GPS: On", row(gps, 0));

		options.performItemClick(null, 1, 1);
		// Row 1 opens the mode list with request code 19, which shows Marker (row 0) checked; row
		// 1 selects Track.
		list = (ListView) open(gps, GpsModeListActivity.class, 19).get().findViewById(android.R.id.list);
		assertEquals(0, list.getCheckedItemPosition());
		list.performItemClick(null, 1, 1);
		shadowOf(gps).receiveResult(new Intent(gps, GpsModeListActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("Mode: Track", row(gps, 1));

		// Show my location closes the screen with RESULT_OK and leaves GPS on and show help set on
		// the planner.
		gps.findViewById(R.id.btnGPSShowLocation).performClick();
		assertTrue(gps.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gps).getResultCode());
		assertTrue(MapRegistry.current.isGpsOn());
		assertTrue(MapRegistry.current.isShowHelp());
	}

	@Test
	public void gpsScreenRestoredWithoutTheMapClosesItself() throws Exception {
		Zuti zuti = AppStart.launch().get();
		zuti.onOptionsItemSelected(new RoboMenuItem(R.id.menu_gps));
		Bundle state = new Bundle();
		open(zuti, GpsActivity.class, 17).saveInstanceState(state).pause().stop().destroy();
		MapRegistry.current = null; // the process was restarted
		// Built without an intent, only from the saved state, while the registry is empty.
		ActivityController<GpsActivity> restored = Robolectric.buildActivity(GpsActivity.class).setup(state);
		assertTrue(restored.get().isFinishing());
		restored.pause().stop().destroy();
	}

	@Test
	public void showMyLocationDrawsPulsesAndScrollsToTheFix() throws Exception {
		ActivityController<Zuti> controller = AppStart.launch();
		LocationManager manager = backFromGps(controller, true);
		// Returning with Show my location registers exactly one location listener.
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
		ZutiMapView map = controller.get().getMapView();

		deliver(manager, 40.750418, -73.969900); // Central: projects to 1499,1719
		assertEquals("1499,1719", scrollTarget(map));
		// The first fix clears show help.
		assertFalse(MapRegistry.current.isShowHelp());
		// BlinkThread draws the marker small for 400 ms, then at full size again.
		boolean pulsed = false;
		long end = System.currentTimeMillis() + 3000;
		// Busy-polls for up to 3 s the flag that another thread sets, latching the moment it turns
		// small and stopping once it is back at full size.
		while ((!pulsed || map.locationLayer.small) && System.currentTimeMillis() < end) {
			pulsed |= map.locationLayer.small;
		}
		assertTrue(pulsed);
		assertFalse(map.locationLayer.small);
		Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		map.locationLayer.draw(canvas, map);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		// The marker is drawn centred on 1499,1719 with a half-width of 14.
		assertEquals(new RectF(1485, 1705, 1513, 1733), drawn.getDrawnOval(0).oval);

		// The fix cancelled the 20 s no-fix timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fixesScrollOnceAfterShowMyLocationThenOnlyInTrackMode() throws Exception {
		ActivityController<Zuti> controller = AppStart.launch();
		LocationManager manager = backFromGps(controller, true);
		ZutiMapView map = controller.get().getMapView();
		deliver(manager, 40.750418, -73.969900); // Central
		deliver(manager, 40.790775, -73.973908); // Northgate, in Marker mode: no scroll
		// The scroll target is still at the first fix.
		assertEquals("1499,1719", scrollTarget(map));

		// In Track mode every fix scrolls the map.
		MapRegistry.current.setMode(TrackingMode.TRACKING);
		deliver(manager, 40.790775, -73.973908); // projects to 1379,320
		assertEquals("1379,320", scrollTarget(map));
	}

	@Test
	public void offMapFixAfterShowMyLocationShowsTheNearestStation() throws Exception {
		ActivityController<Zuti> controller = AppStart.launch();
		LocationManager manager = backFromGps(controller, true);
		ZutiMapView map = controller.get().getMapView();
		deliver(manager, 40.85, -73.97); // 6.6 km north of Northgate, off the map
		assertEquals("Nearest location 6594m/4.10miles", ShadowToast.getTextOfLatestToast());
		// The nearest station is also made the hit stop, and the map scrolls to it.
		assertEquals("Northgate", MapRegistry.current.getHitStop().name);
		assertEquals("1380,320", scrollTarget(map));
		assertFalse(MapRegistry.current.isShowHelp());

		// Without routing data the map only says the fix is off the map.
		ReflectionHelpers.setField(MapRegistry.current, "nodes", null);
		// Sets show help again, so the second off-map fix is handled in the same state as the
		// first.
		MapRegistry.current.setShowHelp(true);
		deliver(manager, 40.85, -73.97);
		assertEquals("Not currently located on the map", ShadowToast.getTextOfLatestToast());
		// Each off-map fix shows one toast, so the two fixes give two toasts.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void noFixTimeoutIsArmedOnlyWhenAskedAndToastsOnce() throws Exception {
		// GPSOn is stored before launch, so the map registers its listener as soon as it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putBoolean("GPSOn", true).commit();
		ActivityController<Zuti> controller = AppStart.launch();
		Zuti zuti = controller.get();
		LocationManager manager = (LocationManager) zuti.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
		// Starting with GPS already on arms no timeout, so 21 s pass without a toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertNull(ShadowToast.getTextOfLatestToast());

		backFromGps(controller, true);
		// After Show my location the no-fix toast appears between 19 and 21 s later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("No GPS fix", ShadowToast.getTextOfLatestToast());
		// Another 40 s with no fix bring no second toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void disabledProviderOffersSkipOrSettingsAndSettingsReappliesGpsQuietly() throws Exception {
		ActivityController<Zuti> controller = AppStart.launch();
		Zuti zuti = controller.get();
		LocationManager manager = (LocationManager) zuti.getSystemService(Context.LOCATION_SERVICE);
		// With the provider disabled, Show my location asks whether to open the location settings
		// and registers no listener.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		backFromGps(controller, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS is not enabled. Open the location settings?", shadowOf(dialog).getMessage());
		assertEquals("Location", shadowOf(dialog).getTitle());
		assertEquals("Skip", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Settings opens the system location settings for a result with request code 20.
		ShadowActivity.IntentForResult settings = shadowOf(zuti).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(20, settings.requestCode);
		controller.pause().stop();
		// The provider is enabled while the map is stopped, so the returning map finds it
		// available.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(zuti).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		controller.start().resume();
		// Coming back from settings registers the listener again.
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
		// Coming back shows no new dialog, and no no-fix toast appears within 21 s.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gpsOffRemovesTheMarkerAndTheListener() throws Exception {
		ActivityController<Zuti> controller = AppStart.launch();
		LocationManager manager = backFromGps(controller, true);
		ZutiMapView map = controller.get().getMapView();
		deliver(manager, 40.750418, -73.969900);
		assertTrue(map.locationLayer.active);

		MapRegistry.current.setGpsOn(false); // the On/Off list's "Off"
		// Returns to the map without Show my location, after GPS was turned off.
		backFromGps(controller, false);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		assertFalse(map.locationLayer.active);
		Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		map.locationLayer.draw(canvas, map);
		// Once GPS is off, the location layer draws no marker oval at all.
		assertEquals(0, ((ShadowLegacyCanvas) Shadow.extract(canvas)).getOvalPaintHistoryCount());
	}
}
