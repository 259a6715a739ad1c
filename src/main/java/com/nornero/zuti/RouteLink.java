/*
 * A weighted link with a change count and two RouteSection references, leg and best, linked
 * through next.
 */
package com.nornero.zuti;

public final class RouteLink {
	
	final RoutePlanner map;

	public RouteLink(RoutePlanner map) { this.map = map; }

	public int          weight;
	public int          changes;
	public RouteSection leg;
	public RouteSection best;
	public RouteLink    next;
}
