// Stand-in for the AppBrain interstitial SDK's internal helper (no served artifact): reports whether
// AppBrain.init ran and shows no interstitial.
package com.appbrain.a;

import android.content.Context;

import com.appbrain.AppBrain;

public final class y {
	private static final y instance = new y();

	public static y a() {
		return instance;
	}

	/** True once AppBrain.init has run in this process. */
	public boolean b() {
		return AppBrain.initialized;
	}

	/** Would show an interstitial: the stand-in shows nothing. */
	public void a(Context context) {
	}
}
