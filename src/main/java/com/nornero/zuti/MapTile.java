package com.nornero.zuti;

/**
 * Georeference of one map area: a latitude/longitude box and the map pixels it covers.
 */
public final class MapTile {

	final RoutePlanner map;

	public MapTile(RoutePlanner map) { this.map = map; }

	public double     north;
	public double     west;
	public double     south;
	public double     east;
	public double     longitudeSpan;
	public double     latitudeSpan;
	public int        pixelLeft;
	public int        pixelTop;
	public int        pixelRight;
	public int        pixelBottom;
	public int        pixelWidth;
	public int        pixelHeight;
	public MapTile    next;
}
