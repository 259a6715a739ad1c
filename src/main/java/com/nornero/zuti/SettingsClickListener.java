/*
 * Dialog button handler that sends the user to the system location settings through the owning
 * Zuti activity, so the answer returns to that activity's onActivityResult.
 */
package com.nornero.zuti;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system location settings; the result (20) re-applies GPS.
 */
final class SettingsClickListener implements DialogInterface.OnClickListener {

    final Zuti zutiActivity;

    SettingsClickListener(Zuti zutiActivity){
    	this.zutiActivity = zutiActivity;
    }

    public void onClick(DialogInterface dialog, int id) {
    	zutiActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 20);
    }
}
