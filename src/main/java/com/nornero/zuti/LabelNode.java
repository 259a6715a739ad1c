/*
 * A numbered name for one RoutePlanner, linked to the next through next.
 */
package com.nornero.zuti;

public final class LabelNode {
	
	final RoutePlanner map;

	public LabelNode(RoutePlanner map) { this.map = map; }

	public int        id;
	public String     name;
	public LabelNode  next;
}
