/*
 * Dialog button handler that finishes the activity whichever button index is passed; the dialog
 * itself is not touched.
 */
package com.nornero.zuti;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
	
    final Zuti zutiActivity;
    
    FinishClickListener(Zuti zutiActivity){
    	this.zutiActivity = zutiActivity;
    }
    
    public void onClick(DialogInterface dialog, int id) {
        zutiActivity.finish();
    }
}
