/*
 * Runs after a failed load. It dismisses the activity's loading dialog, then shows an alert titled
 * from the Error string resource, with the activity's loadErrorMessage as its text.
 */
package com.nornero.zuti;

import android.app.AlertDialog;

import com.nornero.zuti.nycLite.R;

final class ErrorDialogRunnable implements Runnable {
	
    final Zuti zutiActivity;
    
    ErrorDialogRunnable(Zuti zutiActivity){
    	this.zutiActivity = zutiActivity;
    }
    
    public void run() {
        zutiActivity.loadingDialog.dismiss();
        
        // The message is loadErrorMessage, set by DataLoadThread before it posts this task.
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(zutiActivity);
        errorDialog.setTitle(zutiActivity.getResources().getText(R.string.Error));
        errorDialog.setMessage(zutiActivity.loadErrorMessage);
        errorDialog.show();
    }
}
