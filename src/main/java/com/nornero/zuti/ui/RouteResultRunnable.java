package com.nornero.zuti.ui;

import android.content.Intent;
import android.widget.Toast;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.nycLite.R;

/**
 * Posted by RouteCalcThread through RouteFragment.handler once calculateRoute returns. It closes
 * the progress dialog, then either shows the route or explains the failure.
 */
final class RouteResultRunnable implements Runnable {
    final RouteFragment routeFragment;

    RouteResultRunnable(RouteFragment routeFragment) {
        this.routeFragment = routeFragment;
    }

    @Override
    public final void run() {
        if (RouteFragment.progressDialog != null) {
            RouteFragment.progressDialog.dismiss();
        }

        if (MapRegistry.current.hasRoute()) {
            // Steps are numbered from 1; RouteTextFragment selects list row getCurrentStep() - 1.
            MapRegistry.current.setCurrentStep(1);
            if (RouteFragment.showMap) {
                ((BaseFragmentActivity) routeFragment.c()).finishWithResult(-1, RouteFragment.instance.getClass());
            } else {
                Intent intent = new Intent(routeFragment.c(),
                        RouteTextActivity.class);
                ((BaseFragmentActivity) routeFragment.c()).startFragmentActivity(intent, RouteTextFragment.class, 6);
            }
        } else {
            String str = routeFragment.b(R.string.Unable_to_find_route);
            // Only one hint is appended: disabled services take precedence over the time-zone
            // note.
            if (MapRegistry.current.getDisabledServiceCount() > 0) {
                str += "\n"
                        + routeFragment.b(R.string.Some_services_are_disabled);
            } else if (MapRegistry.current.getTimeZoneCount() > 1) {
                str += "\n" + routeFragment.b(R.string.Current_time_zone_is) + " "
                        + MapRegistry.current.getCurrentTimeZone();
            }
            Toast.makeText(routeFragment.c(), str, Toast.LENGTH_LONG).show();
        }
    }

}
