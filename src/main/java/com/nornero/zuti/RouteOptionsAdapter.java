/*
 * Builds the route options rows from the planner in MapRegistry.current: route mode, transfer
 * time, enabled services and time zone. Row positions match RouteOption indexes, and that position
 * decides which planner value is read. A recycled row keeps its holder in its tag. Every row shows
 * one forward arrow, decoded once in the constructor.
 */
package com.nornero.zuti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornero.zuti.nycLite.R;

/**
 * Array adaptor for route options
 * 
 *
 */
public final class RouteOptionsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private Bitmap arrowIcon;
    
    public RouteOptionsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        
        this.arrowIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.forward);
    }
    
    @Override
    public int getCount() {
    	// The time zone row, index 3, is listed only when the planner counts more than one
    	// journey; MapRegistry.current must already be set here.
    	return MapRegistry.current.countJourneys() > 1 ? 4 : 3;
    }

    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return RouteOption.labelIdFor(position); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        RouteOptionViewHolder holder;
        
        // Only a fresh view is inflated and searched for its children; a recycled view brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_text_text_icon, null);
            
            holder = new RouteOptionViewHolder();
            
            holder.titleView = (TextView) convertView.findViewById(R.id.text1);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.text2);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_right);
        
            convertView.setTag(holder);
            
        } else
            holder = (RouteOptionViewHolder) convertView.getTag();
        
        if (position == RouteOption.OPTION.getIndex()) {
        	holder.titleView.setText(context.getString(R.string.Route_option));
        	// Mode 0 shows the quickest route; any other mode shows fewest changes.
        	if (MapRegistry.current.getRouteMode() == 0)
        		holder.subtitleView.setText(context.getString(R.string.Quickest_route));
        	else
        		holder.subtitleView.setText(context.getString(R.string.Fewest_changes));
            holder.iconView.setImageBitmap(arrowIcon);
            
        } else if (position == RouteOption.TRANSFER.getIndex()) {
        	holder.titleView.setText(context.getString(R.string.Transfer_time));
        	int walkPenalty = MapRegistry.current.getWalkPenalty();
        	// Penalties map at ten units per minute, so 150 shows fifteen minutes. A value other
        	// than 50, 100 and so on up to 300 sets no subtitle, and the view keeps whatever text
        	// it already had.
        	if (walkPenalty == 50) {
        		holder.subtitleView.setText(context.getString(R.string.five_mins));
        	} else if (walkPenalty == 100) {
        		holder.subtitleView.setText(context.getString(R.string.ten_mins));
        	} else if (walkPenalty == 150) {
        		holder.subtitleView.setText(context.getString(R.string.fifteen_mins));
        	} else if (walkPenalty == 200) {
        		holder.subtitleView.setText(context.getString(R.string.twenty_mins));
        	} else if (walkPenalty == 250) {
        		holder.subtitleView.setText(context.getString(R.string.twenty_five_mins));
        	} else if (walkPenalty == 300) {
        		holder.subtitleView.setText(context.getString(R.string.thirty_mins));
        	}
            holder.iconView.setImageBitmap(arrowIcon);
            
        } else if (position == RouteOption.SERVICES.getIndex()) {
        	holder.titleView.setText(context.getString(R.string.Services));
            // Shows enabled over total: 12 services with 2 disabled gives 10/12.
            holder.subtitleView.setText(MapRegistry.current.countServices() - MapRegistry.current.countDisabledServices()
            		+ "/" + MapRegistry.current.countServices());
            holder.iconView.setImageBitmap(arrowIcon);
            
        } else if (position == RouteOption.TIME_ZONE.getIndex()) {
        	holder.titleView.setText(context.getString(R.string.Time_zone));
        	// With no active journey the subtitle is set to empty text.
        	String timeZoneName = "";
        	Notice activeJourney = MapRegistry.current.getActiveJourney();
        	if (activeJourney != null) {
        		timeZoneName = activeJourney.name;
        	}
        	holder.subtitleView.setText(timeZoneName);
            holder.iconView.setImageBitmap(arrowIcon);
            
        }
        
        return convertView;
    }
}
