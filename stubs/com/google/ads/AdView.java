// Stand-in for the old ad SDK's AdView (no served artifact): a plain empty View that loads nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
	}

	/** Measures as a 50 dp banner across the given width. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				(int) (50 * getResources().getDisplayMetrics().density + 0.5f));
	}

	/** Load an ad: the stand-in shows none. */
	public void a(AdRequest request) {
	}

	/** Destroy. */
	public void a() {
	}
}
