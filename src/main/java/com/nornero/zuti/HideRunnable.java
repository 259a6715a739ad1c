/*
 * Posted task that asks the activity to hide its map controls.
 */
package com.nornero.zuti;

final class HideRunnable implements Runnable {
	
    final Zuti zutiActivity;
    
    HideRunnable(Zuti zutiActivity){
    	this.zutiActivity = zutiActivity;
    }
    
    public void run() {
        zutiActivity.hideMapControls();
    }
}
