/*
 * A named stop with tile coordinates x and y for drawing, plus latitude and longitude, linked to
 * the next stop through next.
 */
package com.nornero.zuti;

public final class Placemark {

	final RoutePlanner map;

	public Placemark(RoutePlanner map) { this.map = map; }
	
	public int        id;
	public int        x;
	public int        y;
	public String     name;
	public String     address;
	public double     latitude;
	public double     longitude;
	public Placemark  next;

}
