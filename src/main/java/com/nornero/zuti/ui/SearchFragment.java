/*
 * Runs the map search screen: text typed as "lat,lon" finishes the screen with a coordinate
 * address, and any other text is a substring searched among the map's stops and then, on a footer
 * tap, through the online geocoder. LocalSearchThread and GeocodeThread write their results into
 * this fragment's package-private fields and post localDone or onlineDone to handler, and those
 * runnables update the list. The searching flag lets only one search thread run at a time, and
 * searchCancelled makes the runnables drop their results after a text change or view teardown. A
 * tapped row is mapped back to a stop or a geocoded address and handed to MapRegistry.current.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.TappableRegion;
import com.nornero.zuti.Placemark;
import com.nornero.zuti.SectionedAdapter;
import com.nornero.zuti.nycLite.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment
extends Fragment
implements TextWatcher, View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener, Filter.FilterListener {

	/**
	 * Parallel to onlineResults: entry i is the Address whose label is entry i there.
	 */
	List geocodedAddresses = new ArrayList();
	List onlineResults = new ArrayList();
	List pendingList = null;
	/**
	 * Holds the single placeholder row shown through resultAdapter while a search runs.
	 */
	List displayItems = new ArrayList();
	List fallbackList = null;
	ArrayAdapter resultAdapter = null;
	String searchText = new String();
	/**
	 * Bound to the looper of the thread that creates the fragment; the search threads post their
	 * result runnables through it.
	 */
	Handler handler = new Handler();
	/**
	 * Local matches found by LocalSearchThread, capped at 100.
	 */
	int localResultCount = 0;
	/**
	 * Positions taken by the local sections, set by LocalResultsRunnable; online rows come after
	 * them.
	 */
	int localItemCount = 0;
	SectionedAdapter onlineAdapter = null;
	View footerView;
	Geocoder geocoder;
	/**
	 * True for the automatic search from onActivityCreated: it skips the coordinate check and the
	 * not-found toast. onClick and onKey reset it to false.
	 */
	boolean skipTextWatch = false;
	boolean networkError = false;
	boolean searching = false;
	boolean searchCancelled = false;

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	final Runnable onlineDone = new OnlineResultsRunnable(this);

	final Runnable localDone = new LocalResultsRunnable(this);

    /**
     * Reads and lowercases the text, stores it in the map registry, and then either resolves a
     * coordinate pair or starts the local search thread.
     */
    private void performSearch() {
		View layout = getView();        
		EditText txtSearchLocal = (EditText)layout.findViewById(R.id.txtSearchLocal);
    	searchText = txtSearchLocal.getText().toString().toLowerCase();
		MapRegistry.current.setSearchText(searchText);
    	if (searchText == null || searchText.length() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.Please_type_a_string_to_search), Toast.LENGTH_LONG).show();	        			
    	} else {
    		// Check for lat,lon entry
            if (!skipTextWatch) {
            	// For example, "40.7, -74.0" splits into two numbers; if projectToTile accepts
            	// them, the screen finishes with an Address whose lines are "40.7,-74.0" and "GPS
            	// Coords". One comma with non-numeric parts throws NumberFormatException and falls
            	// through to the text search.
            	String[] coord = searchText.split(",");
            	if (coord.length == 2) {
            		try {
            			float lat = Float.valueOf(coord[0].trim());
            			float lon = Float.valueOf(coord[1].trim());
            			Point point = new Point();
            			if (MapRegistry.current.projectToTile(lat, lon, point)) {
            				Address address = new Address(null);
            				address.setLatitude(lat);
            				address.setLongitude(lon);
            				address.setAddressLine(0, String.valueOf(lat) + "," + String.valueOf(lon));
            				address.setAddressLine(1, "GPS Coords");
            				// Clears any earlier stop hit so the caller takes this address rather
            				// than a stop.
            				MapRegistry.current.setHitStop(null);
            				MapRegistry.current.setAddress(address);
            				((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, this.getClass());
            				return;
            			} else {
                            Toast.makeText(getActivity(), getString(R.string.Not_within_map_bounds), Toast.LENGTH_LONG).show();
            				return;
            			}
            		} catch (NumberFormatException e) {
            			// not a number entry
            		}
            	}
            }
    		// Hide keyboard
    		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    		IBinder windowToken = txtSearchLocal.getApplicationWindowToken();
    		if (windowToken != null) {
    			imm.hideSoftInputFromWindow(windowToken, 0);
    		}
            ListView listView = (ListView)layout.findViewById(R.id.lstSearchLocal);
            if (footerView != null) {
            	listView.removeFooterView(footerView);
            }
    		// The placeholder adapter replaces earlier results while the new search runs.
    		listView.setAdapter(resultAdapter);
        	Thread searchThread = new LocalSearchThread(this);
    	    // Don't allow multiple threads in this part
    	    if (!searching) {
    	    	searching = true;
    	    	searchCancelled = false;
    	        ListView resultList = (ListView)getView().findViewById(R.id.lstSearchLocal);
    	        if (footerView != null) {
    	        	resultList.removeFooterView(footerView);
    	        }	    	            		    		
    	        resultList.setAdapter(resultAdapter);
                ImageButton btnSearchLocal = (ImageButton)getView().findViewById(R.id.btnSearchLocal);
        	    // Stays disabled until LocalResultsRunnable enables it again.
        	    btnSearchLocal.setEnabled(false);
        	    searchThread.start();
            }
	    }
    }

	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
            return null;
        }
		View layout = inflater.inflate(R.layout.search_local, container, false);
		
		// Ad views are hidden only when the activity reports ad-free; missing views are skipped.
		if (((BaseFragmentActivity)getActivity()).isAdFree()) {
			View ad = layout.findViewById(R.id.ad);
			if (ad != null) {
				ad.setVisibility(View.GONE);
			}
			ad = layout.findViewById(R.id.adDivider);
			if (ad != null) {
				ad.setVisibility(View.GONE);
			}
		}
		
		ImageButton btnSearchLocal = (ImageButton)layout.findViewById(R.id.btnSearchLocal);
		btnSearchLocal.setOnClickListener(this);
		ListView listView = (ListView)layout.findViewById(R.id.lstSearchLocal);
		listView.setOnItemClickListener(this);
		// Row after the local results that starts the online search.
		footerView = inflater.inflate(R.layout.search_online_footer, null, false);
		displayItems.add(getString(R.string.searching));
	    resultAdapter = new ArrayAdapter(getActivity(), R.layout.list_item_text, displayItems);

        return layout;
    }

    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// All setup here needs a registered map; without one, onResume finishes the screen.
    	if (MapRegistry.current != null) {
            ((BaseFragmentActivity)getActivity()).setTitle(getResources().getText(R.string.Search));
        	searchText = MapRegistry.current.getSearchText();
    		EditText txtSearchLocal = (EditText)getView().findViewById(R.id.txtSearchLocal);
    		txtSearchLocal.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    		txtSearchLocal.setOnKeyListener(this);
    		txtSearchLocal.addTextChangedListener(this);
    		if (searchText != null && searchText.length() > 0) {
    			txtSearchLocal.setText(searchText);
    			txtSearchLocal.selectAll();
    			// Text saved from an earlier search reruns at once, flagged so it skips the
    			// coordinate parse and the not-found toast.
    			skipTextWatch = true;
    	        performSearch();
    		}
    		// Made after the search starts; only GeocodeThread uses it, and that starts only from
    		// a footer tap.
    		geocoder = new Geocoder(getActivity());
    	}
    }

    
    @Override
    public final void onResume() {
        super.onResume();
        if (MapRegistry.current == null) {
    		((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, null);
        	Log.d("SearchFragment", "force finishing");
        }
    }

    // 
    // TextWatcher
    //  
    
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	// Editing the search text while a search is running cancels it
	// and clears the result list.
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (searching) {
        	searchCancelled = true;
            ListView listView = (ListView)getView().findViewById(R.id.lstSearchLocal);
            if (footerView != null) {
            	listView.removeFooterView(footerView);
            }	    	            		    		
    		listView.setAdapter(null);
		}
	}
	
	// 
	// OnClickListener
	//
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSearchLocal) {
			skipTextWatch = false;
			performSearch();
		}
	}
	
	//
	// FilterListener
	//
	
	@Override
	public void onFilterComplete(int count) {
	}

	// 
	// OnItemClickListener
	//
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		MapRegistry.current.setHitStop(null);
        // A footer tap starts the online search, and as in performSearch the thread starts only
        // when no search is running.
        if (footerView != null && view == footerView) {
    		ListView listView = (ListView)parent;
        	listView.removeFooterView(footerView);
        	Thread geocodeThread = new GeocodeThread(this);
        	if (!searching) {
        		searching = true;
        		searchCancelled = false;
        		geocodeThread.start();
        	}
        } else if (position >= localItemCount) {
        	if (!geocodedAddresses.isEmpty()) {
        		position -= localItemCount;
        		--position;
        		if (geocodedAddresses.size() > position) {
        			MapRegistry.current.setAddress((Address)geocodedAddresses.get(position));
        			((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, this.getClass());
        		}
        	}
        } else {
        	// Rebuilds the local list layout as LocalSearchThread made it: each route with a match
        	// takes one header position, then one position per matching stop. For example, route A
        	// with two matches and route B with one give A header 0, A stops 1 and 2, B header 3
        	// and B stop 4.
        	int count = 0;
        	boolean found = false;
    		Placemark placemark = null;
            if (MapRegistry.current != null) {
            	for (TappableRegion route = MapRegistry.current.getLines(); route != null && !found; route = route.next) {
            		if (route.index != 1) {
            			boolean sectionStarted = false;
            			for (placemark = route.stops; placemark != null; placemark = placemark.next) {
	                		if (placemark.name != null && placemark.name.toLowerCase().contains(searchText)) {
	                			if (!sectionStarted) {
	                				// The section header takes one list position
	                				++count;
	                				sectionStarted = true;
	                			}
		                		// The count is raised past a header before comparing, so a header
		                		// position never matches and a header tap selects nothing.
		                		if (position == count) {
		                			found = true;
		                			// Leaves placemark on the match; the outer loop ends through
		                			// its !found condition.
		                			break;   // Done searching
		                		}
		                		++count;
		                	}
	            		}
            		}
            	}
            }
            if (found) {
    			MapRegistry.current.setHitStop(placemark);
    			((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, this.getClass());
            }
        }
	}

	//
	// OnKeyListener
	//
	
	@Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only the key-down of Enter starts a search, and returning true marks that key as
        // handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			skipTextWatch = false;
			performSearch();
            consumed = true;
        }
        return consumed;
    }

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Any running search is marked cancelled, so its result runnable only resets flags and
		// leaves the view alone.
		searchCancelled = true;
	}
}
