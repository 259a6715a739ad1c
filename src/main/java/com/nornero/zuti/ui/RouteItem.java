/*
 * Fixed row ids 0 to 5, which RouteFragment compares against list item ids.
 */
package com.nornero.zuti.ui;

public enum RouteItem {
    START(0),
    END(1),
    OPTION(2),
    TRANSFER(3),
    SERVICES(4),
    TIME_ZONE(5);

    private int value;

    private RouteItem(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
