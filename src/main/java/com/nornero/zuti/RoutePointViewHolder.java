package com.nornero.zuti;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * UI view holder for start and end points
 * 
 *
 */
final class RoutePointViewHolder {
	
	/**
	 * Row child views found once and kept in the row's tag, so reused rows skip findViewById.
	 */
	ImageView leftIcon;
    TextView titleView;
    ImageView rightIcon;
    
}
