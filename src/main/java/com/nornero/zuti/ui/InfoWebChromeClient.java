/*
 * Mirrors a web view's page-load progress into a horizontal progress dialog and the activity's own
 * progress bar, and dismisses the dialog once loading reaches 100.
 */
package com.nornero.zuti.ui;

import android.app.ProgressDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class InfoWebChromeClient extends WebChromeClient {

    final InfoWebFragment fragment;
	private final ProgressDialog progressDialog;

	/**
	 * Both come from InfoWebFragment; a null dialog turns off all progress updates.
	 */
	InfoWebChromeClient(InfoWebFragment infoWebFragment, ProgressDialog progressDialog) {
		fragment = infoWebFragment;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		if (progressDialog != null && fragment.getActivity() != null) {
            progressDialog.show();
            // Resetting to 0 and then adding newProgress sets the dialog to the reported value, so
            // a report of 40 shows 40.
            progressDialog.setProgress(0);
            // The activity scale runs to 10000, 100 times larger, so 40 sets 4000.
            fragment.getActivity().setProgress(newProgress * 100);
            progressDialog.incrementProgressBy(newProgress);
            if (newProgress == 100 && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
	}
}
