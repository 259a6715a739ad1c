/*
 * Dialog button handler that cancels the dialog it belongs to; the stored activity is not read by
 * the click.
 */
package com.nornero.zuti;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
    final Zuti zutiActivity;
    
    CancelClickListener(Zuti zutiActivity){
    	this.zutiActivity = zutiActivity;
    }
    
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
