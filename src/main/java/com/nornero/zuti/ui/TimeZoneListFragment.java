/*
 * Lists the time zones of the current map as a single-choice list and switches zone on tap. The
 * zones come from a chain of Notice entries that starts at the map's journeys, and the entry
 * marked selected decides the checked row. A tap on another row shows a spinner and starts a
 * TimeZoneChangeThread, which loads the zone off the UI thread. Through the handler it then posts
 * either updateListRunnable, which rebuilds the list, or errorRunnable, which clears the map and
 * reports the failure.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.Notice;
import com.nornero.zuti.nycLite.R;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneListFragment extends ListFragment implements AdapterView.OnItemClickListener {
	/**
	 * Static, so the dialog and selection are shared by all instances. The dialog is dismissed
	 * with the view whose window it shows on; the runnables reach both through the class.
	 */
	static ProgressDialog progressDialog;
	/**
	 * Row index of the selected zone. It is static, so it outlives an instance and is read by
	 * onResume, onItemClick and the update runnable.
	 */
	static int selectedIndex = 0;

	ArrayAdapter adapter = null;
	List zoneNames = null;
	/**
	 * Created with the fragment on the UI thread, so runnables posted from the loading thread run
	 * on the UI thread.
	 */
	Handler handler = new Handler();
	final Runnable updateListRunnable = new TimeZoneUpdateRunnable(this);
	final Runnable errorRunnable = new TimeZoneErrorRunnable(this);

	public static TimeZoneListFragment newInstance() {
		TimeZoneListFragment f = new TimeZoneListFragment();
		// Kept when the screen is recreated, so a running change reports to the screen shown.
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Without a container or a current map there is nothing to list.
		if (container == null || MapRegistry.current == null)
			return view;

		view = inflater.inflate(R.layout.list, container, false);

		zoneNames = new ArrayList();
		Notice currentTimeZone = MapRegistry.current.getJourneys();
		// A chain of a single zone gives an empty list, since there is nothing to switch to. For
		// example, zones A, B and C with B selected give three rows and selectedIndex 1.
		if (currentTimeZone != null && currentTimeZone.next != null) {
			int i = 0;
			while (currentTimeZone != null) {
				zoneNames.add(currentTimeZone.name);
				if (currentTimeZone.selected)
					selectedIndex = i;

				i++;
				currentTimeZone = currentTimeZone.next;
			}
		}

		adapter = new ArrayAdapter(getActivity(), R.layout.list_item_checked_text, zoneNames);

		setListAdapter(adapter);

		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no view (no current map) there is no list; onResume finishes the screen.
		if (getView() == null)
			return;

		((BaseFragmentActivity)getActivity()).setTitle(getResources().getText(R.string.Time_zone));
		// Single choice with unfocusable items, so a tap both checks the row and reaches
		// onItemClick.
		getListView().setOnItemClickListener(this);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemsCanFocus(false);
	}

	@Override 
	public final void onResume() {
		super.onResume();

		if (MapRegistry.current == null) {
			((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, null);
			Log.d("TimeZoneListFragment", "force finishing");
			return;	
		}

		// Clears and then re-checks the stored index, so the check follows the last known
		// selection when the screen returns.
		getListView().clearChoices();
		if (MapRegistry.current != null)
			getListView().setItemChecked(selectedIndex, true);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// With no map there is no chain to walk.
		if (MapRegistry.current == null)
			return;

		Notice currentTimeZone = MapRegistry.current.getJourneys();
		// Tapping the zone that is already selected does nothing, so no reload starts.
		if (position == selectedIndex)
			return;

		int i = 0;
		// Walks the chain to the tapped position; rows follow chain order, so row i is the i-th
		// entry.
		while (currentTimeZone != null && i != position) {
			i++;
			currentTimeZone = currentTimeZone.next;
		}

		// Show the progress while changing the zone
		progressDialog = new ProgressDialog(getActivity());
		// The dialog is not cancelable, so it stays until a runnable posted by the load thread
		// dismisses it.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.Loading));
		progressDialog.setCancelable(false); //show indefinite progress
		progressDialog.show();

		String zoneName = currentTimeZone.name;

		// The load runs on its own thread so the UI stays responsive; its outcome returns through
		// the handler.
		TimeZoneChangeThread changeThread = new TimeZoneChangeThread(this, zoneName);
		changeThread.start();
	}
}
