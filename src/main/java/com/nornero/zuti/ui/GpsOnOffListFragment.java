/*
 * Turns GPS on or off for the current map through a single-choice list. onCreateView fills the two
 * rows, and onActivityCreated sets the title, click listener and single-choice mode. onResume
 * either finishes the screen when no map is current or checks the row that matches the map's GPS
 * state. Each click writes straight to MapRegistry.current, so the checked row and the map's flag
 * stay in step with no stored copy in the fragment.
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
import com.nornero.zuti.nycLite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-row GPS switch for the current map: row 0 is on, row 1 is off, in onResume and onItemClick
 * alike.
 */
public class GpsOnOffListFragment extends ListFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Filled only when onCreateView receives a container; with a null container no view, items or
	 * adapter are made.
	 */
	ArrayAdapter adapter = null;
	List items = null;

	public static GpsOnOffListFragment newInstance() {
		return new GpsOnOffListFragment();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		if (container == null) {
			v = null;
		} else {
			v = inflater.inflate(R.layout.list, container, false);

			items = new ArrayList();
			items.add(getString(R.string.On));
			items.add(getString(R.string.Off));
			adapter = new ArrayAdapter(getActivity(),
					android.R.layout.simple_list_item_single_choice, items);

			setListAdapter(adapter);
		}
		return v;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseFragmentActivity) getActivity()).setTitle(getResources()
				.getText(R.string.GPS_Status));
		getListView().setOnItemClickListener(this);
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		getListView().setItemsCanFocus(false);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// With no map there is no GPS state to show, so the activity is finished with RESULT_OK
		// and no result data.
		if (MapRegistry.current == null) {
			((BaseFragmentActivity) getActivity()).finishWithResult(
					android.app.Activity.RESULT_OK, null);

			Log.d("GpsOnOffListFragment", "force finishing");
		} else {
			// Clear before checking so that only the row matching isGpsOn stays checked when
			// the screen comes back.
			getListView().clearChoices();

			if (MapRegistry.current != null) {
				if (MapRegistry.current.isGpsOn()) {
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
			// Position 0 means on; any other position turns GPS off.
			if (position == 0) {
				MapRegistry.current.setGpsOn(true);
			} else {
				MapRegistry.current.setGpsOn(false);
			}
		}
	}
}
