/*
 * A static holder for the RoutePlanner that the action menu and the overlays read as the current
 * map.
 */
package com.nornero.zuti;

public final class MapRegistry {
	public static RoutePlanner current;
}
