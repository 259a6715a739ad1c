/*
 * Lets the user pick how the current map uses GPS, through a two-row single-choice list where row
 * 0 means marker mode and row 1 means tracking mode. onCreateView builds the rows and adapter,
 * onActivityCreated wires click handling and single choice, and onResume shows the map's mode as
 * the checked row or finishes the screen when no map is current. Clicks write the chosen mode
 * straight to MapRegistry.current, so the list and the map share that state and the fragment keeps
 * no copy of its own.
 */
package com.nornero.zuti.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.TrackingMode;
import com.nornero.zuti.nycLite.R;

import java.util.ArrayList;
import java.util.List;

public class GpsModeListFragment extends ListFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Set only when onCreateView gets a container; both stay null otherwise.
	 */
	ArrayAdapter adapter = null;
	List items = null;

	public static GpsModeListFragment newInstance() {
		return new GpsModeListFragment();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		if (container == null) {
			v = null;
		} else {
			v = inflater.inflate(R.layout.list, container, false);
			items = new ArrayList();
			items.add(getString(R.string.Marker));
			items.add(getString(R.string.Track));
			adapter = new ArrayAdapter(getActivity(),
					android.R.layout.simple_list_item_single_choice, items);
			setListAdapter(adapter);
		}

		return v;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// Unlike the transfer-time list, this runs even with no current map; onResume finishes the
		// screen then.
		super.onActivityCreated(savedInstanceState);
		((BaseFragmentActivity) getActivity()).setTitle(getResources()
				.getText(R.string.GPS_Mode));
		getListView().setOnItemClickListener(this);
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		getListView().setItemsCanFocus(false);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Close this screen if there is no current map
		if (MapRegistry.current == null) {
			((BaseFragmentActivity) getActivity()).finishWithResult(
					android.app.Activity.RESULT_OK, null);

			Log.d("GpsModeListFragment", "force finishing");
		} else {
			getListView().clearChoices();

			if (MapRegistry.current != null) {
				// Any mode other than MARKER checks row 1, so one of the two rows is checked
				// whatever mode the map reports.
				if (MapRegistry.current.getMode() == TrackingMode.MARKER) {
					getListView().setItemChecked(0, true);
				} else {
					getListView().setItemChecked(1, true);
				}
			}
		}
	}

	public void onItemClick(AdapterView parent, View v, int position,
			long id) {
		if (MapRegistry.current != null) {
			// Every position other than 0 selects tracking, which matches the row order built in
			// onCreateView.
			if (position == 0) {
				MapRegistry.current.setMode(TrackingMode.MARKER);
			} else {
				MapRegistry.current.setMode(TrackingMode.TRACKING);
			}
		}
	}
}
