/*
 * Empty common base for the map's overlay classes; it declares no members.
 */
package com.nornero.zuti;

public abstract class MapOverlay {

}
