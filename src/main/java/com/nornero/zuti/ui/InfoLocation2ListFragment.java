/*
 * Shows the named stops of the region picked on the previous screen and sends the chosen stop back
 * to the map. onCreateView walks the selected region's linked list of placemarks into a list of
 * names, onActivityCreated titles the screen with the region's name, and onItemClick marks the
 * stop on the map before finishing with this fragment's class as the result. The selected region
 * lives in MapRegistry.current, so it must be set before this screen is created, and onResume
 * closes the screen when no map is current.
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
import android.widget.TextView;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.Placemark;
import com.nornero.zuti.TappableRegion;
import com.nornero.zuti.nycLite.R;

import java.util.ArrayList;
import java.util.List;

public class InfoLocation2ListFragment extends ListFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Holds one display string per named placemark, in chain order; stays null if onCreateView
	 * never builds a view.
	 */
	ArrayAdapter adapter = null;
	List items = null;

	public static InfoLocation2ListFragment newInstance() {
		return new InfoLocation2ListFragment();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		if (container == null) {
			v = null;
		} else {
			// With no current map no view is made; onResume then finishes the screen.
			if (MapRegistry.current == null) {
                v = null;
            } else {
                v = inflater.inflate(R.layout.list, container, false);
                items = new ArrayList();
                if (MapRegistry.current != null) {
                    TappableRegion line = MapRegistry.current
                            .getSelectedLine();
                    if (line != null) {
                        // Placemarks form a singly linked chain through next, and unnamed ones are
                        // skipped, so list positions need not match chain positions; clicks
                        // therefore look stops up by name rather than by index.
                        Placemark placemark = line.stops;
                        String placemarkName;
                        while (placemark != null) {
                            if (placemark.name != null) {
                                placemarkName = placemark.name.toString();
                                items.add(placemarkName);
                            }
                            placemark = placemark.next;
                        }
                    }
                }
                // An empty list is still shown when no region is selected or the region has no
                // named stops.
                adapter = new ArrayAdapter(getActivity(),
                        R.layout.list_item_text, items);
                setListAdapter(adapter);
            }
		}
		return v;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (MapRegistry.current == null) {
            // Do nothing
        } else {
            ((BaseFragmentActivity) getActivity()).setParentTitle(getResources()
                    .getText(R.string.Map_Locations));
            TappableRegion line = MapRegistry.current
                    .getSelectedLine();
            if (line != null) {
                ((BaseFragmentActivity) getActivity())
                        .setTitle(line.name);
            }
            getListView().setOnItemClickListener(this);
        }
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Close this screen if there is no current map
        if (MapRegistry.current == null) {
            ((BaseFragmentActivity) getActivity())
                    .finishWithResult(android.app.Activity.RESULT_OK, null);

            Log.d("InfoLocation2ListFragment", "force finishing");
        }
	}

	public void onItemClick(AdapterView parent, View v, int position,
			long id) {
		if (MapRegistry.current != null) {
			// An ArrayAdapter built from a layout alone needs that layout to be a TextView, so the
			// clicked row view is the text itself.
			TextView textView = (TextView) v;
			String placeName = textView.getText().toString();
			TappableRegion category = MapRegistry.current
					.getSelectedLine();
			String categoryText = category.name;
			MapRegistry.current.selectStopOnLine(categoryText, placeName);
			((BaseFragmentActivity) getActivity()).finishWithResult(
					android.app.Activity.RESULT_OK, this.getClass());
		}
	}
}
