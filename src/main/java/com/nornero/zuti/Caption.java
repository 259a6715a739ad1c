/*
 * One title and subtitle pair, linked to the next one through next.
 */
package com.nornero.zuti;

public final class Caption  {
	
	final RoutePlanner map;

	public Caption(RoutePlanner map) { this.map = map; }

	public String   title;
	public String   subtitle;
	public Caption  next;
}
