/*
 * Lists the current route as an overview row followed by numbered steps, each with HTML text from
 * the planner's result lines. Counting rows recomputes and redraws the route first when the
 * planner reports it invalid, so getCount is where a stale route gets rebuilt before rows are
 * shown.
 */
package com.nornero.zuti;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornero.zuti.nycLite.R;

/**
 * Array adaptor for direction steps
 * 
 *
 */
public final class StepsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    
    public StepsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }
    
    @Override
    public int getCount() {
    	// With no registered planner the list is empty.
    	if (MapRegistry.current == null)
    		return 0;
    	if (!MapRegistry.current.isRouteValid()) {
			MapRegistry.current.computeRoute();
			MapRegistry.current.drawRouteSegments();
    	}
    	return MapRegistry.current.countLegs();
    }

    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        StepViewHolder holder;
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_text_text, null);
            
            holder = new StepViewHolder();
            
            holder.titleView = (TextView) convertView.findViewById(R.id.text1);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.text2);
        
            convertView.setTag(holder);
            
        } else
            holder = (StepViewHolder) convertView.getTag();
        
    	if (MapRegistry.current != null) {
    		// Leg 0 is the overview, so steps number from 1: with 4 legs, position 2 shows Step
    		// 2/3.
    		int totalSteps = MapRegistry.current.countLegs() - 1;
    		String stepLabel = (position == 0) ? "<b>Overview</b>" : "<b>Step " + position + "/" + totalSteps + "</b>";
    		holder.titleView.setTextSize(18);
    		holder.titleView.setText(Html.fromHtml(stepLabel));
    		
    		holder.subtitleView.setTextSize(16);
    		holder.subtitleView.setGravity(Gravity.LEFT);
            holder.subtitleView.setText(Html.fromHtml(MapRegistry.current.getResultLine(position + 1)));
    	}
      
        return convertView;
    }
}
