/*
 * Runs the app on a 411 by 731 dp Robolectric screen with native graphics and shows the map
 * controls. It then renders the whole window to a PNG and prints the title, every visible text and
 * whether map data loaded. The drawing reuses AppStart.drawScreen, so tiles requested by one pass
 * can be decoded before the next.
 */
package com.nornero.zuti;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app (README: mvn test -Dtest=Launch): the manifest's launcher activity with its map
 * data, then writes target/screen.png and prints the screen's texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Launch {

	@Test
	public void start() throws Exception {
		Zuti zuti = AppStart.launch().get();
		zuti.showMapControls();
		// Advances the paused main looper 500 ms so any delayed work posted so far runs before the
		// screen is captured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Bitmap bitmap = AppStart.drawScreen(zuti);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title: " + zuti.getTitle());
		printTexts(zuti.getWindow().getDecorView());
		// A null current planner means loading failed or the 20 second wait in AppStart ran out,
		// in which case the error message may be empty.
		System.out.println("Map data: " + (MapRegistry.current != null ? "loaded" : "not loaded: " + zuti.loadErrorMessage));
		System.out.println("Screen written to target/screen.png");
	}

	/**
	 * Depth-first walk in child order that skips an invisible or gone view together with its whole
	 * subtree, and prints each non-empty TextView text.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("Text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
