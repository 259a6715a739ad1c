package com.nornero.zuti.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornero.zuti.MapsetMain;
import com.nornero.zuti.Caption;
import com.nornero.zuti.nycLite.R;

/**
 * Page for the selected map-information keyword. Title is that keyword's caption title, subtitle
 * the section name.
 */
public class InfoMapInfoFragment extends Fragment {
	public static InfoMapInfoFragment newInstance() {
		InfoMapInfoFragment fragment = new InfoMapInfoFragment();
        return fragment;
    }
	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		// No view without a container or mapset; the lifecycle check then finishes the screen.
		if (container == null || null==MapsetMain.current) {
            return null;
        }
		View view = new com.nornero.zuti.CachedHtmlView(c());
		return view;
	}
	@Override
	public final void a(Bundle arg0) {
		super.a(arg0);
		if (null!=MapsetMain.current) {
			((BaseFragmentActivity)c()).setSubtitle(d().getText(R.string.Map_Information));
			Caption item = MapsetMain.current.getSelectedKeyword();
			// With no selected keyword the title is left as it was.
			if (null!=item)
				((BaseFragmentActivity)c()).setTitle(item.title);
		}
	}
	@Override
	public final void n() {
		super.n();
		if (null==MapsetMain.current) {
			((BaseFragmentActivity)c()).finishWithResult(Activity.RESULT_OK, null);
			Log.d("InfoMapInfoFragment", "force finishing");
		}
	}
}
