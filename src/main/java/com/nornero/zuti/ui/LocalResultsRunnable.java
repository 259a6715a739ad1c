/*
 * Runs on the handler's thread after LocalSearchThread posts it, and shows the local matches, or
 * only resets state if the view is gone or the search was cancelled. On zero matches it toasts,
 * unless the search was the automatic one with skipTextWatch set, and raises the keyboard. It then
 * appends the online-search footer row, installs the sectioned adapter, records the adapter's
 * count for later position arithmetic and re-enables the search button.
 */
package com.nornero.zuti.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.nornero.zuti.nycLite.R;

final class LocalResultsRunnable implements Runnable {

	final SearchFragment owner;

	LocalResultsRunnable(SearchFragment fragment) {
		owner = fragment;
	}
	
	@Override
    public final void run() {
    	if (owner.getView() != null && !owner.searchCancelled) {
	        ListView listView = (ListView)owner.getView().findViewById(R.id.lstSearchLocal);
	        if (owner.localResultCount <= 0) {
	            if (!owner.skipTextWatch) {
	                Toast.makeText(owner.getActivity(), owner.getString(R.string.Sorry_not_found_local), Toast.LENGTH_LONG).show();        			
	            }
	            EditText txtSearchLocal = (EditText)owner.getView().findViewById(R.id.txtSearchLocal);
	            InputMethodManager imm = (InputMethodManager)owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	            if (txtSearchLocal.getApplicationWindowToken() != null) {
	                imm.showSoftInput(txtSearchLocal, 0);
	            }
	        }
	        if (owner.footerView != null) {
	            listView.addFooterView(owner.footerView);
	        }
	        // The footer belongs to the ListView, not the adapter, so this count covers only local
	        // headers and rows; onItemClick and OnlineResultsRunnable offset online positions by
	        // it.
	        owner.localItemCount = owner.onlineAdapter.getCount();
	        listView.setAdapter(owner.onlineAdapter);
	        // 100 is the cap where LocalSearchThread stops, so reaching it means more matches may
	        // exist.
	        if (owner.localResultCount >= 100) {
	            Toast.makeText(owner.getActivity(), owner.getString(R.string.List_limited_to_first), Toast.LENGTH_LONG).show();        			            	
	        }
	        owner.skipTextWatch = false;
	        ImageButton btnSearchLocal = (ImageButton)owner.getView().findViewById(R.id.btnSearchLocal);
	        btnSearchLocal.setEnabled(true);
	        owner.searching = false;
	        // Left true after a finished local search; performSearch and the footer click both set
	        // it back to false before starting a new thread.
	        owner.searchCancelled = true;
    	} else {
    		if (owner.getView() != null) {
	    		ImageButton btnSearchLocal = (ImageButton)owner.getView().findViewById(R.id.btnSearchLocal);
	    		btnSearchLocal.setEnabled(true);
    		}
    		// A cancelled or viewless run only clears the flags, so the next search starts
    		// unflagged.
    		owner.searchCancelled = false;
    		owner.searching = false;
    	}
    }

}
