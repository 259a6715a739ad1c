/*
 * Dialog button handler that ignores the click; the held activity is never read.
 */
package com.nornero.zuti;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	
    final Zuti zutiActivity;
    
    NoOpDialogListener(Zuti zutiActivity){
    	this.zutiActivity = zutiActivity;
    }
    
    public void onClick(DialogInterface dialog, int id) {}
}
