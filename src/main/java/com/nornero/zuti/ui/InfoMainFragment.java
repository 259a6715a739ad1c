/*
 * Top-level Info menu: a list filled by InfoMenuAdapter whose taps are routed by position.
 * Positions 0 and 1 open the map-information and location lists through the host's
 * startFragmentForResult, with request codes 15 and 13. Position 2 opens a store search in an
 * external activity, and position 3 shows an About dialog with the version name. onResume closes
 * the host when no map is loaded.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.nycLite.R;

public class InfoMainFragment extends Fragment implements OnItemClickListener{
	
	public static InfoMainFragment newInstance() {
		InfoMainFragment fragment = new InfoMainFragment();
        return fragment;
    }
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
            return null;
        }
		View viewmi = inflater.inflate(R.layout.main_info, container, false);
		return viewmi;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		((BaseFragmentActivity)getActivity()).setTitle(getResources().getText(R.string.Info));
		ListView list = (ListView)getView().findViewById(R.id.lstInfoMain);
		list.setAdapter(new com.nornero.zuti.InfoMenuAdapter(getActivity()));
		list.setOnItemClickListener(this);
	}
	@Override
	public final void onResume() {
		super.onResume();
		if (null==MapRegistry.current) {
			((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, null);
			Log.d("InfoMapInfoFragment", "force finishing");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
		// Only taps from the menu list are handled.
		if (list.getId() == R.id.lstInfoMain) {
			// These positions must follow the row order of InfoMenuAdapter.
			if (0==pos) {
				Intent intent = new Intent(getActivity(), InfoMapInfoListActivity.class);
				((BaseFragmentActivity)getActivity()).startFragmentForResult(intent, InfoMapInfoListFragment.class, 15);
			}
			else if (1==pos) {
				Intent intent = new Intent(getActivity(), InfoLocation1ListActivity.class);
				((BaseFragmentActivity)getActivity()).startFragmentForResult(intent, InfoLocation1ListFragment.class, 13);
			}
			else if (2==pos) {
				Intent market = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://market.android.com/search?q=pub:\"Sample Software Co\""));
				// If no activity can handle this view intent, startActivity throws
				// ActivityNotFoundException.
				startActivity(market);
			}
			else if (3==pos) {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		builder.setTitle(getString(R.string.About));
	    		builder.setIcon(R.drawable.about);
	    		builder.setMessage(getString(R.string.versionName));
	    		
	    		// A null listener means OK only dismisses the dialog.
	    		builder.setPositiveButton(getString(R.string.OK),null);
	    		
	    		builder.show();
			}
		}
	}
}
