/*
 * Checks the two web pages reached from the map menu and the store links. Live Information must
 * start InfoLiveActivity for a result and load a URL built from the installation id, device model
 * and product. The screen must show a progress dialog while loading, open prefixed links outside
 * the app and show an error text when loading fails. Upgrade and the demo screen must send VIEW
 * intents to the store. openLiveInfo captures the start the app requested and builds that activity
 * itself, because Robolectric only records starts and never runs them.
 */
package com.nornero.zuti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornero.zuti.nycLite.R;
import com.nornero.zuti.ui.InfoLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/** Live information and the upgrade pages, from the map menu. */
@RunWith(RobolectricTestRunner.class)
public class LiveInfoUpgradeTest {

	/** Menu Live Information, run as the system starts the screen; returns its web view. */
	private static WebView openLiveInfo() throws Exception {
		Zuti zuti = AppStart.launch().get();
		zuti.onOptionsItemSelected(new RoboMenuItem(R.id.menu_live_info));
		ShadowActivity.IntentForResult started = shadowOf(zuti).getNextStartedActivityForResult();
		assertEquals(InfoLiveActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.requestCode);
		// Robolectric keeps started activities in one shared record, so without this clear the
		// live screen's later start checks, including the final null one, could see the app's own
		// start.
		shadowOf(zuti).clearNextStartedActivities();
		// setup drives the screen through create, start, resume and visible, as the system would
		// after the recorded start.
		Activity live = Robolectric.buildActivity(InfoLiveActivity.class, started.intent).setup().get();
		// Runs work the screen posted during setup before the web view is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		return (WebView) live.findViewById(R.id.wbvInfo);
	}

	@Test
	public void liveInformationLoadsTheLivePageWithAProgressDialog() throws Exception {
		WebView web = openLiveInfo();
		Activity live = (Activity) web.getContext();
		String id = InstallationId.getInstallationId(live);
		// The expected URL joins the installation id, model and product with plus signs, then adds
		// the OS, language and map parameters.
		assertEquals("https://info.transitmaps.example/default.aspx?App=Zuti&UserID=" + id + "+" + Build.MODEL + "+"
				+ Build.PRODUCT + "&OS=Android&Lang=en&Map=5319", shadowOf(web).getLastLoadedUrl());
		assertEquals("Live Information", live.getTitle());
		assertEquals(View.VISIBLE, live.findViewById(R.id.ad).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.adDivider).getVisibility());

		// The chrome client is driven by hand: any progress below 100 must show the dialog with
		// that value, and 100 must dismiss it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(40, progress.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(progress.isShowing());
	}

	@Test
	public void userIdIsOneUrlEncodedValue() throws Exception {
		// A product holding & and = shows that the whole UserID value is form-encoded as one, so
		// those characters cannot start new query parameters: "Pixel 7" becomes Pixel+7 and
		// "a&b=c" becomes a%26b%3Dc.
		ShadowBuild.setModel("Pixel 7");
		ShadowBuild.setProduct("a&b=c");
		WebView web = openLiveInfo();
		String id = InstallationId.getInstallationId(web.getContext());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("&UserID=" + URLEncoder.encode(id, "UTF-8") + "+Pixel+7+a%26b%3Dc&OS="));
	}

	@Test
	public void prefixedLinksOpenOutsideAndLoadErrorsShowNetworkError() throws Exception {
		WebView web = openLiveInfo();
		Activity live = (Activity) web.getContext();
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(web, "appstore-market://details?id=com.example.transit"));
		Intent intent = shadowOf(live).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.transit", intent.getDataString());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		// The browser- prefix works the same way and leaves the plain https address.
		assertTrue(client.shouldOverrideUrlLoading(web, "browser-https://example.com/a"));
		assertEquals("https://example.com/a", shadowOf(live).getNextStartedActivity().getDataString());
		// A link without a prefix stays in the web view: false, and nothing is started.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://info.transitmaps.example/next.aspx"));
		assertNull(shadowOf(live).getNextStartedActivity());

		// A host lookup failure must replace the page with the text Network error, loaded as data.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://info.transitmaps.example/");
		assertEquals("Network error", shadowOf(web).getLastLoadData().data);
	}

	@Test
	public void upgradeOpensTheStorePageAndTheDemoPageOpensTheStoreSearch() throws Exception {
		Zuti zuti = AppStart.launch().get();
		// Upgrade uses a plain start, not one for a result, so it is read with
		// getNextStartedActivity.
		zuti.onOptionsItemSelected(new RoboMenuItem(R.id.menu_upgrade));
		Intent store = shadowOf(zuti).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.transit.nyc", store.getDataString());

		// The demo screen is built on its own; its page must embed the bundled zuti.png, and
		// opening that asset shows the file ships with the app.
		ZutiDemoActivity demo = Robolectric.buildActivity(ZutiDemoActivity.class).setup().get();
		WebView page = (WebView) demo.findViewById(R.id.wbvDemo);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img src=\"file:///android_asset/zuti.png\" />"));
		demo.getAssets().open("zuti.png").close();
		// The demo's upgrade button opens a market search by package name rather than the details
		// page.
		demo.findViewById(R.id.btnUpgrade).performClick();
		Intent search = shadowOf(demo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("http://market.android.com/search?q=pname:com.example.transit", search.getDataString());
	}
}
