/*
 * A point on a path with an index, a weight and a colour, linked through next. The constructor
 * leaves next null and stores the given Point object itself.
 */
package com.nornero.zuti;

import android.graphics.Point;

final class PathPoint {
	
	private Point 		point;
	private int 		index;
	private int			weight;
	private int			color;
	private PathPoint 	next;
	
	PathPoint(Point _point, int _index, int _weight, int _color) {
		point = _point;
		index = _index;
		weight = _weight;
		color = _color;
		next = null;
	}
	final Point getPoint() {
		return point;
	}
	final void setNext(PathPoint _point) {
		next = _point;
	}
	final int getIndex() {
		return index;
	}
	final int getColor() {
		return color;
	}
	final PathPoint getNext() {
		return next;
	}
}
