/*
 * Shows two settings rows, GPS and tracking mode, each with its current value as a subtitle and a
 * forward icon. The values are read from MapRegistry.current inside getView rather than cached, so
 * redrawing the list picks up the latest state. Drawing these rows therefore relies on a current
 * map being set. Rows are recycled through a SettingsHolder tag.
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

public final class SettingsAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Bitmap icon;

	/**
	 * Kept so getView can resolve titles and subtitle labels on each call.
	 */
	private Context context;

	public SettingsAdapter(Context context) {

		inflater = LayoutInflater.from(context);
		this.context = context;
		icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.forward);
	}

	@Override
	public final int getCount() {

		// Must match the two position branches in getView.
		return 2;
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

		SettingsHolder holder;
		// Recycled rows reuse their tagged holder, so the three view lookups run only once per
		// inflated row.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item_text_text_icon,
					null);
			holder = new SettingsHolder();
			holder.title = (TextView) convertView.findViewById(R.id.text1);
			holder.subtitle = (TextView) convertView.findViewById(R.id.text2);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_right);
			convertView.setTag(holder);
		}
		else {
			holder = (SettingsHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.title.setText(context.getString(R.string.GPS));

			// Both branches set the subtitle, so a recycled row never shows the other setting's
			// value.
			if (MapRegistry.current.isGpsOn()) {
				holder.subtitle.setText(context.getString(R.string.On));
			}
			else {
				holder.subtitle.setText(context.getString(R.string.Off));
			}

			holder.icon.setImageBitmap(icon);
		}
		else if (position == 1) {
			holder.title.setText(context.getString(R.string.Mode));

			// For a mode other than MARKER or TRACKING the subtitle is not set and keeps whatever
			// text the row last held.
			if (MapRegistry.current.getMode() == TrackingMode.MARKER) {
				holder.subtitle.setText(context.getString(R.string.Marker));
			}
			else if (MapRegistry.current.getMode() == TrackingMode.TRACKING) {
				holder.subtitle.setText(context.getString(R.string.Track));
			}

			holder.icon.setImageBitmap(icon);
		}

		return convertView;
	}

}
