/*
 * Caches one row's label and icon views; it is stored as the row view's tag.
 */
package com.nornero.zuti;

import android.widget.ImageView;
import android.widget.TextView;

final class ActionViewHolder {
	TextView 	label;
	ImageView 	leftIcon;
	ImageView 	rightIcon;
}
