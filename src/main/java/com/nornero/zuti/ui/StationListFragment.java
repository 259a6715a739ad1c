/*
 * Shows a filterable list of the stop names on the route whose name equals the map's current
 * station name, and passes the tapped name to the map as the start or end of a trip, chosen by
 * Zuti.stationRequestCode. Text typed in the search box narrows the list through the adapter's
 * filter. With no registered map, onCreateView returns no view, onActivityCreated returns early
 * and onResume finishes the activity.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.nornero.zuti.Zuti;
import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.TappableRegion;
import com.nornero.zuti.Placemark;
import com.nornero.zuti.nycLite.R;

import java.util.ArrayList;
import java.util.List;

public class StationListFragment
extends ListFragment
implements AdapterView.OnItemClickListener {
	
	/**
	 * Kept so onDestroyView can remove the watcher added to it.
	 */
	private EditText searchBox = null;
	ArrayAdapter adapter = null;
	/**
	 * Built fresh in each onCreateView and backs adapter.
	 */
	List stationNames = null;
	
	public static StationListFragment newInstance() {
		return new StationListFragment();
	}
	
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null || MapRegistry.current == null) {
            return null;
        }
        
        View layout = inflater.inflate(R.layout.search_list, container, false);

        searchBox = (EditText)layout.findViewById(R.id.search_list_box);
        searchBox.addTextChangedListener(searchWatcher);
        
        stationNames = new ArrayList();
        if (MapRegistry.current != null) {
        	TappableRegion route = MapRegistry.current.getLines();
        	while (route != null) {
        		// compareTo equal to 0 means exact, case-sensitive equality; every route with that
        		// name adds all its named stops, in route order, so two routes sharing a name are
        		// both listed.
        		if (route.name.compareTo(MapRegistry.current.getCurrentStationName()) == 0) {
        			Placemark placemark = route.stops;
        			for (; placemark != null; placemark = placemark.next) {
						if (placemark.name != null) {
				        	String stop = String.valueOf(placemark.name);
				        	stationNames.add(stop);
						}
					}
        		}
        		route = route.next;
        	}
        }
        // ArrayAdapter's built-in filter keeps entries whose text, or a word in it, starts with
        // the typed text, ignoring case.
        adapter = new ArrayAdapter(getActivity(), R.layout.list_item_text, stationNames);
        setListAdapter(adapter);
        
        return layout;
    }
	
	@Override
    public final void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// With no view (no current map) there is no list; onResume finishes the screen.
    	if (getView() == null)
    		return;
    	// Set here because the ListView exists only after onCreateView has returned a layout.
    	getListView().setOnItemClickListener(this);
        // stationRequestCode 3 means choosing the start station; any other value shows the
        // end-station title.
        if (Zuti.stationRequestCode == 3) {
            ((BaseFragmentActivity)getActivity()).setTitle(getResources().getText(R.string.Select_Start));
        } else {
            ((BaseFragmentActivity)getActivity()).setTitle(getResources().getText(R.string.Select_End));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (MapRegistry.current == null) {
        	((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, null);
        	Log.d("StationListFragment", "force finishing");
        }
    }

    //
    // OnItemClickListener
    //
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (MapRegistry.current != null) {
        	// The name comes from the tapped row's text rather than from stationNames, since after
        	// filtering a position no longer indexes that list.
        	String text = ((TextView)view).getText().toString();
            // Code 3 selects the start stop and 4 the end stop; any other code selects nothing,
            // but the screen still finishes.
            if (Zuti.stationRequestCode == 3) {
            	MapRegistry.current.selectStopAndStart(MapRegistry.current.getCurrentStationName(), text);
            } else if (Zuti.stationRequestCode == 4) {
            	MapRegistry.current.selectStopAndEnd(MapRegistry.current.getCurrentStationName(), text);
            }
            ((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, this.getClass());
        }	
	}
	
	/**
	 * Each edit refilters the adapter, and the filter updates the list when it completes.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			adapter.getFilter().filter(s);
		}
	};
	
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// searchBox stays null when onCreateView returned early, so there is no watcher to remove.
		if (searchBox != null)
			searchBox.removeTextChangedListener(searchWatcher);
	}

}
