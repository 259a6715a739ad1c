/*
 * Supplies the two fixed rows of the start and end list. Each row shows the planner's chosen stop
 * name, or a tap-to-select prompt, with a start or end icon on the left and a forward arrow on the
 * right. The three icons are decoded once in the constructor and shared by both rows. Recycled row
 * views keep their holder in the view tag.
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
 * Array adaptor for start and end points
 * 
 *
 */
public final class RoutePointAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Bitmap startIcon;
    private Bitmap endIcon;
    private Bitmap forwardIcon;
    
    public RoutePointAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.startIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.start);       
        this.endIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.end);       
        this.forwardIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.forward);       
    }
    
    @Override
    public int getCount() {
        // Fixed at two rows, matching the START and END indexes of RoutePoint.
        return 2;
    }

    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return RoutePoint.labelIdFor(position); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        RoutePointViewHolder holder;
        
        // Inflation and child lookup happen once per view; a recycled view reuses the holder
        // stored by setTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_icon_text_icon, null);
            
            holder = new RoutePointViewHolder();
            
            holder.titleView = (TextView) convertView.findViewById(R.id.text);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.icon_left);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.icon_right);
        
            convertView.setTag(holder);
            
        } else
            holder = (RoutePointViewHolder) convertView.getTag();
        
        if (position == RoutePoint.START.getIndex()) {
        	// Reads MapRegistry.current directly, so a planner must be registered before the list
        	// draws. With no stop chosen, the row shows the prompt string resource instead of a
        	// name.
        	Placemark placemark = MapRegistry.current.getStartStop();
        	if (placemark != null)
        		holder.titleView.setText(placemark.name);
        	else 
        		holder.titleView.setText(R.string.tap_to_select);
            holder.leftIcon.setImageBitmap(startIcon);
            holder.rightIcon.setImageBitmap(forwardIcon);
            
        } else if (position == RoutePoint.END.getIndex()) {
        	// The end row follows the same rule with the end stop and the end icon.
        	Placemark placemark = MapRegistry.current.getEndStop();
        	if (placemark != null)
        		holder.titleView.setText(placemark.name);
        	else 
        		holder.titleView.setText(R.string.tap_to_select);
            holder.leftIcon.setImageBitmap(endIcon);
            holder.rightIcon.setImageBitmap(forwardIcon);
            
        }
        
        return convertView;
    }
}
