/*
 * Runs an online geocoder lookup of the search text on a background thread, tile by tile, and
 * collects up to five labelled results that fall inside the map. It clears and refills the owner's
 * onlineResults and geocodedAddresses lists in step, so entry i of one always belongs to entry i
 * of the other, and it sets networkError if any tile's lookup throws. When all tiles are tried or
 * five results are held, it posts the owner's onlineDone runnable to the owner's handler, which
 * reads those fields.
 */
package com.nornero.zuti.ui;

import android.graphics.Point;
import android.location.Address;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.MapTile;

import java.io.IOException;
import java.util.List;

final class GeocodeThread extends Thread {

	final SearchFragment owner;

	GeocodeThread(SearchFragment fragment) {
		owner = fragment;
	}
	
	public final void run() {
		String result = new String();
		Point point = new Point();
		owner.onlineResults.clear();
		owner.geocodedAddresses.clear();
		owner.networkError = false;
		String theText = owner.searchText;  // Work on a copy of the search text
		// Tiles form a linked list through next; each tile's south, west, north and east bounds
		// limit the query to at most 5 addresses.
		MapTile tile = MapRegistry.current.getTiles();
		while (tile != null) {
			try {
	    	    List addresses = owner.geocoder.getFromLocationName(theText, 5, tile.south, tile.west, tile.north, tile.east);
	    	    if (addresses != null && addresses.size() > 0) {
	                for (int i = 0; i < addresses.size(); ++i) {
	                	// The label joins up to the first three address lines with ", ". For
	                	// example, lines "1 Main St" and "Springfield" give "1 Main St,
	                	// Springfield"; a null first line starts the label as an empty string.
	                	if (((Address)addresses.get(i)).getAddressLine(0) != null) {
	                		result = ((Address)addresses.get(i)).getAddressLine(0);
	                	} else {
	                		result = "";
	                	}
	                	if (((Address)addresses.get(i)).getAddressLine(1) != null) {
	                		result += ", " + ((Address)addresses.get(i)).getAddressLine(1);
	                	}
	                	if (((Address)addresses.get(i)).getAddressLine(2) != null) {
	                		result += ", " + ((Address)addresses.get(i)).getAddressLine(2);
	                	}
	                	// Only addresses with both coordinates that projectToTile accepts are
	                	// kept, and the label and Address are added together to keep the two lists
	                	// parallel.
	                	if (((Address)addresses.get(i)).hasLatitude() && ((Address)addresses.get(i)).hasLongitude() &&
	                		MapRegistry.current.projectToTile(((Address)addresses.get(i)).getLatitude(), ((Address)addresses.get(i)).getLongitude(), point)) {
		                    owner.onlineResults.add(result);
		                    owner.geocodedAddresses.add((Address)addresses.get(i));
	                	}
		                if (owner.onlineResults.size() >= 5) {
	                    	break;
	                    }
	                }
	                // The inner break only ends the address loop, so this second check is what
	                // stops the tile loop at five results.
	                if (owner.onlineResults.size() >= 5) {
                    	break;
                    }
	    	    }
			} catch (IOException e) {
			    // A failing tile only sets the flag, and the loop goes on, so results from other
			    // tiles still count.
			    owner.networkError = true;
			    e.printStackTrace();
			}
			tile = tile.next;
	    }
        owner.handler.post(owner.onlineDone);
    }

}
