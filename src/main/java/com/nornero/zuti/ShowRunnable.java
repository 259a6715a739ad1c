/*
 * Posted task that asks the activity to hide its banner.
 */
package com.nornero.zuti;

final class ShowRunnable implements Runnable {
	
    final Zuti zutiActivity;
    
    ShowRunnable(Zuti zutiActivity){
    	this.zutiActivity = zutiActivity;
    }
    
    public void run() {
        zutiActivity.hideBanner();
    }
}
