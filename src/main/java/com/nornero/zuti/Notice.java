/*
 * A named entry on a line, with an offset, a stop count and a selected flag, linked to the next
 * entry through next.
 */
package com.nornero.zuti;

public final class Notice {

	final RoutePlanner map;

	public Notice(RoutePlanner map) { this.map = map; }

	public String name;
	public String lineName;
	public Notice next;
	public int offset;
	public int stopCount;
	public boolean selected;
}
