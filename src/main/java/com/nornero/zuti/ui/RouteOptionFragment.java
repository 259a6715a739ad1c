/*
 * Lets the user pick the route mode from a two-row, single-choice list. Each time the screen
 * resumes, the check mark is synced from the registry's route mode. A tap writes the row position
 * straight back as the new mode, so row order defines the mode values.
 */
package com.nornero.zuti.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.nycLite.R;

import java.util.ArrayList;
import java.util.List;

public class RouteOptionFragment extends ListFragment implements
        AdapterView.OnItemClickListener {

    ArrayAdapter<String> adapter = null;

    List<String> items = null;

    public static RouteOptionFragment newInstance() {
        RouteOptionFragment fragment = new RouteOptionFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.list, container, false);

        // set up list adapter
        items = new ArrayList<String>();
        // Row 0 stands for mode 0 and row 1 for every other mode, matching the checks in onResume.
        items.add(getString(R.string.Quickest_route));
        items.add(getString(R.string.Fewest_changes));

        adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.list_item_checked_text, items);
        setListAdapter(adapter);

        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseFragmentActivity) getActivity()).setTitle(getResources().getText(
                R.string.Route_option));

        // set up list
        getListView().setOnItemClickListener(this);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemsCanFocus(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (MapRegistry.current == null) {
            ((BaseFragmentActivity) getActivity()).finishWithResult(-1, null);
            Log
                    .d("RouteOptionListFragment", "force finishing");
        } else {
            // Choices are cleared first so that only the row for the current mode is shown as
            // checked.
            getListView().clearChoices();
            if (MapRegistry.current.getRouteMode() == 0) {
                getListView().setItemChecked(0, true);
            } else {
                getListView().setItemChecked(1, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (MapRegistry.current != null) {
            // The screen stays open after a tap; a list position of 1 stores mode 1.
            MapRegistry.current.setRouteMode(position);
        }
    }
}
