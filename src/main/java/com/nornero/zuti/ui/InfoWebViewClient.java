/*
 * Handles load errors and outgoing links for the information web view, using the owning fragment
 * to read strings and start activities.
 */
package com.nornero.zuti.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornero.zuti.nycLite.R;

final class InfoWebViewClient extends WebViewClient {

    final InfoWebFragment fragment;

    InfoWebViewClient(InfoWebFragment infoWebFragment) {
        fragment = infoWebFragment;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any load error replaces the page with inline HTML taken from fragment.getText(R.string.Network_error).
        view.loadData(fragment.getText(R.string.Network_error).toString(), "text/html", null);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Prefixed links are opened outside the web view
        if (url.startsWith("appstore-")) {
            // Only the first occurrence is removed, and startsWith has just shown it is the
            // prefix; the rest is parsed as the target Uri.
            url = url.replaceFirst("appstore-", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            fragment.startActivity(intent);
        } else if (url.startsWith("browser-")) {
            url = url.replaceFirst("browser-", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            fragment.startActivity(intent);
        } else {
            // Other links fall through to the default handling, so the web view loads them itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
        // Returning true tells the web view the link was handled and must not be loaded inside it.
        return true;
    }
}
