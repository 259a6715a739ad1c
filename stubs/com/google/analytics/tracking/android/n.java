// Stand-in for the analytics SDK's activity tracker (no served artifact): records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public final class n {
	private static final n instance = new n();

	public static n a() {
		return instance;
	}

	/** Activity started. */
	public void a(Activity activity) {
	}

	/** Activity stopped. */
	public void b(Activity activity) {
	}
}
