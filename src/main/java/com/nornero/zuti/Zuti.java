/*
 * Runs the main map screen. onCreate stacks an ad, a divider, a ZutiMapView, fading map controls,
 * a banner and, when the popup layout holds a detail container, a multi-pane detail panel inside
 * one RelativeLayout. Shared data lives in MapRegistry.current. While it is null, onCreate shows a
 * progress dialog and starts DataLoadThread, and several handlers return early. Menu items and
 * buttons open screens through startFragmentForResult with numeric request codes, and
 * onActivityResult dispatches on those codes to recentre the map, restart GPS or draw routes. A
 * static Handler runs delayed tasks that hide the controls or time out the GPS wait, and onDestroy
 * removes both.
 */
package com.nornero.zuti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Address;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.appbrain.a.y;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nornero.zuti.location.AdUtils;
import com.nornero.zuti.nycLite.R;
import com.nornero.zuti.ui.GpsActivity;
import com.nornero.zuti.ui.GpsFragment;
import com.nornero.zuti.ui.InfoLiveActivity;
import com.nornero.zuti.ui.InfoLocation1ListFragment;
import com.nornero.zuti.ui.InfoMainActivity;
import com.nornero.zuti.ui.InfoMainFragment;
import com.nornero.zuti.ui.InfoWebFragment;
import com.nornero.zuti.ui.LocationInfoFragment;
import com.nornero.zuti.ui.LocationMainActivity;
import com.nornero.zuti.ui.RouteActivity;
import com.nornero.zuti.ui.RouteFragment;
import com.nornero.zuti.ui.RouteTextActivity;
import com.nornero.zuti.ui.RouteTextFragment;
import com.nornero.zuti.ui.SearchActivity;
import com.nornero.zuti.ui.SearchFragment;

public class Zuti extends com.nornero.zuti.ui.MultiPaneBaseActivity implements View.OnClickListener {
	private final String logTag = getClass().getSimpleName();
	
    /**
     * Static, so one request code is shared by every instance of this activity.
     */
    public static int stationRequestCode = 0;
    /**
     * Assigned in onCreate and nulled in onDestroy; many methods use it without a null check, so
     * they rely on being called between those two points.
     */
    ZutiMapView mapView;
    /**
     * Created and shown only when onCreate finds no registry, just before DataLoadThread starts.
     */
    ProgressDialog loadingDialog;
    String loadErrorMessage = "";
    
    /**
     * Both are 300 ms alpha animations created at the start of onCreate and shared by the map
     * controls and the banner.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private View mapControls;
    private AdView adView;
    private View banner;
    
	@Override
	protected void onStop() {
		super.onStop();		
	}
    
    @Override
    protected void onDestroy() {
        // The detail pane is closed while the map still exists, when finishing: once the state is
        // saved it can no longer change, and the recreated activity closes it (onCreate). After
        // that, tiles are released and the view reference dropped.
        if (isFinishing())
        	popAllFragments();
        
        if (mapView != null) {
        	mapView.releaseTiles();
        }
    	mapView = null;
    	// The static handler outlives this activity, so its tasks for it are dropped.
    	handler.removeCallbacks(gpsTimeoutTask);
    	handler.removeCallbacks(hideControlsTask);
    	
        super.onDestroy();               
    }    
    
    /**
     * Each resume re-applies the GPS preference without the settings dialog; because onPause
     * nulled locationManager, updates are registered again here, so a provider enabled meanwhile
     * in Settings is picked up.
     */
    @Override
    public void onResume() {

    	if (adView != null) {
    	    // Initiate a generic request to load it with an ad
    		adView.a(AdUtils.createAdRequest(this));
    	}

        setGpsUpdates(false);
    	
        super.onResume();
    }

    /**
     * A copy of the current centre is handed back as the pending centre and markNeedsCentre is
     * called; with a null centre only the mark is set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PointF centre = mapView.getCentre();
        if (centre != null) {
        	mapView.setPendingCentre(new PointF(centre.x, centre.y));
        }
        mapView.markNeedsCentre();

        if (adView != null) {
        	// Recreate the ad for the new configuration
        	RelativeLayout layout = (RelativeLayout)findViewById(R.id.map);
        	layout.removeView(adView);
        	adView.a();
        	adView = new AdView(this, AdSize.b, getString(R.string.adMobPublisherId));
        	RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        	adView.setVisibility(View.VISIBLE);
        	// The replacement keeps id 1, so the divider's ABOVE rule, which refers to that id,
        	// still anchors to the new ad.
        	adView.setId(1);
        	layout.addView(adView, adParams);
        	adView.a(AdUtils.createAdRequest(this));
        }

        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Reset to false when a GPS wait with the dialog starts, and set to true by clearGpsTimeout.
     */
    boolean gpsTimedOut = false;
    
    /**
     * Non-null only while updates are registered: setGpsUpdates keeps it after a successful
     * registration, and nulls it when the provider is disabled, when GPS is switched off, and in
     * onPause.
     */
    private LocationManager locationManager;    
    private LocationListener locationListener;
    
    /**
     * Brings location updates in line with the registry's GPS flag and does nothing until both the
     * registry and the map view exist. When GPS is on and nothing is registered, a disabled
     * provider leaves it unregistered and, only with showDialog, offers Skip or Settings.
     * Otherwise a listener is registered for updates at most every 1000 ms with no minimum
     * distance, and with showDialog a 20000 ms timeout is posted. When already registered, only
     * showLocation runs again. When GPS is off, updates are removed and the location marker is
     * hidden.
     */
    public final void setGpsUpdates(boolean showDialog) {
        if (MapRegistry.current == null) return;
        if (mapView == null) return;
    	
    	if (MapRegistry.current.isGpsOn() == true) {
    		
    		if (locationManager == null) {
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE );
                
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                	locationManager = null;
                	
                	if (showDialog) {
                        AlertDialog alert = new AlertDialog.Builder(this).create();
                    
                        alert.setTitle(getString(R.string.Location));
                        alert.setMessage(getString(R.string.gps_not_enabled));
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Skip), new NoOpDialogListener(this));                        
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Settings), new SettingsClickListener(this));
                        alert.setIcon(R.drawable.icon);
                        alert.show();
                	}

                	return;
                }
                
                locationListener = new LocationUpdateListener(this, (byte) 0);
            
                locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000L, 0.0f, locationListener);	
                
                if (showDialog) {
                	gpsTimedOut = false;
                	handler.postDelayed(gpsTimeoutTask, 20000);
                }
    		}
                           
            mapView.showLocation();
    	} else {
    		// Nulling locationManager means turning GPS back on goes through the provider check
    		// and registration again.
    		if (locationManager != null) {
    			locationManager.removeUpdates(locationListener);
    		}
    		locationManager = null;
    		mapView.hideLocation();   
    	}
    }


    
	/**
	 * Restores AppPrefs into the registry and map view. Missing or negative stop ids and route
	 * mode, and a transfer time of zero or less, are treated as not saved; for example, a stored
	 * TransferTime of 0 leaves the registry's walk penalty unchanged. The GPS flag is set before
	 * the final setGpsUpdates call, which reads it. The scale and pending centre are applied even
	 * without a registry, defaulting to 1.0 and (1497, 1734). mapView must already exist.
	 */
	public final void restoreState() {
    	SharedPreferences settings = getSharedPreferences("AppPrefs",Context.MODE_PRIVATE);
    	        		
		if (MapRegistry.current != null) {
			// Restore own preferences
							
			MapRegistry.current.setSearchText(settings.getString("SearchText", ""));
			MapRegistry.current.setOnlineSearchText(settings.getString("SearchOnlineText", ""));
			boolean gpsPref = settings.getBoolean("GPSOn", false);
			
			TrackingMode trackingMode = TrackingMode.fromCode(settings.getInt("GPSMode", 0));
			MapRegistry.current.setMode(trackingMode);

			MapRegistry.current.setGpsOn(gpsPref);

   			int startLoc = settings.getInt("StartLocNum", -1);
			if (startLoc >= 0) {
				MapRegistry.current.selectStartStopById(startLoc);
			}
			
			int endLoc = settings.getInt("EndLocNum", -1);
			if (endLoc >= 0) {
				MapRegistry.current.selectEndStopById(endLoc);
			}
			mapView.showEndpoints();
			
	   		int fewest = settings.getInt("Fewest", -1);
	   		if (fewest >= 0) {
	   			MapRegistry.current.setRouteMode(fewest);
	   		}

	   		int transferTime = settings.getInt("TransferTime", -1);
	   		if (transferTime > 0) {
	   			MapRegistry.current.setWalkPenalty(transferTime);
	   		}
			
		}
		
        // Restore centre point, and current scale
		int x = settings.getInt("MapCentreX", 1497);
		int y = settings.getInt("MapCentreY", 1734);
		float scale = settings.getFloat("MapScale", 1.0f);

		mapView.setScale(scale);
		mapView.setPendingCentre(new PointF(x, y));
		
		// Restore GPS setting
		setGpsUpdates(false);
    }
	
    /**
     * Fades the controls in only if they were hidden, then refreshes every button and restarts the
     * auto-hide timer. Zoom in is enabled below scale 4.0 and zoom out above 0.25, but both stay
     * enabled while a route is visible. Next is enabled while the current step is below the leg
     * count, and Prev from step 2 on: at step 1 of 3, only Next is enabled. Next, Prev and
     * Directions are shown only with a visible route.
     */
    public final void showMapControls() {
        if (MapRegistry.current == null) return;
        
        if (mapControls.getVisibility() != View.VISIBLE) {
    		mapControls.startAnimation(this.fadeInAnimation);
        }
    	mapControls.setVisibility(View.VISIBLE);
        

        boolean showRoute = mapView.isRouteVisible();
        int currentStageNum = MapRegistry.current.getCurrentStep();
        int totalStages = MapRegistry.current.countLegs();

        final Button zoomInBtn = (Button)findViewById(R.id.btn_map_zoom_in);
        zoomInBtn.setOnClickListener(this);
        zoomInBtn.setEnabled(mapView.getScale() < 4.0f);
        if (mapView.isRouteVisible()) {
        	zoomInBtn.setEnabled(true);
        }
         
        final Button zoomOutBtn = (Button)findViewById(R.id.btn_map_zoom_out);
        zoomOutBtn.setEnabled(mapView.getScale() > 0.25f);
        zoomOutBtn.setOnClickListener(this);
        if (mapView.isRouteVisible()) {
        	zoomOutBtn.setEnabled(true);
        }
        
        Button nextBtn = (Button)findViewById(R.id.btn_map_next);
        nextBtn.setEnabled(currentStageNum < totalStages);
        nextBtn.setOnClickListener(this);
        if (showRoute == true) {
             nextBtn.setVisibility(View.VISIBLE);
        } else {
        	nextBtn.setVisibility(View.GONE);
        }

        
        Button prevBtn = (Button)findViewById(R.id.btn_map_prev);
        prevBtn.setEnabled(!(currentStageNum <= 1));
        prevBtn.setOnClickListener(this);
        if (showRoute == true) {
             prevBtn.setVisibility(View.VISIBLE);
        } else {
        	prevBtn.setVisibility(View.GONE);
        }
        
        Button directionsBtn = (Button)findViewById(R.id.btn_directions);
        directionsBtn.setOnClickListener(this);
        if (showRoute == true) {
        	directionsBtn.setVisibility(View.VISIBLE);
        } else {
        	directionsBtn.setVisibility(View.GONE);
        }
        
        
        // Removing first leaves a single pending hide, so each call pushes the hide to 3200 ms
        // from now.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3200);
    }
    
    /**
     * Cancels the pending auto-hide so it does not run again on controls already hidden.
     */
    public final void hideMapControls() {    	
    	mapControls.startAnimation(fadeOutAnimation);
    	mapControls.setVisibility(View.GONE);
    	handler.removeCallbacks(hideControlsTask);
    }
    
    public final void hideBanner() {    	
    	banner.startAnimation(fadeOutAnimation);
    	banner.setVisibility(View.GONE);
    	handler.removeCallbacks(hideBannerTask);
    }
        
    /* Menu */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map, menu);

        return true;
	}
	
	/**
	 * When the registry reports no nodes, Route and Clear are hidden. Clear's title then names
	 * what it removes: the route when one is shown or visible, else the minute map when the stop
	 * layer is active, else the map. This mirrors the checks in onOptionsItemSelected.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
        if (MapRegistry.current != null) {
	        if (MapRegistry.current.hasNodes() == false) {	        
		        MenuItem item = menu.findItem(R.id.menu_route);
		        if (item != null) {
		        	item.setVisible(false);
		        }
		        item = menu.findItem(R.id.menu_clear);
		        if (item != null) {
		        	item.setVisible(false);
		        }
	        }
        }
        
        MenuItem item = menu.findItem(R.id.menu_clear);
        if (mapView.isShowingRoute() == true || mapView.isRouteVisible() == true) {      	
	         item.setTitle(getString(R.string.Clear_Route));	                      
        } else {
	        if (mapView.isStopLayerActive() == true) {
	            item.setTitle(getString(R.string.Clear_Minute_Map));	               
	        } else {
	            item.setTitle(getString(R.string.Clear_Map));
	        }
        }
    	return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Items that open a screen pop the detail pane first, then start it with the request code
     * onActivityResult dispatches on: 1 search, 0 live info, 2 route, 17 GPS, 11 info. Every path
     * returns true, including unknown ids and a null registry, so nothing reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MapRegistry.current == null) return true;
        
        switch (item.getItemId()) {	                         
	        case R.id.menu_search:
	        	popAllFragments();
	        	startFragmentForResult(new Intent(this, SearchActivity.class), SearchFragment.class, 1);
	            return true;
	            
	        case R.id.menu_live_info:
	        	popAllFragments();
	            startFragmentForResult(new Intent(this, InfoLiveActivity.class), InfoWebFragment.class, 0);
	            return true;
	            
	        // Any drawn route, stops and callout are cleared, leaving only the endpoints, before
	        // the route screen opens; onActivityResult runs the same reset for result code 5.
	        case R.id.menu_route:
	        	mapView.endRoute(false);
	        	mapView.hideCallout();
	        	mapView.hideRoute();
	        	mapView.hideStops();
	        	mapView.showEndpoints();

	        	popAllFragments();
	        	startFragmentForResult(new Intent(this, RouteActivity.class), RouteFragment.class, 2);
	
	        	return true;
	            
	        case R.id.menu_gps:
	        	popAllFragments();	            
	            startFragmentForResult(new Intent(this, GpsActivity.class), GpsFragment.class, 17);
	            return true;
	            
	        case R.id.menu_clear:	        	
	        	boolean showRoute = mapView.isShowingRoute() == true;
	        	boolean showStep = mapView.isRouteVisible() == true;
	        	boolean showMinute = mapView.isStopLayerActive() == true;
	        	
	        	// If a route, step or minute map is shown, the route is ended. Otherwise the endpoints
	        	// and the callout are hidden.
	        	if (showRoute || showStep || showMinute) {	
	        		mapView.endRoute(false);
	        		mapView.hideRoute();
	        		mapView.hideStops();
	        		mapView.showEndpoints();
	        		
	        	} else {
	        		mapView.hideEndpoints();
	        		mapView.hideCallout();
	        	}
	        	
	        	mapView.postInvalidate();
	        	
	            return true;
      
	        case R.id.menu_info:
	        	popAllFragments();
	            startFragmentForResult(new Intent(this, InfoMainActivity.class), InfoMainFragment.class, 11);
	            return true;
	            
	        case R.id.menu_upgrade:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.transit.nyc")));
	            return true;
        }
        return true;
    }

	/**
	 * Throws IllegalStateException when the y.a().b() check fails; the message asks for
	 * AppBrain.init, which onCreate calls as its last step. Otherwise y.a().a(this) runs before
	 * the normal back handling.
	 */
	@Override
    public void onBackPressed() {
        if (!y.a().b()) {
            throw new IllegalStateException(
                    "Please call AppBrain.init(context) in the onCreate "
                    + "of your Activity, or AppBrain.initApp() in the "
                    + "onCreate of your Application or Service or as the first "
                    + "thing in a BroadcastReceiver");
			
		}
		y.a().a((Context) this);
		Log.d(logTag, "maybeShowInterstitial");
        super.onBackPressed();
    }   
	

	/**
	 * Only id 0 builds a dialog: a non-cancelable exit confirmation with FinishClickListener on
	 * Yes and CancelClickListener on No. Any other id returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch(id) {
        	case 0: {
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setMessage("Are you sure you want to exit?")
        		       .setCancelable(false)
        		       .setPositiveButton("Yes", new FinishClickListener(this))
        		       .setNegativeButton("No", new CancelClickListener(this));
        		dialog = builder.create();
        		break;
        	}
        	
        	default:
        		dialog = null;
        }
        
        return dialog;
    }
	
	/**
	 * Each task is built with this activity. showMapControls posts hideControlsTask and
	 * setGpsUpdates posts gpsTimeoutTask.
	 */
	private Runnable hideControlsTask = new HideRunnable(this);
	private Runnable hideBannerTask = new ShowRunnable(this);
    final Runnable loadDoneTask = new ProgressDismissRunnable(this);
	final Runnable loadErrorTask = new ErrorDialogRunnable(this);	
    
    /**
     * Bound to the looper of the thread that initialises this class, so posted tasks run on that
     * thread.
     */
    static Handler handler = new Handler();
    
    final Runnable gpsTimeoutTask = new GpsFixTimeoutRunnable(this);	

    /**
     * Sets gpsTimedOut and cancels the pending timeout; a second call only removes a callback that
     * is already gone.
     */
    final void clearGpsTimeout() {
    	gpsTimedOut = true;
    	handler.removeCallbacks(gpsTimeoutTask);
    }

	@Override
	public void onPause() {
        // Suspend the listener, and release GPS
		
		if (isFinishing()) {
			popAllFragments();
		}
		
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		// With the manager nulled, the setGpsUpdates call in onResume registers again from
		// scratch.
		locationManager = null;
		mapView.savePreferences();
	    
		super.onPause();
	}
	
	/**
	 * The layout is built and multi-pane mode enabled before super.onCreate. Views are added to
	 * the map layout in the order ad, divider, map, controls, banner, optional panel, and later
	 * children draw on top, so controls, banner and panel overlay the map. After super.onCreate,
	 * panes are popped, preferences restored, data loading started if needed, and AppBrain
	 * initialised last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        this.fadeInAnimation = new AlphaAnimation(0,1);
        this.fadeInAnimation.setDuration(300);
        this.fadeOutAnimation = new AlphaAnimation(1,0);
        this.fadeOutAnimation.setDuration(300);
                	    		
		setContentView(R.layout.main);
		
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.map);
                

        this.adView = new AdView(this, AdSize.b, getString(R.string.adMobPublisherId));
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adView.setVisibility(View.VISIBLE);             
        adView.setId(1);
        layout.addView(adView, adParams);
        adView.a(AdUtils.createAdRequest(this));     
                        
        View divider = new View(this);
        divider.setId(2);
        divider.setBackgroundResource(R.color.grey_divider);
        // One dp rounded to whole pixels; at density 1.5 this is (int)(1.5 + 0.5) = 2 px.
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
        		(int)(1 * getResources().getDisplayMetrics().density + 0.5f));
        dividerParams.addRule(RelativeLayout.ABOVE, adView.getId());

        layout.addView(divider, dividerParams);
        
        mapView = new ZutiMapView(this);
        RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (adView != null) {  
        	mapParams.addRule(RelativeLayout.ABOVE, divider.getId());
        }
        layout.addView(mapView, mapParams);
        
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout.LayoutParams controlsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mapControls = inflater.inflate(R.layout.map_controls, (ViewGroup)findViewById(R.id.map_info));
        mapControls.setVisibility(View.GONE);
        
	       if (adView != null) {
	            controlsLayoutParams.addRule(RelativeLayout.ABOVE, adView.getId());             
	       }

        layout.addView(mapControls, controlsLayoutParams);        
        
        
        inflater = getLayoutInflater();
        banner = inflater.inflate(R.layout.map_banner, null);
        banner.setVisibility(View.GONE);
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(banner, bannerLayoutParams);
                
        View mapInfo = inflater.inflate(R.layout.map_popup, null);
        // When map_popup has no detail container, the inflated view is dropped and multi-pane mode
        // is not enabled.
        if (mapInfo.findViewById(R.id.fragment_container_map_detail) != null) {
        	enableMultiPane();
        	RelativeLayout.LayoutParams mapInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	
        	
        	int padding = (int)getResources().getDimension(R.dimen.panel_padding);
        	mapInfoParams.setMargins(padding, padding, padding, padding);
 	       if (adView != null) {
 	    	   mapInfoParams.addRule(RelativeLayout.ABOVE, adView.getId());             
 	       }

        	layout.addView(mapInfo, mapInfoParams);
        	View closeButton = findViewById(R.id.close_button);
        	closeButton.setOnClickListener(new ButtonClickListener(this));
        }
        
        super.onCreate(savedInstanceState);
        // A detail pane restored from the saved state is closed, as onDestroy could not.
        popAllFragments();
        // When no registry exists yet, only the scale and centre take effect here; the registry
        // part is skipped and setGpsUpdates returns early.
        restoreState();

        // The stored TimeZone, or null when absent, is passed to DataLoadThread. The dialog cannot
        // be cancelled, so input is blocked until it is dismissed. Otherwise the existing registry
        // is given this activity as its context.
        if (MapRegistry.current == null) {
        	this.loadingDialog = new ProgressDialog(this);
        	this.loadingDialog.setMessage(getString(R.string.Loading));
        	this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
            SharedPreferences settings = getSharedPreferences("AppPrefs",Context.MODE_PRIVATE);
            String defaultTimeZoneID = null;
            
            if (settings != null) {
            	defaultTimeZoneID = settings.getString("TimeZone", null);
            }
                        
        	DataLoadThread thread = new DataLoadThread(this, defaultTimeZoneID);
			thread.start();	            
        } else {         
    		MapRegistry.current.setContext(this);
        }
        AppBrain.init(this);
		Log.d(logTag, "initAppBrain");


	}

    /**
     * Handles the map control buttons and passes any other view to super.onClick. Directions uses
     * request code 2, the same as the route screen, so its result goes through the same route
     * branch of onActivityResult.
     */
    @Override
	public void onClick(View v) {
        if (v.getId() == R.id.btn_map_zoom_in) {
        	mapView.zoomIn();
        } else if (v.getId() == R.id.btn_map_zoom_out) {
        	mapView.zoomOut();
        } else if (v.getId() == R.id.btn_map_next) {
        	mapView.showNextStop();
        } else if (v.getId() == R.id.btn_map_prev) {
        	mapView.showPreviousStop();
        } else if (v.getId() == R.id.btn_directions) {
        	popAllFragments();
        	startFragmentForResult(new Intent(this, RouteTextActivity.class), RouteTextFragment.class, 2);
        } else {        
			super.onClick(v);
        }
	}


	/**
	 * Pops the pane and opens the location screen with code 12 only when a stop was hit or an
	 * address is set; otherwise nothing happens.
	 */
	public final void openLocationScreen() {
		if (MapRegistry.current == null) return;
    	
    	Placemark location = MapRegistry.current.getHitStop();
    	Address address = MapRegistry.current.getAddress();
    	
    	if (location != null || address != null) {
    		popAllFragments();
    		startFragmentForResult(new Intent(this, LocationMainActivity.class), LocationInfoFragment.class, 12);    					    		
    	}
	}

	public final ZutiMapView getMapView() {
		return mapView;
	}
	
	/**
	 * All results are ignored while the registry is null. The checks are separate ifs, but each
	 * tests a different request code, so at most one branch runs per call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (MapRegistry.current == null) return;
		
		// Code 20 re-applies GPS silently; code 17, from the GPS screen, re-applies it with the
		// dialog and the timeout.
		if (requestCode == 20) {
			setGpsUpdates(false);
		}
		
    	// Runs for any result code: centres on the hit stop, or else on the address projected to
    	// tile coordinates, and shows the callout; if projection fails, the map stays where it is.
    	if (requestCode == 1) {
			if (MapRegistry.current != null) {
	         	Placemark location = MapRegistry.current.getHitStop();
	         	Address address = MapRegistry.current.getAddress();
	         	
	         	if (location != null) {
	         		mapView.centreOn(location.x, location.y);
	         		mapView.showCallout();	        				                      
	             } else {
	            	 if (address != null) {
	            		 Point p = new Point();
	                	 if (MapRegistry.current.projectToTile(address.getLatitude(), address.getLongitude(), p)) {
	                		 mapView.centreOn(p.x, p.y);
		            		 mapView.showCallout();	    
		            	 }
	            	 }
	             }
			 } 
	    }
		
    	if (requestCode == 17) {
			setGpsUpdates(true);
    	}


	 	if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
    		if (MapRegistry.current != null) {
		    	Placemark location = MapRegistry.current.getHitStop();
		    	if (location != null) {
		    		mapView.centreOn(location.x, location.y);
		    		mapView.showCallout();	        				    
		        }
	       }
	 	}
    	
	 	// Codes 13, 14, 0 and 6 with RESULT_OK each pass RESULT_OK on through finishWithResult,
	 	// naming a different fragment class.
	 	if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
    		finishWithResult(Activity.RESULT_OK, InfoMainFragment.class);
    	}
    	
	 	if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
    		finishWithResult(Activity.RESULT_OK, InfoLocation1ListFragment.class);
    	}
    	
    	if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
    		finishWithResult(Activity.RESULT_OK, LocationInfoFragment.class);
    	}
    	
    	if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
    		finishWithResult(Activity.RESULT_OK, RouteFragment.class);   		
    	}
    	
	 	// On RESULT_OK with a valid route, the segments are drawn. At step 1 or earlier,
	 	// showRoute(true) runs. From a later step the route view is ended and the map centred on
	 	// the current stop: returning at step 3 centres on getCurrentStop. An invalid route clears
	 	// what is shown and shows a toast. Result code 5 resets the map and reopens the route
	 	// screen with the same code.
	 	if (requestCode == 2) {
	 		if (resultCode == Activity.RESULT_OK) {
	 			// Check for route
	 			if (MapRegistry.current != null && MapRegistry.current.isRouteValid() == true) {
	 				MapRegistry.current.drawRouteSegments();
	 				mapView.hideCallout();
	 				
	 				if (MapRegistry.current.getCurrentStep() <= 1) {
	 					mapView.showRouteLayers();
	 					mapView.showRoute(true);
	 				} else {
	 					mapView.endRoute(false);
	 					mapView.showRouteLayers();
	 					
	 					Placemark locationStart = MapRegistry.current.getCurrentStop();
	 					if (locationStart != null) {		    					
	 						mapView.centreOn(locationStart.x, locationStart.y);
	 					}
	 				}
	 			} else {	 				
	 				if (MapRegistry.current != null) {
		        		if (mapView.isShowingRoute() == true) {
			        		mapView.hideRoute();
		        		}

		        		if (mapView.isRouteVisible() == true) {
		        			mapView.endRoute(false);
		        		}
	    				Toast.makeText(getBaseContext(), this.getString(R.string.Unable_to_find_route), Toast.LENGTH_LONG).show();		        			
	 				}
	 			}
	 		} else if (resultCode == 5) {
 				mapView.endRoute(false);
	        	mapView.hideCallout();
	        	mapView.hideRoute();
	        	mapView.hideStops();
	        	mapView.showEndpoints();

	        	startFragmentForResult(new Intent(this, RouteActivity.class), RouteFragment.class, 2);
	 		}
	 	}

	 	// Shown route layers, stops and endpoints are cleared first, and the map then centres on
	 	// the hit stop, if any.
	 	if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
    		if (MapRegistry.current != null) {
	        	if (mapView.isShowingRoute() == true) {
	        		mapView.hideRoute();
	        	}
	        	
	    		if (mapView.isRouteVisible() == true) {
	    			mapView.endRoute(false);
	    		}
	    		mapView.hideStops();
	    		mapView.hideEndpoints();
	    		
	    		// A pending route request rebuilds the saved route's layers. Otherwise only the
	    		// endpoints are shown.
	    		if (MapRegistry.current.isReverse() == true) {
			        if (MapRegistry.current.isRouteValid() == true) {
			        	MapRegistry.current.drawRouteOverlay();
			        	mapView.showStopLayers();
			        } else {			    			
			        	Toast.makeText(getBaseContext(), this.getString(R.string.Unable_to_find_route), Toast.LENGTH_LONG).show();		        			
			        }	        	
				} else {
	    			mapView.showEndpoints();	        		
	        	}
	    		
		    	Placemark location = MapRegistry.current.getHitStop();
		    	if (location != null) {
		    		mapView.centreOn(location.x, location.y);
		    	}
	    	}
		}
	}
}
