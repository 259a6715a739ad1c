package com.nornero.zuti;

public final class Notice {

	final RoutePlanner map;

	public Notice(RoutePlanner map) { this.map = map; }

	public String title;
	public String description;
	/**
	 * next chains notices into a singly linked list; map is the owning planner.
	 */
	public Notice next;
	public int x;
	public int y;
	public boolean enabled;
}
