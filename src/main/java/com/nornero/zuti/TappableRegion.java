package com.nornero.zuti;

public final class TappableRegion {

	final RoutePlanner map;

	public TappableRegion(RoutePlanner map) { this.map = map; }

	public String         text;
	public int            index;
	public Placemark      location;
	/**
	 * next chains regions into a singly linked list; map is the owning planner.
	 */
	public TappableRegion next;
}
