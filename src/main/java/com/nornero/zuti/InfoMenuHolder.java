package com.nornero.zuti;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a menu row's title and both icon views through the tag.
 */
final class InfoMenuHolder {

	TextView title;

	ImageView leftIcon;

	ImageView rightIcon;

}
