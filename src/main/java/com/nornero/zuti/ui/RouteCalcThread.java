/*
 * Computes the route away from the UI thread for a RouteFragment, then posts the fragment's
 * resultRunnable through its handler so the outcome is handled on the handler's thread.
 */
package com.nornero.zuti.ui;

import com.nornero.zuti.MapRegistry;

final class RouteCalcThread extends Thread {
    final RouteFragment routeFragment;

    RouteCalcThread(RouteFragment routeFragment) {
        super();
        this.routeFragment = routeFragment;
    }

    @Override
    public final void run() {
        MapRegistry.current.setReverse(false);
        MapRegistry.current.computeRoute();

        routeFragment.handler.post(routeFragment.resultRunnable);
    }

}
