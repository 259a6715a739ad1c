/*
 * Hosts the GPS settings fragment on a single-pane screen and saves the current map's GPS state
 * when the screen pauses. The fragment is added only on first creation, because after recreation
 * the fragment manager restores it. Any returning sub-screen result, whatever its code, makes the
 * fragment redraw its options.
 */
package com.nornero.zuti.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.TrackingMode;

public class GpsActivity extends SinglePaneBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			Fragment newFragment = GpsFragment.newInstance();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, newFragment);
			transaction.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fragment is looked up by container id rather than kept in a field, so a fragment
		// restored after recreation is still found.
		GpsFragment fragment = (GpsFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment != null)
			fragment.refreshOptions();
	}
	
	@Override
	  protected void onPause() {
	    super.onPause();
	    
	    // Saved on every pause under "GPSOn" and "GPSMode", while there is a current map.
	    if (MapRegistry.current == null)
	    	return;
	    SharedPreferences settings = getSharedPreferences("AppPrefs", MODE_PRIVATE);
	    SharedPreferences.Editor ed = settings.edit();

	    boolean isGpsOn = MapRegistry.current.isGpsOn();
 	    TrackingMode gpsMode = MapRegistry.current.getMode();

 	    ed.putBoolean("GPSOn", isGpsOn);
 	    ed.putInt("GPSMode", TrackingMode.toCode(gpsMode));
	    ed.commit();
	  }
}
