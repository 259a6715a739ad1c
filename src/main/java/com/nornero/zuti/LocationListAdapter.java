/*
 * Lists the title of every entry in the current map's keyword chain, one text row with a forward
 * icon each. The constructor copies the titles into a list once. getView reads from that copy
 * while recycling rows through a LocationHolder tag.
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

public final class LocationListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Bitmap icon;

	private List items = null;

	public LocationListAdapter(Context context) {

		super();
		inflater = LayoutInflater.from(context);

		icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.forward);

		items = new ArrayList();

		Caption current;
		// Without a current map no rows are added and the list shows nothing.
		if (MapRegistry.current != null) {
			current = MapRegistry.current.getKeywords();

			// Unlike EntryListAdapter, no entry is skipped; the walk stops at a null next.
			while (current != null) {

				items.add(String.valueOf(current.title));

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

		LocationHolder holder;
		// Only newly inflated rows pay for the findViewById lookups; recycled rows read the cached
		// holder.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item_text_icon, null);
			holder = new LocationHolder();
			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_right);
			convertView.setTag(holder);
		}
		else {
			holder = (LocationHolder) convertView.getTag();
		}

		holder.title.setText((CharSequence) items.get(position));

		holder.icon.setImageBitmap(icon);

		return convertView;
	}

}
