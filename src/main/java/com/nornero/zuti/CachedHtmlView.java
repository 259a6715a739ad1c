package com.nornero.zuti;

import android.content.Context;
import android.webkit.WebView;

public final class CachedHtmlView extends WebView {

	public CachedHtmlView(Context context) {

        // call the base implementation
        super(context);

        // set the content from the registry
        Caption entry = MapRegistry.current.getSelectedKeyword();
        // The selected keyword's subtitle is loaded once, at construction, and with no selection
        // the view stays empty.
        if (entry != null) {
        	html = entry.subtitle;
        	loadDataWithBaseURL("fake://this/is/not/real", html, "text/html", "UTF-8", "");
        }
	}

	String html;

}
