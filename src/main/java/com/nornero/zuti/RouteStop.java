package com.nornero.zuti;

public final class RouteStop {
	
	final RoutePlanner  map;

	public RouteStop(RoutePlanner map) { this.map = map; }
	
	public int                  x;
	public int                  y;
	public Placemark            location;
	public int                  stopIndex;
	/**
	 * next chains stops into a singly linked list; map is the owning planner.
	 */
	public RouteStop            next;
	public RouteSection         section;
	public RouteSection         parentSection;

}
