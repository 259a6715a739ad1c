/*
 * Joins several child adapters into one list and places a header row before each section's rows.
 * Sections map their titles to child adapters in insertion order, and headerAdapter holds the
 * Section objects in that same order, so the two are matched by index when a header is drawn. Each
 * position method walks the sections in order, subtracting each section's size (one header plus
 * its rows) until the position falls inside one. It then delegates to that section's adapter with
 * the header removed from the offset.
 */
package com.nornero.zuti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornero.zuti.nycLite.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SectionedAdapter extends BaseAdapter {

	/**
	 * Keyed by title in insertion order; a repeated title replaces the earlier adapter but keeps
	 * its original place.
	 */
	public final Map sections = new LinkedHashMap();

	public final ArrayAdapter headerAdapter;

	private Context context;

	public SectionedAdapter(Context context) {

		super();
		this.context = context;
		headerAdapter = new ArrayAdapter(context, R.layout.list_separator);
	}

	/**
	 * Headers and child rows appear in the order sections are added.
	 */
	public final void addSection(Section section, Adapter adapter) {

		headerAdapter.add(section);
		sections.put(section.getTitle(), adapter);
	}

	@Override
	public final int getCount() {

		int total = 0;

		// Each section contributes one header row plus its own rows
		for (Iterator i = sections.values().iterator(); i.hasNext();) {
			total += 1 + ((Adapter) i.next()).getCount();
		}

		return total;
	}

	@Override
	public final Object getItem(int position) {

		for (Iterator i = sections.keySet().iterator(); i.hasNext();) {

			final Object currentObj = i.next();
			final Adapter sectionAdapter = ((Adapter) sections
					.get(currentObj));

			final int size = 1 + sectionAdapter.getCount();

			// Example: section A with 2 rows and section B with 3; position 4 is past A's size 3,
			// drops to 1 and returns B's item 0.
			if (position == 0) {
				return currentObj;
			}

			if (position < size) {
				return sectionAdapter.getItem(position - 1);
			}

			position -= size;
		}

		return null;
	}

	@Override
	public final long getItemId(int position) {

		int total = 0;

		for (Iterator i = sections.keySet().iterator(); i.hasNext();) {

			final Object currentObj = i.next();
			final Adapter sectionAdapter = ((Adapter) sections
					.get(currentObj));

			final int size = 1 + sectionAdapter.getCount();

			if (position == 0) {
				// total counts the sections already passed, giving this header's index in
				// headerAdapter.
				return headerAdapter.getItemId(total);
			}

			if (position < size) {
				return sectionAdapter.getItemId(position - 1);
			}

			position -= size;
			total++;
		}

		return -1;
	}

	@Override
	public final int getItemViewType(int position) {

		// Type 0 is reserved for section headers
		int type = 1;

		for (final Iterator i = sections.keySet().iterator(); i.hasNext();) {

			final Object currentObj = i.next();
			final Adapter sectionAdapter = ((Adapter) sections
					.get(currentObj));

			final int size = 1 + sectionAdapter.getCount();

			if (position == 0) {
				return 0;
			}

			if (position < size) {
				// Child types are shifted past the header type and earlier sections' types, e.g.
				// if the first section has 2 view types, the second section's type 0 becomes 3.
				return type + sectionAdapter.getItemViewType(position - 1);
			}

			position -= size;

			type += sectionAdapter.getViewTypeCount();
		}

		return -1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		int sectionIndex = 0;

		for (final Iterator i = sections.keySet().iterator(); i.hasNext();) {

			final Object currentObj = i.next();
			final Adapter sectionAdapter = ((Adapter) sections
					.get(currentObj));

			final int size = 1 + sectionAdapter.getCount();

			// A new header view is inflated on every call; convertView is not reused for headers.
			if (position == 0) {

				final LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View header = inflater.inflate(R.layout.list_separator,
						null);

				final TextView title = (TextView) header.findViewById(R.id.title);
				title.setText(((Section) headerAdapter.getItem(sectionIndex)).getTitle());
				int visibility = ((Section) headerAdapter.getItem(sectionIndex)).getVisibility();
				header.setVisibility(visibility);
				// Height is zeroed as well as the view being hidden, so a GONE header takes no
				// space in the list.
				if (visibility == View.GONE) {
					title.setHeight(0);
				}
				return header;
			}

			if (position < size) {
				// Child adapters see positions relative to their own section, with the header
				// excluded.
				return sectionAdapter.getView(position - 1, convertView, parent);
			}

			position -= size;
			sectionIndex++;
		}

		return null;
	}

	@Override
	public final int getViewTypeCount() {

		// Starts at 1 for the shared header type, matching the offsets used in getItemViewType.
		int total = 1;

		for (final Iterator i = sections.values().iterator(); i.hasNext();) {
			total += ((Adapter) i.next()).getViewTypeCount();
		}

		return total;
	}

	@Override
	public final boolean isEnabled(int position) {

		// Headers, type 0, cannot be selected; a position past the end yields -1 and counts as
		// enabled.
		return (getItemViewType(position) != 0);
	}

}
