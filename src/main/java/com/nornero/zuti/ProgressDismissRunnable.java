/*
 * Posted when loading ends. If a route planner is registered, it dismisses the loading dialog and
 * restores saved state; otherwise it does nothing.
 */
package com.nornero.zuti;

final class ProgressDismissRunnable implements Runnable {
	
    final Zuti zutiActivity;
    
    ProgressDismissRunnable(Zuti zutiActivity){
    	this.zutiActivity = zutiActivity;
    }
    
    public void run() {
        if (MapRegistry.current != null) {
            zutiActivity.loadingDialog.dismiss();
            zutiActivity.restoreState();
        }
    }
}
