/*
 * Combines several adapters into one list, with a header row before each section in the order
 * sections were added. A position is resolved by walking the sections and subtracting each
 * section's size, its count plus one for the header, until the position falls inside one. Header
 * views come from an ArrayAdapter of the section titles. Headers are view type 0, and each section
 * gets its own type range after that.
 */
package com.nornero.zuti;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.nornero.zuti.nycLite.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SectionedAdapter extends BaseAdapter {

    /**
     * LinkedHashMap keeps insertion order, which every position walk below relies on.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headerAdapter;

    public SectionedAdapter(Context context) {
        headerAdapter = new ArrayAdapter<String>(context, R.layout.list_header);    }

    public void addSection(String section, Adapter adapter) {
        headerAdapter.add(section);
        sections.put(section, adapter);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections.values())
            total += adapter.getCount() + 1;

        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            // Sections of 2 and 3 rows have sizes 3 and 4. Position 4 passes the first section (4
            // - 3 = 1) and returns item 0 of the second.
            int size = adapter.getCount() + 1;

            if (position == 0)
                return section;

            if (position < size)
                return adapter.getItem(position - 1);

            position -= size;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();

        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Types start at 1 because 0 is the header type. Each section's types are offset by the
        // type counts of the sections before it.
        int type = 1;

        for (Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return 0;

            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            position -= size;
            type += adapter.getViewTypeCount();
        }

        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows, type 0, are not clickable.
        return getItemViewType(position) != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // i counts sections, which is also the position of the matching title in headerAdapter.
        int i = 0;

        for (Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return headerAdapter.getView(i, convertView, parent);

            if (position < size)
                return adapter.getView(position - 1, convertView, parent);

            position -= size;
            i++;
        }

        return null;
    }
}
