/*
 * A named, indexed line whose stops form a Placemark list, linked to the next region through next.
 */
package com.nornero.zuti;

public final class TappableRegion {

	final RoutePlanner map;

	public TappableRegion(RoutePlanner map) { this.map = map; }

	public String         name;
	public int            index;
	public Placemark      stops;
	public TappableRegion next;
}
