package com.nornero.zuti;

public final class Service {

	final RoutePlanner map;

	public Service(RoutePlanner map) { this.map = map; }

	public int        id;
	public int        red;
	public int        green;
	public int        blue;
	public int        kind;
	public String     name;
	/**
	 * 0 when the service is used for routing, 1 when the user switched it off.
	 */
	public int        hidden;
	public Service    next;
}
