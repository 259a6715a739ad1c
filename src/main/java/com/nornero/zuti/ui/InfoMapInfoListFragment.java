package com.nornero.zuti.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.s;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.nornero.zuti.LocationListAdapter;
import com.nornero.zuti.MapsetMain;
import com.nornero.zuti.nycLite.R;

/**
 * List of map-information keywords; choosing one selects it and opens its page.
 */
public class InfoMapInfoListFragment extends s implements OnItemClickListener{
	public static InfoMapInfoListFragment newInstance() {
		InfoMapInfoListFragment fragment = new InfoMapInfoListFragment();
        return fragment;
    }
	
	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		if (container == null) {
            return null;
        }
		View viewmapinfo = inflater.inflate(R.layout.list, container, false);
		a(new LocationListAdapter(c()));
		return viewmapinfo;
	}
	@Override
	public final void a(Bundle arg0) {
		super.a(arg0);
		((BaseFragmentActivity)c()).setSubtitle(d().getText(R.string.Info));
		((BaseFragmentActivity)c()).setTitle(d().getText(R.string.Map_Information));
		E().setOnItemClickListener(this);	
	}
	@Override
	public final void n() {
		super.n();
		// Without a mapset the list closes with RESULT_OK and no class.
		if (null==MapsetMain.current) {
			((BaseFragmentActivity)c()).finishWithResult(Activity.RESULT_OK, null);
			Log.d("InfoMapInfoListFragment", "force finishing");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> list, View view, int pos, long arg3) {
		// Taps after the mapset is gone are ignored.
		if (null==MapsetMain.current)
			return;
		// The keyword is taken from the row's visible text, so selectKeyword must accept exactly
		// what the adapter displays.
		TextView text = (TextView) view.findViewById(R.id.text);
		String kw = text.getText().toString();
		MapsetMain.current.selectKeyword(kw);
		Intent intent = new Intent(c(), InfoMapInfoActivity.class);
    	((BaseFragmentActivity)c()).showFragment(intent, InfoMapInfoFragment.class, 0);
	}
}
