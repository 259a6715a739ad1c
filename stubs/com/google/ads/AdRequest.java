// Stand-in for the old ad SDK's AdRequest (no served artifact): keeps the location it is given.
package com.google.ads;

import android.location.Location;

public class AdRequest {
	private Location location;

	public AdRequest setLocation(Location location) {
		this.location = location;
		return this;
	}
}
