package com.nornero.zuti.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Single-pane default, where every sub-screen runs as its own activity.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Called when an activity/fragment has finished its work and wants to finish the parent activity
	 * @param resultCode The result code to be propagated to parent's onActivityResult
	 * @param fragmentClass The class of the fragment that has finished (can be null)
	 */
	public void finishWithResult(int resultCode, 
			@SuppressWarnings("rawtypes") Class fragmentClass) {

		// fragmentClass is ignored here; only the result code reaches the parent.
		setResult(resultCode);
		finish();
	}

	/**
	 * Starts a new activity/fragment for getting more data
	 * @param intent	The intent (packaged with info of the new activity to be stared)  
	 * @param fragmentClass	The class of the fragment (can be null for SinglePane Activities)
	 * @param requestCode	The requestCode for onActivityResult callback
	 */
	public void startFragmentForResult(Intent intent, 
			@SuppressWarnings("rawtypes") Class fragmentClass, int requestCode) {

		// fragmentClass is ignored and the intent always starts a separate activity.
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Does nothing in single-pane mode.
	 */
	public void setParentTitle(CharSequence title) {
		
	}

	public boolean isMultiPane() {
		return false;
	}

	/**
	 * This build shows ads.
	 */
	public boolean isAdFree() {
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Matched by the call in onStop, so keep the two paired.
		com.google.analytics.tracking.android.n.a().a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.n.a().b(this); 
	}

}
