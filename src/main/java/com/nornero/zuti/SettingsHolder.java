package com.nornero.zuti;

import android.widget.ImageView;
import android.widget.TextView;

final class SettingsHolder {

	/**
	 * Shows the setting's name.
	 */
	TextView title;

	/**
	 * Shows the setting's current value.
	 */
	TextView subtitle;

	ImageView icon;

}
