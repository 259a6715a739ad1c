/*
 * Shows the GPS screen: an option list backed by a settings adapter and a button that turns GPS on
 * and closes the screen. Row 0 opens the on/off chooser and row 1 the mode chooser, both through
 * the host activity with request codes 18 and 19, so the host can show each one as a pane or as
 * its own screen. When a chooser returns, the host calls refreshOptions to redraw the rows. With
 * no current map the fragment creates no view and finishes its screen on resume.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.SettingsAdapter;
import com.nornero.zuti.nycLite.R;

public class GpsFragment extends Fragment 
	implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static GpsFragment newInstance() {
        GpsFragment f = new GpsFragment();
        return f;
    }

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// With no container or no current map no view is created; onResume then finishes the
		// screen if the map is missing.
		if (container == null || MapRegistry.current == null) {
			return view;
		}
		
		view = inflater.inflate(R.layout.gps, container, false);
		
		ListView lstGPSOptions = (ListView)view.findViewById(R.id.lstGPSOptions);
		SettingsAdapter adapter = new SettingsAdapter(getActivity());
		lstGPSOptions.setAdapter(adapter);
		lstGPSOptions.setOnItemClickListener(this);

		((Button)view.findViewById(R.id.btnGPSShowLocation)).setOnClickListener(this);

		// Without map tiles the option list is hidden, leaving only the show-location button.
		if (MapRegistry.current.getTiles() == null) {
			lstGPSOptions.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		((BaseFragmentActivity)getActivity()).setParentTitle(getResources().getText(R.string.GPS));
		((BaseFragmentActivity)getActivity()).setTitle(getResources().getText(R.string.GPS));
	}

	@Override 
	public final void onResume() {
		super.onResume();
		
		// The current map can be cleared while this screen is in the background, so it is checked
		// each time the screen comes back.
		if (MapRegistry.current == null) {
			((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, null);
			Log.d("GpsFragment", "force finishing");
			return;	
		}
	}
	
	public final void refreshOptions() {
		View view = getView();
		
		// getView is null before onCreateView, after the view is destroyed, or when onCreateView
		// returned no view.
		if (view == null) {
			Log.e("GpsFragment", "updateUi() null view");
			return;
		}

		ListView lstGPSOptions = (ListView)view.findViewById(R.id.lstGPSOptions);
		BaseAdapter adapter = (BaseAdapter)lstGPSOptions.getAdapter();
		// Redraws the rows so they reflect settings changed in a chooser.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
    		case R.id.btnGPSShowLocation:{
    			// Turns GPS on and asks the map to show help, then closes this screen passing this
    			// fragment's class, so a multi-pane host can route the result to the matching
    			// request code.
    			MapRegistry.current.setGpsOn(true);
    			MapRegistry.current.setShowHelp(true);

    			((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, this.getClass());
    			break;
    		}
    	}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		
		if (parent.getId() == R.id.lstGPSOptions) {
			// The intent built here is used only when the host opens a separate activity; a
			// multi-pane host instantiates the fragment class instead.
			if (position == 0) {
				Intent i = new Intent(getActivity(), GpsOnOffListActivity.class);
				((BaseFragmentActivity)getActivity()).startFragmentForResult(i, GpsOnOffListFragment.class, 18);
			}

			else if (position == 1) {
				Intent i = new Intent(getActivity(), GpsModeListActivity.class);
				((BaseFragmentActivity)getActivity()).startFragmentForResult(i, GpsModeListFragment.class, 19);
			}
		}	
	}
}
