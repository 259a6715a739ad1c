package com.nornero.zuti;

public final class RouteSection {
	
	final RoutePlanner	map;

	public RouteSection(RoutePlanner map) { this.map = map; }

	public int              startLine;
	public int              endLine;
	public int              frequency;
	public int              time;
	public int              weight;
	public int              active;
	public int              changes;
	public Service          service;
	/**
	 * next chains the legs leaving one stop; path links legs into a route; from and to point at
	 * RouteStop entries.
	 */
	public RouteSection     next;
	public RouteStop        from;
	public RouteStop        to;
	public RouteSection     path;
	public LabelNode        landmark;
}
