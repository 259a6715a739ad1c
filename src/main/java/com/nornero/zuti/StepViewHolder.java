package com.nornero.zuti;

import android.widget.TextView;

/**
 * UI view holder for steps
 * 
 *
 */
final class StepViewHolder {
	
    /**
     * Row child views found once and kept in the row's tag, so reused rows skip findViewById.
     */
    TextView titleView;
    TextView subtitleView;
    
}
