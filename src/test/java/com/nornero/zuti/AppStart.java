package com.nornero.zuti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app the way the launcher does and waits for its map data. */
public final class AppStart {

	private AppStart() {
	}

	/** The manifest's launcher activity, created, started, resumed and with its map data loaded. */
	public static ActivityController<Zuti> launch() throws Exception {
		MapRegistry.current = null;
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Zuti> launcher = (Class<Zuti>) Class.forName(intent.getComponent().getClassName());
		ActivityController<Zuti> controller = Robolectric.buildActivity(launcher, intent).setup();
		awaitLoad(controller.get());
		return controller;
	}

	/**
	 * Draws the activity's window the way the screen would, three times, letting the tile loader
	 * decode what each pass requested before the next one.
	 */
	public static Bitmap drawScreen(Activity activity) throws InterruptedException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int pass = 0; pass < 3; pass++) {
			root.draw(new Canvas(bitmap));
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return bitmap;
	}

	/** Waits for DataLoadThread, then runs what it posted to the main thread. */
	public static void awaitLoad(Zuti zuti) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (MapRegistry.current == null && zuti.loadErrorMessage.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
