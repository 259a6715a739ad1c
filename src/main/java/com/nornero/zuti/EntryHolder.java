/*
 * Keeps one row's title and icon views so rows skip repeated lookups.
 */
package com.nornero.zuti;

import android.widget.ImageView;
import android.widget.TextView;

final class EntryHolder {

	TextView title;

	ImageView icon;

}
