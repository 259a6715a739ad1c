/*
 * Runs the local stop search off the main thread: it resets the owner's localResultCount, replaces
 * the owner's onlineAdapter with a new empty SectionedAdapter and fills it from the current map's
 * routes. When done it posts localDone to the owner's handler, which installs the adapter. A
 * NullPointerException during the scan is logged and the thread returns without posting localDone.
 */
package com.nornero.zuti.ui;

import android.util.Log;
import android.widget.ArrayAdapter;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.TappableRegion;
import com.nornero.zuti.Placemark;
import com.nornero.zuti.SectionedAdapter;
import com.nornero.zuti.nycLite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one section per route, titled route.name, of placemark names containing the search text,
 * stopping at 100 matches overall. This layout must match the counting in
 * SearchFragment.onItemClick.
 */
final class LocalSearchThread extends Thread {

	final SearchFragment owner;

	LocalSearchThread(SearchFragment fragment) {
		owner = fragment;
	}
	
	public final void run() {
		owner.localResultCount = 0;
		owner.onlineAdapter = new SectionedAdapter(owner.getActivity());
        // With no registered map the empty adapter is still passed on through localDone.
        if (MapRegistry.current != null) {
            try {
            	for (TappableRegion route = MapRegistry.current.getLines(); route != null; route = route.next) {
            		// Routes with index 1 are skipped; onItemClick skips the same routes so list
            		// positions match.
            		if (route.index != 1) {
                		Placemark placemark = route.stops;
	            		List section = new ArrayList();
                		for (; placemark != null; placemark = placemark.next) {
					        // searchText was lowercased in performSearch, so lowercasing the name
					        // makes the match ignore case; for example "ain" matches "Main".
					        if (placemark.name != null &&
					        	placemark.name.toLowerCase().contains(owner.searchText))
					        {
					    		section.add(String.valueOf(placemark.name));
					    		++owner.localResultCount;
					    	}
					        // Checked after each stop so the cap holds in the middle of a route;
					        // the check after the section stops the route loop as well.
					        if (owner.localResultCount >= 100) {
					        	break;
					        }
					    }  
					    if (section.size() > 0) {
					    	owner.onlineAdapter.addSection(route.name, new ArrayAdapter(owner.getActivity(), R.layout.list_item, section));
					    }
					    if (owner.localResultCount >= 100) {
					    	break;
					    }
            		}
            	}
            } catch (NullPointerException e) {
                Log.e("SearchFragment", "Null pointer in search thread.");
                return;
            }
        }
        owner.handler.post(owner.localDone);
    }

}
