/*
 * Node of a singly linked list of stop markers, holding a point, a label and a colour; lists are
 * chained with setNext and walked with getNext until it returns null.
 */
package com.nornero.zuti;

import android.graphics.Point;

final class StopMarker
{
	private Point point;
	private int kind;
	private String label;
	private int color;
	private StopMarker next;
	StopMarker(Point point, String label, int color)
	{
		this.point = point;
		this.kind = 2;
		this.label = label;
		this.color = color;
		this.next = null;
	}
	final Point getPoint()
	{
		return point;
	}
	final void setNext(StopMarker next)
	{
		this.next = next;
	}
	final String getLabel()
	{
		return label;
	}
	final int getColor()
	{
		return color;
	}
	final StopMarker getNext()
	{
		return next;
	}
}
