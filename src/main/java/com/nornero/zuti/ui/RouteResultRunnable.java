/*
 * Runs on the handler's thread after the route has been computed, so it can safely dismiss the
 * dialog and show UI.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.nycLite.R;

/**
 * Posted by RouteCalcThread through RouteFragment.handler once computeRoute returns. It closes
 * the progress dialog, then either shows the route or explains the failure.
 */
final class RouteResultRunnable implements Runnable {
    final RouteFragment routeFragment;

    RouteResultRunnable(RouteFragment routeFragment) {
        this.routeFragment = routeFragment;
    }

    @Override
    public final void run() {
        // The check is needed because the dialog field is static and starts out null.
        if (RouteFragment.progressDialog != null) {
            RouteFragment.progressDialog.dismiss();
        }

        if (MapRegistry.current.isRouteValid()) {
            // A valid route is opened at step 1 before either screen is shown.
            MapRegistry.current.navigateToStop(1);
            if (RouteFragment.showMap) {
                ((BaseFragmentActivity) routeFragment.getActivity()).finishWithResult(Activity.RESULT_OK, RouteFragment.instance.getClass());
            } else {
                Intent intent = new Intent(routeFragment.getActivity(),
                        RouteTextActivity.class);
                ((BaseFragmentActivity) routeFragment.getActivity()).startFragmentForResult(intent, RouteTextFragment.class, 6);
            }
        } else {
            String str = routeFragment.getString(R.string.Unable_to_find_route);
            // A disabled-services note takes precedence; the time zone line is added only when no
            // service is disabled and more than one journey exists. For example, 0 disabled
            // services and 2 journeys give the failure text, a newline, and then the time zone
            // text followed by the active journey's name.
            if (MapRegistry.current.countDisabledServices() > 0) {
                str += "\n"
                        + routeFragment.getString(R.string.Some_services_are_disabled);
            } else if (MapRegistry.current.countJourneys() > 1) {
                str += "\n" + routeFragment.getString(R.string.Current_time_zone_is) + " "
                        + MapRegistry.current.getActiveJourneyName();
            }
            Toast.makeText(routeFragment.getActivity(), str, Toast.LENGTH_LONG).show();
        }
    }

}
