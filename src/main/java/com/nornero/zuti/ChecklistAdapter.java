package com.nornero.zuti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.nornero.zuti.nycLite.R;

/**
 * Lists the registry's services as checkable rows, each with a disc icon in the service's colour.
 */
public final class ChecklistAdapter extends BaseAdapter {

    private Context context;

    public ChecklistAdapter(Context context) {
        // cache the layout inflater
        inflater = LayoutInflater.from(context);
        // remember the context
        this.context = context;
    }
    
    private LayoutInflater inflater;

	/**
	 * Walks the whole service chain on every call, and with no registry the list is empty.
	 */
	public final int getCount() {
        // count the number of services
        int count = 0;
        RoutePlanner registry = MapRegistry.current;
        if (registry != null) {
            Service service = registry.getServices();
            while (service != null) {
                service = service.next;
                count += 1;
            }
        }
        return count;
	}

	/**
	 * Returns the position itself, boxed as an Integer.
	 */
	public final Object getItem(int position) {
        // the position stands for the item
        return position;
	}

	public final long getItemId(int position) {
        // use the object index as the id
        return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
        // check whether there is a cached layout
        ViewHolder holder;
        // Rows are inflated only when none can be recycled, and the holder is kept as the row's
        // tag.
        if (convertView == null) {
            // create a new layout
            convertView = inflater.inflate(R.layout.list_item_icon_checked_text, null);
            // use the view holder pattern for efficiency
            holder = new ViewHolder();
            // cache the child views
            holder.text = (CheckedTextView)convertView.findViewById(R.id.text);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon_left);
            // remember the holder (it can be retrieved from a layout using getTag)
            convertView.setTag(holder);
        } else {
            // get the holder containing cached object references
            holder = (ViewHolder)convertView.getTag();
        }

        // check the map registry
        RoutePlanner registry = MapRegistry.current;
        if (registry != null) {
            Service service = registry.getServices();
            int index = 0;
            // Walks the chain to the requested position. When none matches, a recycled row keeps
            // its previous text and icon.
            while (service != null) {
                if (index == position) {
                    // get the service for the position
                    holder.text.setText(service.name);
                    // State 0 is shown as checked, and any other state as unchecked.
                    if (service.hidden == 0) {
        	    		holder.text.setChecked(true);
                    } else {
        	    		holder.text.setChecked(false);
                    }

                    // update the icon image
                	Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_4444);
                	Canvas c = new Canvas(b);
                	Paint p = new Paint();
                	p.setStrokeCap(Paint.Cap.ROUND);
                	p.setAntiAlias(true);
                	p.setARGB(255,255,255,255);
                	RectF oval = new RectF(0, 0, 30, 30);
                	c.drawOval(oval, p);
                	p.setARGB(255, service.red, service.green, service.blue);
                	oval = new RectF(2, 2, 28, 28);
                	c.drawOval(oval, p);
                	holder.icon.setImageBitmap(b);

                    break;
                }
                index += 1;
                service = service.next;
            }
        }
        // return the layout
        return convertView;
	}
}
