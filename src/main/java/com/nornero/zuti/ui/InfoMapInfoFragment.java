/*
 * Shows the detail page for the map-information keyword chosen on the list screen, which stored it
 * in MapRegistry.current. The view is a CachedHtmlView, the parent title is fixed, and the title
 * comes from the selected keyword. With no map loaded, no view is created and onResume finishes
 * the host.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.Caption;
import com.nornero.zuti.nycLite.R;

public class InfoMapInfoFragment extends Fragment {
	public static InfoMapInfoFragment newInstance() {
		InfoMapInfoFragment fragment = new InfoMapInfoFragment();
        return fragment;
    }
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null || null==MapRegistry.current) {
            return null;
        }
		View view = new com.nornero.zuti.CachedHtmlView(getActivity());
		return view;
	}
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (null!=MapRegistry.current) {
			((BaseFragmentActivity)getActivity()).setParentTitle(getResources().getText(R.string.Map_Information));
			Caption item = MapRegistry.current.getSelectedKeyword();
			// If no keyword is selected, the title is left unchanged.
			if (null!=item)
				((BaseFragmentActivity)getActivity()).setTitle(item.title);
		}
	}
	@Override
	public final void onResume() {
		super.onResume();
		if (null==MapRegistry.current) {
			((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, null);
			Log.d("InfoMapInfoFragment", "force finishing");
		}
	}
}
