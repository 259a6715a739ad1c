/*
 * A stop in the route graph: it wraps a Placemark with mark, distance and change counters, the
 * head of its RouteSection legs and the best leg, and is linked through next.
 */
package com.nornero.zuti;

public final class RouteStop {
	
	final RoutePlanner  map;

	public RouteStop(RoutePlanner map) { this.map = map; }
	
	public Placemark            stop;
	public int                  mark;
	public int                  distance;
	public int                  changes;
	public RouteStop            next;
	public RouteSection         legs;
	public RouteSection         bestLeg;

}
