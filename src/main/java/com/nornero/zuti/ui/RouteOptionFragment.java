package com.nornero.zuti.ui;

import android.os.Bundle;
import android.support.v4.app.s;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.nycLite.R;

import java.util.ArrayList;
import java.util.List;

public class RouteOptionFragment extends s implements
        AdapterView.OnItemClickListener {

    ArrayAdapter<String> adapter = null;

    List<String> items = null;

    public static RouteOptionFragment newInstance() {
        RouteOptionFragment fragment = new RouteOptionFragment();
        return fragment;
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.list, container, false);

        // set up list adapter
        items = new ArrayList<String>();
        // Order matters because the clicked position is stored as the route option: 0 is quickest,
        // 1 is fewest changes.
        items.add(b(R.string.Quickest_route));
        items.add(b(R.string.Fewest_changes));

        adapter = new ArrayAdapter<String>(c(),
                R.layout.list_item_checked_text, items);
        a(adapter);

        return v;
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        ((BaseFragmentActivity) c()).setTitle(d().getText(
                R.string.Route_option));

        // set up list
        E().setOnItemClickListener(this);
        E().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        E().setItemsCanFocus(false);
    }

    @Override
    public final void n() {
        super.n();
        if (MapRegistry.current == null) {
            ((BaseFragmentActivity) c()).finishWithResult(-1, null);
            Log
                    .d("RouteOptionListFragment", "force finishing");
        } else {
            // Choices are cleared first so exactly one row ends up checked.
            E().clearChoices();
            // Any option value other than 0 checks row 1.
            if (MapRegistry.current.getRouteOption() == 0) {
                E().setItemChecked(0, true);
            } else {
                E().setItemChecked(1, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (MapRegistry.current != null) {
            // The position is stored unchanged, so with two rows only 0 or 1 is written.
            MapRegistry.current.setRouteOption(position);
        }
    }
}
