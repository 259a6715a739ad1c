/*
 * Shows a live-information web page inside the screen's layout and hides the ad views for ad-free
 * activities. onCreateView inflates the layout. onActivityCreated turns on JavaScript and the app
 * cache, attaches InfoWebChromeClient for load progress and InfoWebViewClient for errors and
 * outside links, then builds the page address and loads it. The address carries an encoded user
 * identifier plus fixed app, OS, language and map parameters.
 */
package com.nornero.zuti.ui;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornero.zuti.InstallationId;
import com.nornero.zuti.nycLite.R;

import java.net.URLEncoder;

public class InfoWebFragment extends Fragment {

    public static InfoWebFragment newInstance() {
		return new InfoWebFragment();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		if (container == null) {
			v = null;
		} else {
			v = inflater.inflate(R.layout.live_ad, container, false);
			// Hide the ad views when the activity shows no ads
			if(((BaseFragmentActivity)getActivity()).isAdFree()){
				View adView = v.findViewById(R.id.ad);
				// Either view may be missing from the layout, so each one is checked before it is
				// hidden.
				if(adView != null){
					adView.setVisibility(View.GONE);
				}
				View adDivider = v.findViewById(R.id.adDivider);
				if(adDivider != null){
					adDivider.setVisibility(View.GONE);
				}
			}
		}
		return v;
	}

	@Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((BaseFragmentActivity) getActivity()).setTitle(getResources().getText(R.string.Live_Information));
        // Relies on onCreateView having inflated live_ad, the layout that holds the wbvInfo web
        // view.
        WebView webview = (WebView)getView().findViewById(R.id.wbvInfo);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // The user cannot dismiss the dialog; only InfoWebChromeClient closes it, once progress
        // reaches 100.
        progressDialog.setCancelable(false);
        webview.setWebChromeClient(new InfoWebChromeClient(this,progressDialog));
        WebViewClient webviewclient = new InfoWebViewClient(this);

        webview.setWebViewClient(webviewclient);
        // The identifier joins the installation id, device model and product with spaces, then
        // URL-encodes the result so it fits in one query value; spaces become plus signs, for
        // example.
        String encodedID = URLEncoder.encode(new StringBuilder(InstallationId.getInstallationId(getActivity())).append(" ").append(Build.MODEL).append(" ").append(Build.PRODUCT).toString());
        StringBuilder sb = new StringBuilder();
        sb.append("https://info.transitmaps.example/default.aspx");
        sb.append("?App=");
        sb.append("Zuti");
        sb.append("&UserID=");
        sb.append(encodedID);
        sb.append("&OS=");
        sb.append("Android");
        sb.append("&Lang=");
        sb.append("en");
        sb.append("&Map=");
        sb.append("5319");
        String loadURL = sb.toString();
        webview.loadUrl(loadURL);
        Log.d("", loadURL);
    }

	@Override
	public final void onResume() {
		super.onResume();
	}
}
