/*
 * Builds an ad request for the ads library and attaches a location to it only when a map is
 * current. The location is the map's hit stop if set, otherwise its current stop, otherwise the
 * system's last GPS fix. With no current map, or no location found, the request is returned
 * without a location.
 */
package com.nornero.zuti.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.ads.AdRequest;
import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.Placemark;

public final class AdUtils {
	
	public static AdRequest createAdRequest(Context c) {
		AdRequest request = new AdRequest();
		Location location = null;

		if (MapRegistry.current != null) {
			Placemark namedPlacemark = null;
			// A hit stop takes precedence over the current stop when choosing the ad location.
			if (MapRegistry.current.getHitStop() != null)
				namedPlacemark = MapRegistry.current.getHitStop();
			else
				namedPlacemark = MapRegistry.current.getCurrentStop();
			
			if (namedPlacemark != null) {
				location = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(namedPlacemark.latitude);
				location.setLongitude(namedPlacemark.longitude);
			} else {
				// With no named stop, this falls back to the last known GPS fix, which is null
				// when the provider has none.
				LocationManager locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager != null)
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		}

		if (location != null) {
			Log.d("AdUtils", "setting ad location to lat:" + location.getLatitude());
			request.setLocation(location);
		}
		
		return request;
	}
}
