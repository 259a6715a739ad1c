/*
 * Checks under Robolectric that launching through AppStart gives a Zuti whose map registry holds a
 * map with nodes. It also checks that there is no load error message, that the loading dialog has
 * closed, and that the map view, views 1 and 2 and the zoom-in button are in place at scale 1.
 */
package com.nornero.zuti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nornero.zuti.nycLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZutiStartTest {

	@Test
	public void launcherStartsZutiAndLoadsTheMap() throws Exception {
		Zuti zuti = AppStart.launch().get();

		assertNotNull(MapRegistry.current);
		assertTrue(MapRegistry.current.hasNodes());
		assertEquals("", zuti.loadErrorMessage);
		// The loading dialog must still be the latest alert dialog, so no other alert dialog
		// appeared after it.
		assertSame(zuti.loadingDialog, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(zuti.loadingDialog.isShowing());
		assertNotNull(zuti.getMapView().getParent());
		assertEquals(View.VISIBLE, zuti.findViewById(1).getVisibility());
		assertNotNull(zuti.findViewById(2));
		assertNotNull(zuti.findViewById(R.id.btn_map_zoom_in));
		assertEquals(1.0f, zuti.getMapView().getScale(), 0f);
	}
}
