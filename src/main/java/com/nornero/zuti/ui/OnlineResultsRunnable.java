/*
 * Runs on the handler's thread after GeocodeThread posts it and shows the geocoded results. An
 * empty list gives a toast telling a network error apart from no match. Otherwise it removes the
 * footer row, appends an online section to the existing sectioned adapter, reinstalls it and
 * scrolls to the first online row. Every path clears searching and searchCancelled so a new search
 * can start.
 */
package com.nornero.zuti.ui;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nornero.zuti.nycLite.R;

final class OnlineResultsRunnable implements Runnable {

	final SearchFragment owner;

	OnlineResultsRunnable(SearchFragment fragment) {
		owner = fragment;
	}
	
	@Override
    public final void run() {
    	if (owner.getView() != null && !owner.searchCancelled) {
        	if (owner.onlineResults.isEmpty()) {
                if (owner.networkError) {
                	Toast.makeText(owner.getActivity(), owner.getString(R.string.Network_error), Toast.LENGTH_LONG).show();
                } else {
                	Toast.makeText(owner.getActivity(), owner.getString(R.string.Sorry_not_found_online), Toast.LENGTH_LONG).show();
                }
            } else {
                ListView listView = (ListView)owner.getView().findViewById(R.id.lstSearchLocal);
                if (owner.footerView != null) {
                	listView.removeFooterView(owner.footerView);
                }
                owner.onlineAdapter.addSection(owner.getString(R.string.Online_Results), new ArrayAdapter(owner.getActivity(), R.layout.list_item, owner.onlineResults));
                listView.setAdapter(owner.onlineAdapter);
                // localItemCount covers the local headers and rows, and the +1 skips the new
                // section's header; for example, 7 local positions select position 8, the first
                // online result.
                listView.setSelection(owner.localItemCount + 1);
            }
        	owner.searching = false;
        	owner.searchCancelled = false;
    	} else {
    		owner.searching = false;
    		owner.searchCancelled = false;
    	}
    }

}
