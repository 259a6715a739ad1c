/*
 * Builds an HTML info card for the location held in the shared MapRegistry.current: a tapped stop
 * together with its line takes priority, otherwise the search address is used. onCreateView
 * gathers name, category, details and coordinates from that state, assembles the page into html,
 * loads it into the WebView and then wires or hides the three route buttons. onActivityCreated
 * sets the titles from the same state, and onResume closes the host when no map is loaded. onClick
 * resolves a stop and writes it back into the registry as the start, the end or the origin of a
 * reversed route, then finishes with RESULT_OK.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.graphics.Point;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.RoutePlanner;
import com.nornero.zuti.Service;
import com.nornero.zuti.TappableRegion;
import com.nornero.zuti.RouteStop;
import com.nornero.zuti.Placemark;
import com.nornero.zuti.location.GeoPoint;
import com.nornero.zuti.nycLite.R;

public class InfoLocationFragment extends Fragment implements OnClickListener{

	/**
	 * The last generated page; it is reassigned, not appended to, each time onCreateView finds
	 * data.
	 */
	private String html;
	
	public static InfoLocationFragment newInstance() {
		InfoLocationFragment fragment = new InfoLocationFragment();
        return fragment;
    }
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment is not placed in a layout, so no view is built.
		if (container == null) {
            return null;
        }
		View viewinfo = null;
		// With no map loaded a null view is returned; onResume then finishes the host.
		if(null==MapRegistry.current)
			return viewinfo;
		viewinfo = inflater.inflate(R.layout.info, container, false);
		WebView wbvInfo = (WebView)viewinfo.findViewById(R.id.wbvInfo);
		String locationName = null;
		String category = null;
		String extra = null;
		double lat=0;
		double lon=0;
		// Used as the output parameter of unprojectFromTile.
		GeoPoint geo = new GeoPoint(0,0);
		// Marks coordinates derived from the tile position; it adds a '*' to the GPS heading.
		boolean interpolated = false;
		boolean dataattached = false;
		Placemark hitstop = MapRegistry.current.getHitStop();
		TappableRegion line = MapRegistry.current.findLineOfStop(hitstop);
		Address searchaddress = MapRegistry.current.getAddress();
		if(null!=hitstop&&null!=line){//a stop was found so display info for stop
			locationName=new String(hitstop.name);
			// Strips the prefix from the line name, e.g. "##TappableLocations_Red" becomes "Red".
			category=new String(line.name).replace("##TappableLocations_","");
			if(null!=hitstop.address)
				extra=new String(hitstop.address);
			// A stored position of exactly 0,0 counts as having no coordinates.
			if(0==hitstop.latitude&&0==hitstop.longitude){//no geocoords stored, so derive them from the tile position
				Point pt = new Point(hitstop.x,hitstop.y);
				// If unprojection fails, lat and lon stay 0, so neither the nearest-stop nor the
				// GPS section is rendered.
				if(MapRegistry.current.unprojectFromTile(pt, geo)){
					lat=geo.latitude;lon=geo.longitude;interpolated=true;
				}else{
					lat=0;lon=0;interpolated=false;
				}
			}else{
				lat=hitstop.latitude;//already geocoords
				lon=hitstop.longitude;//already geocoords
			}
			dataattached =true;
		}else if(null!=searchaddress){//no stop found so display info for searchaddress
			locationName = searchaddress.getAddressLine(0)!=null?searchaddress.getAddressLine(0):"";
			category = searchaddress.getAddressLine(1)!=null?searchaddress.getAddressLine(1):"";
			String addinfos = "";
			if(searchaddress.getPhone()!=null)addinfos=addinfos+searchaddress.getPhone();
			// The "<br>" is added even when there is no phone, so a URL on its own starts with a
			// line break.
			if(searchaddress.getUrl()!=null)addinfos=addinfos+"<br>"+searchaddress.getUrl();
			extra=addinfos;
			lat=(double)searchaddress.getLatitude();
			lon=(double)searchaddress.getLongitude();
			dataattached=true;
		
		}else{
			locationName=null;
			category=null;
		}
		// The WebView is only loaded when a stop or address supplied data; locationName and
		// category are non-null from here on.
		if(dataattached){
			// The stylesheet link is an absolute asset path.
			html="<head><link rel='stylesheet' type='text/css' href='file:///android_asset/Zuti.css'></link></head>";
			html += "<body style='background-color:#cccccc;padding-top:4px;'>";	
			html += "<div class='zuti'>";		
			html += "<div class='head'>";
			html += "<font color=blue>";
			html += ("Location");
			html += ("</font>");
			html += ("</div>");
			html += "<div class='summary'>";
			html += (locationName);
			html += ("</div>");
			html += "<div class='head'><font color=blue>";			
			html += ("Category");
			html += ("</font>");
			html += ("</div>");
			html += "<div class='summary'>";
			html += (category);
			html += ("</div>");
			// Services are listed only for a tapped stop whose stripped category equals the
			// current station name; an address result never reaches this branch.
			if(null!=hitstop&&category.compareTo(MapRegistry.current.getCurrentStationName())==0){
				//the category is the current station, so list its selected services
				html += "<div class='head'><font color=blue>";
				html += ("Services");
				// The journey name is shown only when more than one journey exists.
				if(MapRegistry.current.countJourneys()>1){
					html += " - ";
					html += (MapRegistry.current.getActiveJourney().name);
					html += " ";
				}
				html += ("</font>");
				html += ("</div>");
				RouteStop rstop = MapRegistry.current.findNodeForStop(hitstop);
				// The call with true, whose result is ignored, comes before the loop, which calls
				// with false and takes one service per call until null.
				MapRegistry.current.selectService(rstop,true);
				int ct = 0;
				Service next;
				while((next=MapRegistry.current.selectService(rstop,false))!=null){
					ct++;
					html += "<div class='servicebar' ";
					html += "style='background-color:#";
					// Packs the colour as 0xRRGGBB; e.g. red 0, green 0x12, blue 0x34 gives
					// "1234", which the loop pads to "001234".
					String bg = Integer.toHexString((((int)next.red)<<16)+(((int)next.green)<<8)+((int)next.blue));
					//don't forget the leading zeros!
					while(bg.length()<6)bg="0"+bg;
					html += bg;
					html += "; color:#";
					// Weighted brightness scaled to 0..1; below 0.5 the text is white, otherwise
					// black. E.g. pure blue (0,0,255) gives 0.11, so white; yellow (255,255,0)
					// gives 0.89, so black.
					double calc = (double)((double)(next.red)/255*0.3)+(double)((double)(next.green)/255*0.59)+(double)((double)(next.blue)/255*0.11);
					if(calc<.5)
						html += "FFFFFF";
					else
						html += "000000";
					html += "'>";
					html += next.name;
					html += "</div>";
				}
				// ct counts the rendered bars; when it is zero, a single "None" bar is shown
				// instead.
				if(ct==0){//placholder for no services
					html += ("<div class='servicebar' ");
					html += ("style='background-color: #FFFFFF; ");
					html += ("color: #000000'>");
					html += ("None");
					html += ("</div>");
				}
			}else if(lat!=0||lon!=0){
				//display nearest stop with distance
				Placemark nearest = MapRegistry.current.findNearestStop(lat, lon);
				if(null!=nearest){
					GeoPoint geo1 = new GeoPoint(lat,lon);
					GeoPoint geo2 = new GeoPoint(nearest.latitude,nearest.longitude);
					// The distance is printed rounded as metres and also divided by 1609.344 for
					// miles, e.g. 2414 gives "2414m/1.50miles".
					double dist = RoutePlanner.distance(geo1, geo2);
					html += "<div class='head'><font color=blue>";
					html += ("Nearest Stop (Distance)");
					html += ("</font>");
					html += ("</div>");
					html += "<div class='summary'>";
					html += (nearest.name);
					html += (" (" + String.format("%.0f", dist) + "m/" + String.format("%.2f", dist/1609.344d) + "miles)");
					html += ("</div>");
				}
			}
			
			//now insert any details
			if(null!=extra&&extra.length()>0){
				html += "<div class='head'><font color=blue>";								
				html += ("Details");
				html += ("</font>");
				html += ("</div>");
				html += "<div class='summary'>";
				html += (extra);
				html += ("</div>");
			}
			// Shown only when at least one coordinate is non-zero, to five decimal places.
			if(lat!=0||lon!=0){//show gps coords after any details
				html += "<div class='head'><font color=blue>";								
				html += ("GPS");
				if(interpolated)
					html += ("*");
				html += ("</font>");
				html += ("</div>");
				html += "<div class='summary'>";
				html += (String.format("%.5f",lat) + "," + String.format("%.5f",lon));
				html += ("</div>");
			}
			html += "</div>";
			html += "</body>";
			wbvInfo.loadDataWithBaseURL("fake://this/is/not/real", html, "text/html","UTF-8", "");
		}
		Button btnSetStart = (Button)viewinfo.findViewById(R.id.btnSetStart);
		// Each route button is wired only when the map has nodes; otherwise GONE hides it and
		// frees its space.
		if (MapRegistry.current.hasNodes()) {
			btnSetStart.setOnClickListener(this);
		}else {
			btnSetStart.setVisibility(View.GONE);
		}
		Button btnSetEnd = (Button)viewinfo.findViewById(R.id.btnSetEnd);
		if (MapRegistry.current.hasNodes()) {
			btnSetEnd.setOnClickListener(this);
		}else {
			btnSetEnd.setVisibility(View.GONE);
		}
		Button btnMinuteMap = (Button)viewinfo.findViewById(R.id.btnMinuteMap);
		if (MapRegistry.current.hasNodes()) {
			btnMinuteMap.setOnClickListener(this);
		}else {
			btnMinuteMap.setVisibility(View.GONE);
		}
		return viewinfo;
	}
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (null != MapRegistry.current) {
			Placemark hitstop = MapRegistry.current.getHitStop();
			Address address = MapRegistry.current.getAddress();
			if (hitstop!=null){
				((BaseFragmentActivity)getActivity()).setParentTitle(hitstop.name);
			} else if (address!=null){
				((BaseFragmentActivity)getActivity()).setParentTitle(address.getAddressLine(0));
			}
			((BaseFragmentActivity)getActivity()).setTitle(getString(R.string.Info));
		}
	}
	@Override
	public final void onResume() {
		super.onResume();
		// Resuming with no map loaded closes the host with RESULT_OK and no result class.
		if (null==MapRegistry.current) {
			((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, null);
			Log.d("InfoLocationFragment", "force finishing");
		}
	}
	@Override
	public void onClick(View v) {
		// Picks the stop to act on: with no stop or line, the stop nearest the address; if the
		// line's name equals the current station name, the tapped stop itself; otherwise
		// findStopForRoute maps the tapped stop.
		Placemark stop, hitstop = MapRegistry.current.getHitStop();
		TappableRegion line = MapRegistry.current.findLineOfStop(hitstop);
		Address address = MapRegistry.current.getAddress();
		// With neither a stop nor an address the click does nothing and the screen stays open.
		if (null == hitstop || null == line) {
			if (null != address) {
				address.getAddressLine(0);
				stop = MapRegistry.current.findNearestStop(address.getLatitude(), address.getLongitude());
			}
			else
				return;
		}
		else if (line.name.compareTo(MapRegistry.current.getCurrentStationName())==0)
			stop = hitstop;
		else
			stop = MapRegistry.current.findStopForRoute(hitstop);
		// The minute map sets the from-stop, turns reverse on and computes the route at once; the
		// start and end buttons only set a stop and turn reverse off.
		if (v.getId() == R.id.btnMinuteMap && null != stop) {
			MapRegistry.current.setFromStop(stop);
			MapRegistry.current.setHitStop(stop);
			MapRegistry.current.setReverse(true);
			MapRegistry.current.computeRoute();
		((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, getClass());
		}
		if (v.getId() == R.id.btnSetStart && null != stop) {
			MapRegistry.current.setStartStop(stop);
			MapRegistry.current.setHitStop(stop);
			MapRegistry.current.setReverse(false);
		((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, getClass());
		}
		if (v.getId() == R.id.btnSetEnd && null != stop) {
			MapRegistry.current.setEndStop(stop);
			MapRegistry.current.setHitStop(stop);
			MapRegistry.current.setReverse(false);
		((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, getClass());
		}
	}
}
