/*
 * Asks the activity to pop all its fragments when the view is clicked.
 */
package com.nornero.zuti;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

    final Zuti zutiActivity;
    
    ButtonClickListener(Zuti zutiActivity){
    	this.zutiActivity = zutiActivity;
    }
    
    public void onClick(View view) {
    	zutiActivity.popAllFragments();
    }
    
}
