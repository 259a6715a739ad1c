package com.nornero.zuti;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * UI view holder for route options
 * 
 *
 */
final class RouteOptionViewHolder {
	
    /**
     * Row child views found once and kept in the row's tag, so reused rows skip findViewById.
     */
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
    
}
