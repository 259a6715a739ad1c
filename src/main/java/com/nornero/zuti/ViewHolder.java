/*
 * Caches one list row's checked text view and icon view between adapter calls.
 */
package com.nornero.zuti;

import android.widget.CheckedTextView;
import android.widget.ImageView;

final class ViewHolder {

	CheckedTextView text;
	ImageView icon;
}
