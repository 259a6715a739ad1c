/*
 * Mutable latitude and longitude pair, stored exactly as given with no range checks.
 */
package com.nornero.zuti.location;

public final class GeoPoint {
	public double latitude;
	public double longitude;
	
	public GeoPoint(double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
