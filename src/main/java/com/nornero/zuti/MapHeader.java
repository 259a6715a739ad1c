/*
 * Plain holder for a map database's counts, record offsets and latitude/longitude bounds, tied to
 * one RoutePlanner; the constructor keeps only the planner and drops its byte argument.
 */
package com.nornero.zuti;

/**
 * Record 0 of the map database; the offsets are record numbers.
 */
public final class MapHeader {

	final RoutePlanner map;

	public MapHeader(RoutePlanner map, byte ignored) { this.map = map; }

	public int landmarkCount;
	public int lineCount;
	public int stopCount;
	public int keywordOffset;
	public int serviceOffset;
	public int landmarkOffset;
	public int lineIndexOffset;
	public int journeyOffset;
	public int minLatitude;
	public int maxLatitude;
	public int minLongitude;
	public int maxLongitude;
	public int tileOffset;
}
