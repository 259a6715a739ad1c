/*
 * Lists map-information keywords through LocationListAdapter. A tap stores the row's keyword with
 * selectKeyword and then opens InfoMapInfoFragment, which reads the keyword back through
 * getSelectedKeyword, so the keyword must be stored before the screen starts. Like the other info
 * screens, it closes the host on resume when no map is loaded.
 */
package com.nornero.zuti.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.nornero.zuti.LocationListAdapter;
import com.nornero.zuti.MapRegistry;
import com.nornero.zuti.nycLite.R;

public class InfoMapInfoListFragment extends ListFragment implements OnItemClickListener{
	public static InfoMapInfoListFragment newInstance() {
		InfoMapInfoListFragment fragment = new InfoMapInfoListFragment();
        return fragment;
    }
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
            return null;
        }
		View viewmapinfo = inflater.inflate(R.layout.list, container, false);
		setListAdapter(new LocationListAdapter(getActivity()));
		return viewmapinfo;
	}
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseFragmentActivity)getActivity()).setParentTitle(getResources().getText(R.string.Info));
		((BaseFragmentActivity)getActivity()).setTitle(getResources().getText(R.string.Map_Information));
		// Item clicks are handled by this fragment, not through ListFragment.onListItemClick.
		getListView().setOnItemClickListener(this);	
	}
	@Override
	public final void onResume() {
		super.onResume();
		if (null==MapRegistry.current) {
			((BaseFragmentActivity)getActivity()).finishWithResult(Activity.RESULT_OK, null);
			Log.d("InfoMapInfoListFragment", "force finishing");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
		// Ignores taps once the map has been unloaded, since selectKeyword needs a map.
		if (null==MapRegistry.current)
			return;
		// The keyword is the row's displayed text, so that text must match what selectKeyword
		// looks up.
		TextView text = (TextView) view.findViewById(R.id.text);
		String kw = text.getText().toString();
		MapRegistry.current.selectKeyword(kw);
		// Started with request code 0.
		Intent intent = new Intent(getActivity(), InfoMapInfoActivity.class);
    	((BaseFragmentActivity)getActivity()).startFragmentForResult(intent, InfoMapInfoFragment.class, 0);
	}
}
