/*
 * Lets the user choose a transfer time for the current map from six checked-text rows.
 * onCreateView fills the rows, and onActivityCreated wires the click listener and single choice
 * only when a map is current. onResume maps the map's walk penalty to the checked row. Each click
 * writes a penalty to MapRegistry.current, so the checked row is rebuilt from the map on each
 * resume instead of being kept in the fragment.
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
 * Lists six transfer-time choices for the current map. Row order here, the checks in onResume and
 * the values in onItemClick must stay in step.
 */
public class TransferTimeListFragment extends ListFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Created in onCreateView only when a container is given; the six strings run in the
	 * five-to-thirty-minute resource order.
	 */
	ArrayAdapter adapter = null;
	List items = null;

	public static TransferTimeListFragment newInstance() {
		return new TransferTimeListFragment();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		if (container == null) {
			v = null;
		} else {
			v = inflater.inflate(R.layout.list, container, false);
			items = new ArrayList();
			items.add(getString(R.string.five_mins));
			items.add(getString(R.string.ten_mins));
			items.add(getString(R.string.fifteen_mins));
			items.add(getString(R.string.twenty_mins));
			items.add(getString(R.string.twenty_five_mins));
			items.add(getString(R.string.thirty_mins));
			adapter = new ArrayAdapter(getActivity(),
					R.layout.list_item_checked_text, items);
			setListAdapter(adapter);
		}

		return v;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no current map the list gets no click handler or choice mode; onResume finishes the
		// screen in that case.
		if (MapRegistry.current != null) {

			((BaseFragmentActivity) getActivity()).setTitle(getResources()
					.getText(R.string.Transfer_time));
			getListView().setOnItemClickListener(this);
			getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			getListView().setItemsCanFocus(false);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Close this screen if there is no current map
		if (MapRegistry.current == null) {
			((BaseFragmentActivity) getActivity()).finishWithResult(
					android.app.Activity.RESULT_OK, null);

			Log.d("TransferTimeListFragment", "force finishing");
		} else {
			// Clearing first means no row stays checked if the penalty is not one of the six
			// values below.
			getListView().clearChoices();
			if (MapRegistry.current != null) {
				// The penalty is read again on each resume, so a change made while the screen was
				// hidden shows when it returns.
				int currentTransferTime = MapRegistry.current
						.getWalkPenalty();
				// The row index is penalty / 50 - 1, so a penalty of 150 checks row 2; a value
				// such as 120 matches no branch and leaves the list unchecked.
				if (currentTransferTime == 50) {
					getListView().setItemChecked(0, true);
				} else if (currentTransferTime == 100) {
					getListView().setItemChecked(1, true);
				} else if (currentTransferTime == 150) {
					getListView().setItemChecked(2, true);
				} else if (currentTransferTime == 200) {
					getListView().setItemChecked(3, true);
				} else if (currentTransferTime == 250) {
					getListView().setItemChecked(4, true);
				} else if (currentTransferTime == 300) {
					getListView().setItemChecked(5, true);
				}
			}

		}
	}

	public void onItemClick(AdapterView parent, View v, int position,
			long id) {
		if (MapRegistry.current != null) {
			if (position == 0) {
				// Each row sets 50 times its position plus one, so position 3 sets 200; this
				// undoes the mapping in onResume, and positions past 5 change nothing.
				MapRegistry.current.setWalkPenalty(50);
			} else if (position == 1) {
				MapRegistry.current.setWalkPenalty(100);
			} else if (position == 2) {
				MapRegistry.current.setWalkPenalty(150);
			} else if (position == 3) {
				MapRegistry.current.setWalkPenalty(200);
			} else if (position == 4) {
				MapRegistry.current.setWalkPenalty(250);
			} else if (position == 5) {
				MapRegistry.current.setWalkPenalty(300);
			}
		}
	}
}
