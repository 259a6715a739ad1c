/*
 * Maps each row position of the route options list to a label id taken from RouteItem.
 */
package com.nornero.zuti;

import com.nornero.zuti.ui.RouteItem;

/**
 * Rows of the route options list
 * 
 *
 */
enum RouteOption {
	OPTION(0, RouteItem.OPTION.getValue()),
	TRANSFER(1, RouteItem.TRANSFER.getValue()),
	SERVICES(2, RouteItem.SERVICES.getValue()),
    TIME_ZONE(3, RouteItem.TIME_ZONE.getValue());

    private final int labelId;
    private final int index;

    RouteOption(int index, int labelID) {
        this.labelId = labelID;
        this.index = index;
    }

    /**
     * Linear search by index; a position with no constant, such as 4, returns -1.
     */
    public static int labelIdFor(int index) {
        for (RouteOption i : values()) {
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
