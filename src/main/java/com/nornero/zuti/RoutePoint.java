/*
 * Maps the two rows of the start and end list, positions 0 and 1, to RouteItem label ids.
 */
package com.nornero.zuti;

import com.nornero.zuti.ui.RouteItem;

/**
 * Start & end points for route composition 
 * 
 * 
 */
enum RoutePoint {
	START(0, RouteItem.START.getValue()),
	END(1, RouteItem.END.getValue());
	
    private final int labelId;
    private final int index;

    RoutePoint(int index, int labelID) {
        this.labelId = labelID;
        this.index = index;
    }

    /**
     * Any index other than 0 or 1 returns -1.
     */
    public static int labelIdFor(int index) {
        for (RoutePoint i : values()) {
            if (i.index == index) {
                return i.labelId;
            }
        }
        return -1;
    }

    public int getIndex() {
        return index;
    }

}
