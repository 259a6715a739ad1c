/*
 * Timeout task: unless the activity's gpsTimedOut flag is already set, it shows a long toast
 * saying no GPS fix came, then asks the activity to clear the timeout.
 */
package com.nornero.zuti;

import android.widget.Toast;

import com.nornero.zuti.nycLite.R;

final class GpsFixTimeoutRunnable implements Runnable {
	
    final Zuti zutiActivity;
    
    GpsFixTimeoutRunnable(Zuti zutiActivity){
    	this.zutiActivity = zutiActivity;
    }
    
    public void run() {
        if (zutiActivity.gpsTimedOut)
            return;
        
        Toast toast = Toast.makeText(zutiActivity.getBaseContext(), zutiActivity.getString(R.string.No_GPS_Fix),
                Toast.LENGTH_LONG);
        toast.show();
        
        zutiActivity.clearGpsTimeout();
    }
	
}
