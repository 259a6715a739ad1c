// Stand-in for the AppBrain interstitial SDK (no served artifact): init only sets a process-wide flag.
package com.appbrain;

import android.content.Context;

public final class AppBrain {
	public static volatile boolean initialized;

	public static void init(Context context) {
		initialized = true;
	}
}
