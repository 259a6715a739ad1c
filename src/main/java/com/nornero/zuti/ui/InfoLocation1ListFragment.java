package com.nornero.zuti.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nornero.zuti.EntryListAdapter;
import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.nycLite.R;

/**
 * First level of location browsing. It lists regions and opens the place list for the picked one.
 */
public class InfoLocation1ListFragment extends ListFragment implements
		AdapterView.OnItemClickListener {

    public static InfoLocation1ListFragment newInstance() {
		return new InfoLocation1ListFragment();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		if (container == null) {
			v = null;
		} else {
			v = inflater.inflate(R.layout.list, container, false);
			setListAdapter(new EntryListAdapter(getActivity()));
		}

		return v;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseFragmentActivity) getActivity()).setParentTitle(getResources()
				.getText(R.string.Info));
		((BaseFragmentActivity) getActivity()).setTitle(getResources()
				.getText(R.string.Map_Locations));
		getListView().setOnItemClickListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Close this screen if there is no current map
        if (MapRegistry.current == null) {
            ((BaseFragmentActivity) getActivity())
                    .finishWithResult(android.app.Activity.RESULT_OK, null);

            Log.d("InfoLocation1ListFragment", "force finishing");
        }
	}

	public void onItemClick(AdapterView parent, View v, int position,
			long id) {
		if (MapRegistry.current != null) {
			// The region is chosen by the row's displayed text. Each adapter row needs a TextView
			// with id text that holds the name selectLine expects.
			TextView textView = (TextView) v.findViewById(R.id.text);
			String itemName = textView.getText().toString();
			// The region must be selected before the child screen starts, because
			// InfoLocation2ListFragment reads it back through getSelectedLine.
			MapRegistry.current.selectLine(itemName);
			Intent intent = new Intent(getActivity(), InfoLocation2ListActivity.class);
			((BaseFragmentActivity) getActivity()).startFragmentForResult(intent,
					InfoLocation2ListFragment.class,
					14);
		}
	}
}
