/*
 * Shows the computed route as a list of steps. On resume it scrolls to the registry's current
 * step. Edit returns to the route screen with result 5. Show Map and tapping a step both finish
 * with RESULT_OK, and a tapped step first becomes the current step.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.StepsAdapter;
import com.nornero.zuti.nycLite.R;

public class RouteTextFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static RouteTextFragment newInstance() {
        RouteTextFragment fragment = new RouteTextFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.route_text_ad, container, false);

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

        // Each row is one route step, and a row's id is used as a zero-based step index in
        // onItemClick.
        ListView lst = (ListView) v.findViewById(R.id.lstResults);
        lst.setAdapter(new StepsAdapter(getActivity()));
        lst.setOnItemClickListener(this);

        Button btn = (Button) v.findViewById(R.id.btnRouteTextEdit);
        btn.setOnClickListener(this);

        btn = (Button) v.findViewById(R.id.btnRouteTextShowMap);
        btn.setOnClickListener(this);

        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseFragmentActivity) getActivity()).setParentTitle(getResources().getText(R.string.Route));
        ((BaseFragmentActivity) getActivity()).setTitle(getResources().getText(
                R.string.Route_Text));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With no registry the screen closes rather than showing steps.
        if (MapRegistry.current == null) {
            ((BaseFragmentActivity) getActivity()).finishWithResult(Activity.RESULT_OK, null);
            Log.d("RouteTextFragment", "force finishing");
        } else {
            ListView lst = (ListView) getView().findViewById(R.id.lstResults);
            // Steps are counted from 1 here and list rows from 0, so current step 3 selects row 2.
            lst.setSelection(MapRegistry.current.getCurrentStep() - 1);
            lst.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Edit finishes with result 5, the only code other than RESULT_OK used by these screens.
        if (view.getId() == R.id.btnRouteTextEdit) {
            // bring the route screen back into view
            ((BaseFragmentActivity) getActivity()).finishWithResult(5, getClass());
        }
        // This is a separate check rather than an else, but a view has only one id, so at most one
        // branch runs.
        if (view.getId() == R.id.btnRouteTextShowMap) {
            if (MapRegistry.current != null) {
                ((BaseFragmentActivity) getActivity()).finishWithResult(Activity.RESULT_OK, getClass());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (MapRegistry.current != null) {
            // Row id 0 becomes step 1, the reverse of the offset used in onResume.
            MapRegistry.current.navigateToStop((int) id + 1);
            ((BaseFragmentActivity) getActivity()).finishWithResult(Activity.RESULT_OK, getClass());
        }
    }

}
