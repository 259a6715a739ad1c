package com.nornero.zuti;

public final class RouteSection {
	
	final RoutePlanner	map;

	public RouteSection(RoutePlanner map) { this.map = map; }

	public int              x;
	public int              y;
	public int              offsetX;
	public int              offsetY;
	public int              width;
	public int              height;
	public int              level;
	public Service          shape;
	/**
	 * parent and sibling link sections into a tree; leftSpan and rightSpan point at RouteStop
	 * entries.
	 */
	public RouteSection     sibling;
	public RouteStop        leftSpan;
	public RouteStop        rightSpan;
	public RouteSection     parent;
	public LabelNode        label;
}
