/*
 * Shows details of whatever the user last hit on the map, read from the shared MapRegistry.current
 * state: a hit stop with its line, or else a geocoded Address. onCreate turns that selection into
 * an HTML page and loads it into a WebView. The page covers name, category, either services or the
 * nearest stop, details and coordinates. onClick resolves the same selection to a stop and writes
 * it back into MapRegistry as the route start, the route end, or the origin of a reversed route,
 * then finishes with RESULT_OK. The three buttons only get listeners when the map has nodes.
 */
package com.nornero.zuti;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.nornero.zuti.location.GeoPoint;
import com.nornero.zuti.nycLite.R;

public class ZutiInfoLocationActivity  extends Activity implements View.OnClickListener{
	
	/**
	 * Holds the page built in onCreate; it is assigned only when a stop or an address was found.
	 */
	String html;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// A position of exactly (0,0) is treated as unknown by the later checks, so the
		// nearest-stop and GPS sections are skipped for it.
		double lat = 0, lon = 0;
		boolean bGeo = false, interpolated = false;

		setContentView(R.layout.info);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		WebView infoView = (WebView)findViewById(R.id.wbvInfo);
		
		String name = null;
		String category = null;
		String details = null;
		
		Placemark stop = MapRegistry.current.getHitStop();
		TappableRegion r = MapRegistry.current.findLineOfStop(stop);
		Address address = MapRegistry.current.getAddress();
		
		GeoPoint geoPoint = new GeoPoint(0, 0);
		
		// A stop is used only if its line is also found; otherwise the address branch is tried.
		if (stop!=null && r != null){
			setTitle(stop.name);
			name = new String(stop.name);
			// Removing the prefix leaves only the rest of the region name as the category, so it
			// can be compared with the current station name below.
			category = new String(r.name).replace("##TappableLocations_", "");
			if(stop.address != null)
			{
				details = new String(stop.address);
			}
			
			// A stop stored at (0,0) has no coordinates of its own, so its tile x/y is
			// unprojected; if that fails, lat/lon stay 0 and no position is shown.
			if (stop.latitude == 0 && stop.longitude == 0)
			{
				if (MapRegistry.current.unprojectFromTile(new Point(stop.x, stop.y), geoPoint))
				{
					lat = geoPoint.latitude;
					lon = geoPoint.longitude;
					
					// Marks the coordinates as derived, which adds an asterisk to the GPS heading.
					interpolated = true;
				}
			}
			else
			{
				lat = stop.latitude;
				lon = stop.longitude;
			}
			
			bGeo = true;
		}
		else if (address != null)
		{
			// Missing address lines become empty strings, so the page shows an empty section
			// rather than "null".
			if(address.getAddressLine(0) != null)
			{
				name = address.getAddressLine(0);
			}
			else
			{
				name = "";
			}
			
			if(address.getAddressLine(1) != null)
			{
				category = address.getAddressLine(1);
			}
			else
			{
				category = "";
			}
			
			details = "";
			if(address.getPhone() != null)
			{
				details += address.getPhone();
			}
			if(address.getUrl() != null)
			{
				details += "<br>" + address.getUrl();
			}
			
			lat = address.getLatitude();
			lon = address.getLongitude();
			
			bGeo=true;
		}

		
		if(bGeo)
		{
			// The stylesheet is referenced by an absolute asset URL.
			html = "<head><link rel='stylesheet' type='text/css' href='file:///android_asset/Zuti.css'></link></head>";
			html += "<body style='background-color:#cccccc;padding-top:4px;'>";
			
			//Label
			html += "<div class='zuti'>";
			html += "<div class='head'><font color=blue>"+"Location"+"</font></div>";
			html += "<div class='summary'>"+name+"</div>";
			
			html += "<div class='head'><font color=blue>"+"Category"+"</font></div>";
			html += "<div class='summary'>"+category+"</div>";
			
			//Services
			if(stop != null && category.compareTo(MapRegistry.current.getCurrentStationName())== 0) {
				// Services are listed only for a stop whose category equals the current station
				// name; other stops fall through to the nearest-stop section.
				html += "<div class='head'><font color=blue>"+"Services";
				
				// The active journey's name is appended only when more than one journey exists.
				if(MapRegistry.current.countJourneys() > 1)
				{
					html += " - ";

					Notice j = MapRegistry.current.getActiveJourney();
					
					html += j.name;
					
					html += " ";
				}
				
				html += "</font></div>";

				RouteStop currentStation = MapRegistry.current.findNodeForStop(stop);
				// The result of this first call with true is overwritten; the loop then calls with
				// false until null ends it.
				Service s = RoutePlanner.selectService(currentStation, true);
				int totalServices = 0;
			    while (true) {
			    	s = RoutePlanner.selectService(currentStation, false);
			        if (s == null)
	                    break;

	                totalServices++;

	                html += "<div class='servicebar' ";
	                html += "style='background-color:#";
	                
	            	// Packs RGB into one int and left-pads its hex to six digits: red 0, green 10,
	            	// blue 255 gives 2815, "aff", then "000aff".
	            	String bgColorStr =  Integer.toHexString( (s.red << 16) + (s.green << 8) +s.blue);
	            	while (bgColorStr.length() < 6) {
	            		bgColorStr = "0"+bgColorStr;
	            	}
	            	
	                html += bgColorStr + "; color:#";
	               
	                // pick a readable text colour from the background luminance
	                double dWhiteValue = ((double)s.red/(double)255) * 0.3 + ((double)s.green/(double)255) * 0.59 + ((double)s.blue/(double)255) * 0.11;
	                // Weights 0.3/0.59/0.11 give brightness from 0 to 1: pure red scores 0.3 and
	                // gets white text, pure green scores 0.59 and gets black text.
	                if (dWhiteValue < 0.5)
	                	html+= "FFFFFF";
	                else
	                	html+= "000000";
        
	                html += "'>";
	                html += s.name;
	                html += "</div>";			    			

			    }     

			    // An empty loop still shows one white "None" bar, so the Services heading is never
			    // left bare.
			    if (0 == totalServices)
			    {
			    	html += "<div class='servicebar' ";
	                html += "style='background-color: #FFFFFF; ";
	                html += "color: #000000'>";
	           		html += "None";
            		html += "</div>";
			    }
			    
				
			}
			else if ((lat != 0) ||(lon != 0))
			{
				// Without station services, a known position is matched to the closest stop and
				// the distance between them is shown.
				Placemark nearestStop = MapRegistry.current.findNearestStop(lat, lon);
				if (nearestStop != null)
				{
					GeoPoint ptHitGeo = new GeoPoint(lat, lon);
					
					GeoPoint ptTapGeo = new GeoPoint(nearestStop.latitude, nearestStop.longitude);
					
					double dDist =RoutePlanner.distance(ptHitGeo, ptTapGeo);

					html += "<div class='head'><font color=blue>"+"Nearest Stop (Distance)"+"</font></div>";
					html += "<div class='summary'>"+nearestStop.name;
					// Metres without decimals and miles to two places, at 1609.344 m per mile:
					// 1000 m prints "1000m/0.62miles".
					html += " ("+String.format("%.0f", dDist) + "m/" + String.format("%.2f", dDist/1609.344)+ "miles)";
					html += "</div>";
					
				}

				
			}

			if(details != null && details.length() > 0)
			{
				html += "<div class='head'><font color=blue>"+"Details"+"</font></div>";
				html += "<div class='summary'>"+details+"</div>";

			}
			
			//Geo
			if ((lat != 0) ||(lon != 0))
			{
				// Coordinates are printed to five decimal places.
				html += "<div class='head'><font color=blue>"+"GPS";
				
				if(interpolated)
				{
					html += "*";
				}
				
				html += "</font></div>";

				html += "<div class='summary'>";
				html +=String.format("%.5f", lat)+ "," +String.format("%.5f", lon);
				html += "</div>";
			}
			

			
			html += "</div>";
			html += "</body>";
			
			infoView.loadDataWithBaseURL("fake://this/is/not/real", html, "text/html", "UTF-8", "");
		}
		
		Button btnStart = (Button)findViewById(R.id.btnSetStart);
		// Each of the three buttons is wired only when the map has nodes, since every action needs
		// a stop to route from.
		if(MapRegistry.current.hasNodes()){
			btnStart.setOnClickListener(this);
		}
		else
		{
			// The button is hidden and takes no layout space when the map has no nodes.
			btnStart.setVisibility(View.GONE);
		}
		
		Button btnEnd = (Button)findViewById(R.id.btnSetEnd);
		if(MapRegistry.current.hasNodes()){
			btnEnd.setOnClickListener(this);
		}
		else
		{
			btnEnd.setVisibility(View.GONE);
		}
		
		Button btnMinuteMap = (Button)findViewById(R.id.btnMinuteMap);
		if(MapRegistry.current.hasNodes()){
			btnMinuteMap.setOnClickListener(this);
		}
		else
		{
			btnMinuteMap.setVisibility(View.GONE);
		}
		

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	}
	
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP returns to an existing Zuti activity and drops everything above it,
                // instead of stacking a new one.
                Intent intent = new Intent(this, Zuti.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

	@Override
	public void onClick(View v) {

		// The selection is read again here, so it must still match what onCreate displayed.
		Placemark stop = MapRegistry.current.getHitStop();
		TappableRegion r = MapRegistry.current.findLineOfStop(stop);
		Address address = MapRegistry.current.getAddress();
        
		Placemark stopToSet = null;
		if (stop != null && r != null)
		{
            String hitName = new String(stop.name);
            
            String lineName = new String(r.name);
            
            // Only when the line text differs from the current station name is the stop passed
            // through findStopForRoute.
            if (0 != lineName.compareTo(MapRegistry.current.getCurrentStationName()))
            {
                stopToSet = MapRegistry.current.findStopForRoute(stop);                               
            }
            else
            {
            	stopToSet = stop;
            }


		}
		else if(address != null)
		{
			String addressName = null;
			if(address.getAddressLine(0) != null)
			{
				addressName =address.getAddressLine(0);
			}
			
			// An address is snapped to its nearest stop; if none is found, stopToSet stays null
			// and no button does anything.
			stopToSet = MapRegistry.current.findNearestStop(address.getLatitude(), address.getLongitude());
		}
		
		//Minute map button
        if (v.getId() == R.id.btnMinuteMap && stopToSet != null)
        {
        	// Only the minute-map action computes a route here, using the stop as origin with
        	// reverse set.
        	MapRegistry.current.setFromStop(stopToSet);
        	MapRegistry.current.setHitStop(stopToSet);
        	MapRegistry.current.setReverse(true);
        	MapRegistry.current.computeRoute();
            setResult(RESULT_OK);
            finish();
        }
        
		//Set Start
        if (v.getId() == R.id.btnSetStart && stopToSet != null)
        {
            // Start and end only store the stop and clear reverse; no route is computed before
            // finishing.
            MapRegistry.current.setStartStop(stopToSet);
            
        	MapRegistry.current.setHitStop(stopToSet);
        	MapRegistry.current.setReverse(false);
            
            
            setResult(RESULT_OK);
            finish();
        }

        //Set End
        if (v.getId() == R.id.btnSetEnd && stopToSet != null)
        {
            MapRegistry.current.setEndStop(stopToSet);

        	MapRegistry.current.setHitStop(stopToSet);
        	MapRegistry.current.setReverse(false);
            
            setResult(RESULT_OK);
            finish();
        }
		
	}
    
}
