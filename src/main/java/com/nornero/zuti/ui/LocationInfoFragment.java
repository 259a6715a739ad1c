/*
 * Turns whatever the user picked on the map into a stop and a pair of coordinates, then shows a
 * list of actions for it. It reads the map's hit stop, its region and the geocoded address from
 * MapRegistry.current. onActivityCreated resolves the stop, the window title and the coordinates
 * once, in that order, and onItemClick later acts on them. The actions set the route's start, end
 * or from stop, open the info screen, or hand the coordinates to a maps app. Without a registry no
 * adapter is set, and onResume closes the screen.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nornero.zuti.ActionMenuAdapter;
import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.TappableRegion;
import com.nornero.zuti.Placemark;
import com.nornero.zuti.location.GeoPoint;
import com.nornero.zuti.nycLite.R;

public class LocationInfoFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The stop that rows 0 to 2 act on; it stays null when there is neither a hit stop with a
     * region nor an address, and those rows then do nothing.
     */
    Placemark selectedLocation;
    double latitude;
    double longitude;
    /**
     * Set to true only after latitude and longitude have been assigned; it is passed to the action
     * adapter and gates row 4, where it is unboxed.
     */
    Boolean hasLocation = Boolean.valueOf(false);

    public static LocationInfoFragment newInstance() {
        LocationInfoFragment fragment = new LocationInfoFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LocationMainFragment", "onCreateView");
        // With no container the fragment has nothing to attach to, so no view is inflated.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.main_info, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LocationMainFragment", "onActivityCreated");

        if (MapRegistry.current != null) {
            Placemark pm = MapRegistry.current.getHitStop();
            TappableRegion region = MapRegistry.current.findLineOfStop(pm);
            Address address = MapRegistry.current.getAddress();
            if (pm != null && region != null) {
                // is it the same as the long click options on the map?
                if (region.name.compareTo(MapRegistry.current.getCurrentStationName()) == 0) {
                    selectedLocation = pm;
                } else {
                    // is the station nearby?
                    selectedLocation = MapRegistry.current.findStopForRoute(pm);
                }
            } else if (address != null) {
                // Used only when there is no hit stop with a region: the stop nearest the geocoded
                // address is chosen.
                selectedLocation = MapRegistry.current.findNearestStop(address.getLatitude(), address.getLongitude());
            }

            // set title
            if (pm != null) {
                ((BaseFragmentActivity) getActivity()).setTitle(pm.name);
            } else if (address != null) {
                ((BaseFragmentActivity) getActivity()).setTitle(address.getAddressLine(0));
            }

            // figure out the latitude and longitude of the location
            if (pm != null) {
                // Coordinates of exactly (0, 0) are taken to mean none are stored, so the stop's
                // tile position is unprojected instead; if unprojection returns false, hasLocation
                // stays false.
                if ((pm.latitude == 0) && (pm.longitude == 0)) {
                    GeoPoint gp = new GeoPoint(0, 0);
                    if (MapRegistry.current.unprojectFromTile(new Point(pm.x, pm.y), gp)) {
                        latitude = gp.latitude;
                        longitude = gp.longitude;
                        hasLocation = Boolean.valueOf(true);
                    }
                } else {
                    latitude = pm.latitude;
                    longitude = pm.longitude;
                    hasLocation = Boolean.valueOf(true);
                }
            } else if (address != null) {
                // geocoder
                latitude = address.getLatitude();
                longitude = address.getLongitude();
                hasLocation = Boolean.valueOf(true);
            }

            // The adapter receives hasLocation as it stands at this point, after all of the
            // branches above have run.
            ListView lstMain = (ListView) getView().findViewById(R.id.lstInfoMain);
            lstMain
                    .setAdapter(new ActionMenuAdapter(getActivity(), hasLocation));
            lstMain.setOnItemClickListener(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("LocationMainFragment", "onResume");

        // With no registry the screen has nothing to act on, so it closes with RESULT_OK and no
        // fragment class.
        if (MapRegistry.current == null) {
            ((BaseFragmentActivity) getActivity()).finishWithResult(Activity.RESULT_OK, null);
            Log.d("LocationMainFragment", "force finishing");
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int selectedIndex,
                            long id) {
        // The branches key on row position alone, so reordering the adapter's rows changes which
        // action runs.
        if (parent.getId() == R.id.lstInfoMain) {
            if (selectedIndex == 0) {
                if (selectedLocation != null) {
                    // The chosen stop also becomes the hit stop, and reverse is cleared before the
                    // screen closes.
                    MapRegistry.current.setStartStop(selectedLocation);
                    MapRegistry.current.setHitStop(selectedLocation);
                    MapRegistry.current.setReverse(false);
                    ((BaseFragmentActivity) getActivity()).finishWithResult(Activity.RESULT_OK, getClass());
                }
            } else if (selectedIndex == 1) {
                if (selectedLocation != null) {
                    MapRegistry.current.setEndStop(selectedLocation);
                    MapRegistry.current.setHitStop(selectedLocation);
                    MapRegistry.current.setReverse(false);
                    ((BaseFragmentActivity) getActivity()).finishWithResult(Activity.RESULT_OK, getClass());
                }
            } else if (selectedIndex == 2) {
                if (selectedLocation != null) {
                    // Row 2 sets the from stop with reverse on and computes the route right here
                    // on the calling thread, unlike RouteFragment, which computes it on
                    // RouteCalcThread.
                    MapRegistry.current.setFromStop(selectedLocation);
                    MapRegistry.current.setHitStop(selectedLocation);
                    MapRegistry.current.setReverse(true);
                    MapRegistry.current.computeRoute();
                    ((BaseFragmentActivity) getActivity()).finishWithResult(Activity.RESULT_OK, getClass());
                }
            } else if (selectedIndex == 3) {
                // show info screen
                Intent intent = new Intent(getActivity(), InfoLocationActivity.class);
                ((BaseFragmentActivity) getActivity()).startFragmentForResult(intent, InfoLocationFragment.class, 0);
            } else if (selectedIndex == 4) {
                if (hasLocation) {
                    // show Maps app
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("geo:" + latitude + "," + longitude + "?z=16"));
                    // With latitude 40.75 and longitude -73.99 the URI is "geo:40.75,-73.99?z=16",
                    // where z asks the map app for zoom level 16.
                    startActivity(intent);
                }
            }
        }
    }
}
