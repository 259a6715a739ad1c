/*
 * Edits the route's start and end stops and its options, and launches the route computation. The
 * start and stop rows and the option rows share one sectioned list, whose footer row swaps start
 * and end. Each editable row opens a chooser screen with its own request code. Both buttons start
 * a RouteCalcThread behind a modal progress dialog. The static progressDialog, showMap and
 * instance are shared with RouteResultRunnable, which reads them once the computation has
 * finished.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.nornero.zuti.Zuti;
import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.Placemark;
import com.nornero.zuti.RouteOptionsAdapter;
import com.nornero.zuti.RoutePointAdapter;
import com.nornero.zuti.nycLite.R;
import com.nornero.zuti.adapter.Section;
import com.nornero.zuti.adapter.SectionedAdapter;

public class RouteFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Assigned in both newInstance and onCreateView; RouteResultRunnable takes the fragment class
     * from it when it finishes with a map result.
     */
    static RouteFragment instance;
    /**
     * Created in onClick and dismissed by RouteResultRunnable; it is static because the runnable
     * reaches it through the class, not through the fragment.
     */
    static ProgressDialog progressDialog = null;
    /**
     * Records which button was pressed, so the result runnable can either return to the map or
     * open the text route.
     */
    static boolean showMap = false;
    /**
     * A Handler built without a Looper binds to the thread that creates the fragment;
     * RouteCalcThread posts its result here so the UI work runs on that thread.
     */
    Handler handler = new Handler();
    final Runnable resultRunnable = new RouteResultRunnable(this);
    /**
     * Kept so that onItemClick can recognise the swap row by reference.
     */
    View footerView;
    private SectionedAdapter sectionedAdapter;

    public static RouteFragment newInstance() {
        instance = new RouteFragment();
        return instance;
    }

    /**
     * Only the sectioned adapter is refreshed; a missing view is logged, but the refresh still
     * runs.
     */
    public final void updateUi() {
        if (getView() == null) {
            Log.e("RouteFragment", "updateUi() null view");
        }

        if (sectionedAdapter != null) {
            sectionedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        // Returning no view when there is no registry leaves onResume to close the screen.
        if (MapRegistry.current == null) {
            return null;
        }

        // Reassigned here because a fragment the system recreates does not pass through
        // newInstance.
        instance = this;

        View v = inflater.inflate(R.layout.route_ad, container, false);

        // hide the ad views
        if (((BaseFragmentActivity) getActivity()).isAdFree()) {
            View adView = v.findViewById(R.id.ad);
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }

            View adDivider = v.findViewById(R.id.adDivider);
            if (adDivider != null) {
                adDivider.setVisibility(View.GONE);
            }
        }

        // set up list adapter
        ListView lst = (ListView) v.findViewById(R.id.lstRouteStartStop);
        lst.setAdapter(new RoutePointAdapter(getActivity()));
        lst.setOnItemClickListener(this);
        // This separate list stays hidden; the same route points are shown as the first section of
        // the sectioned adapter below.
        lst.setVisibility(View.GONE);

        // set up list adapter
        lst = (ListView) v.findViewById(R.id.lstRouteOptions);

        // The footer is added before setAdapter, an order that older ListView versions require.
        footerView = inflater.inflate(R.layout.route_options_list_footer, null,
                false);
        lst.addFooterView(footerView);

        sectionedAdapter = new SectionedAdapter(getActivity());

        RoutePointAdapter rpa = new RoutePointAdapter(getActivity());
        Section section;

        // Sections are added in display order, route points first and then route options; the
        // second argument is a View visibility constant.
        section = new Section("h1", View.GONE);
        sectionedAdapter
                .addSection(section, rpa);

        RouteOptionsAdapter roa = new RouteOptionsAdapter(getActivity());
        section = new Section("h2", View.INVISIBLE);
        sectionedAdapter
                .addSection(section, roa);

        // Both lists report clicks to this fragment, and onItemClick tells them apart by parent id
        // or by the footer view.
        lst.setAdapter(sectionedAdapter);
        lst.setOnItemClickListener(this);

        Button btn = (Button) v.findViewById(R.id.btnRouteShowText);
        btn.setOnClickListener(this);
        btn = (Button) v.findViewById(R.id.btnRouteShowMap);
        btn.setOnClickListener(this);

        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseFragmentActivity) getActivity()).setParentTitle(getResources().getText(R.string.Route));
        ((BaseFragmentActivity) getActivity()).setTitle(getResources().getText(R.string.Route));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (MapRegistry.current == null) {
            ((BaseFragmentActivity) getActivity()).finishWithResult(Activity.RESULT_OK, null);
            Log.d("RouteFragment", "force finishing");
        }
    }

    @Override
    public void onClick(View view) {

        // check that the start and end points are set
        Placemark start = MapRegistry.current.getStartStop();
        Placemark end = MapRegistry.current.getEndStop();
        // Both buttons share this handler, and a route is computed only when both a start stop and
        // an end stop are set.
        if ((start != null) && (end != null)) {
            // progress dialog will be cleared when thread completes
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog
                    .setMessage(getString(R.string.Calculating_Route));
            // Because the dialog cannot be cancelled, the user cannot interact until
            // RouteResultRunnable dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // show which screen next
            if (view.getId() == R.id.btnRouteShowMap) {
                showMap = true;
            } else {
                showMap = false;
            }
            // Each valid click starts a new thread; the result arrives later through handler and
            // resultRunnable.
            new RouteCalcThread(this).start();
        } else {
            String msg = getString(R.string.Please_set_the_start_and_end_points);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // The footer is checked first by reference, because its position falls after every row of
        // the adapter.
        if (view == footerView) {
            // swap the stops
            if (MapRegistry.current != null) {
                Placemark start = MapRegistry.current.getStartStop();
                Placemark end = MapRegistry.current.getEndStop();
                // The swap runs even when one stop is null, which simply moves the null to the
                // other end.
                MapRegistry.current.setStartStop(end);
                MapRegistry.current.setEndStop(start);

                // update
                sectionedAdapter.notifyDataSetChanged();
            }

        } else {
            // which view was clicked
            if (parent.getId() == R.id.lstRouteStartStop) {
                // Position 0 opens the search for the start (stationRequestCode 3) and position 1
                // for the end (stationRequestCode 4). The same value is passed as the request
                // argument.
                if (position <= 1) {
                    // show search screen
                    Intent intent = new Intent(getActivity(), StationListActivity.class);
                    if (position == 0) {
                        Zuti.stationRequestCode = 3;
                    } else if (position == 1) {
                        Zuti.stationRequestCode = 4;
                    }
                    ((BaseFragmentActivity) getActivity()).startFragmentForResult(intent,
                            StationListFragment.class, Zuti.stationRequestCode);
                }
            }

            if (parent.getId() == R.id.lstRouteOptions) {
                // Row ids from the sectioned adapter are matched against RouteItem values; START
                // and END reuse request codes 3 and 4, and OPTION, TRANSFER, SERVICES and
                // TIME_ZONE open their lists with request codes 7, 8, 9 and 10. For example, a row
                // with id 2 opens the route option list with code 7.
                if (parent.getItemIdAtPosition(position) == RouteItem.START.getValue()) {
                    // show search screen
                    Intent intent = new Intent(getActivity(), StationListActivity.class);
                    Zuti.stationRequestCode = 3;
                    ((BaseFragmentActivity) getActivity()).startFragmentForResult(intent,
                            StationListFragment.class, Zuti.stationRequestCode);
                } else if (parent.getItemIdAtPosition(position) == RouteItem.END
                        .getValue()) {
                    // show search screen
                    Intent intent = new Intent(getActivity(), StationListActivity.class);
                    Zuti.stationRequestCode = 4;
                    ((BaseFragmentActivity) getActivity()).startFragmentForResult(intent,
                            StationListFragment.class, Zuti.stationRequestCode);
                } else if (parent.getItemIdAtPosition(position) == RouteItem.OPTION
                        .getValue()) {
                    // show dialog
                    Intent intent = new Intent(getActivity(), RouteOptionListActivity.class);
                    ((BaseFragmentActivity) getActivity()).startFragmentForResult(intent,
                            RouteOptionFragment.class,
                            7);
                } else if (parent.getItemIdAtPosition(position) == RouteItem.TRANSFER
                        .getValue()) {
                    // show dialog
                    Intent intent = new Intent(getActivity(),
                            TransferTimeListActivity.class);
                    ((BaseFragmentActivity) getActivity()).startFragmentForResult(intent,
                            TransferTimeListFragment.class,
                            8);
                } else if (parent.getItemIdAtPosition(position) == RouteItem.SERVICES
                        .getValue()) {
                    // show dialog
                    Intent intent = new Intent(getActivity(), LineListActivity.class);
                    ((BaseFragmentActivity) getActivity()).startFragmentForResult(intent,
                            LineListFragment.class,
                            9);
                } else if (parent.getItemIdAtPosition(position) == RouteItem.TIME_ZONE
                        .getValue()) {
                    // show dialog
                    Intent intent = new Intent(getActivity(), TimeZoneListActivity.class);
                    ((BaseFragmentActivity) getActivity()).startFragmentForResult(intent,
                            TimeZoneListFragment.class,
                            10);
                }
            }
        }
    }

}
