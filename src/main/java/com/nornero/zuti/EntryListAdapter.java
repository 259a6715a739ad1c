/*
 * Lists the names from the current map's linked chain of regions, one text row with a forward icon
 * each. The constructor copies the names once, so getView only reads that list, and later changes
 * to MapRegistry.current show up only in a newly built adapter.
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

import java.util.ArrayList;
import java.util.List;

public final class EntryListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Bitmap icon;

	private List items = null;

	public EntryListAdapter(Context context) {

		super();
		inflater = LayoutInflater.from(context);

		// Decoded once and shared by every row rather than per getView call.
		icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.forward);

		items = new ArrayList();

		TappableRegion current;
		// With no current map the list stays empty and getCount returns 0.
		if (MapRegistry.current != null) {
			current = MapRegistry.current.getLines();

			// Walk the linked list, leaving out regions with index 1
			while (current != null) {

				if (current.index == 1) {
					current = current.next;
					continue;
				}

				// Stored as Strings so getView can cast each item to CharSequence.
				items.add(String.valueOf(current.name));

				current = current.next;
			}
		}
	}

	@Override
	public final int getCount() {

		return items.size();
	}

	@Override
	public final Object getItem(int position) {

		return position;
	}

	@Override
	public final long getItemId(int position) {

		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		EntryHolder holder;
		// Recycled rows already carry an EntryHolder as their tag; only fresh rows are inflated
		// and searched.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item_text_icon, null);
			holder = new EntryHolder();
			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_right);
			convertView.setTag(holder);
		}
		else {
			holder = (EntryHolder) convertView.getTag();
		}

		holder.title.setText((CharSequence) items.get(position));

		holder.icon.setImageBitmap(icon);

		return convertView;
	}

}
