/*
 * Lets screens that normally open as separate activities open instead as fragments in a detail
 * popup beside the map when multi-pane is on. startFragmentForResult instantiates the fragment
 * class, records its request code, and pushes the fragment onto the back stack inside the popup.
 * finishWithResult pops it and replays the result to onActivityResult with the recorded code, as a
 * returning activity's result would arrive. The back-stack listener hides the popup once the stack
 * empties and keeps the breadcrumb titles in step. The breadcrumbs and the request-code map are
 * set up in onCreate only if multi-pane is already on at that point.
 */
package com.nornero.zuti.ui;

import android.app.FragmentBreadCrumbs;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.nornero.zuti.nycLite.R;

import java.util.HashMap;

public class MultiPaneBaseActivity extends BaseFragmentActivity 
	implements FragmentManager.OnBackStackChangedListener, View.OnClickListener {

	private boolean multiPane;
	private String parentTitle;
	private String title;

	private FragmentManager fragmentManager;
	private FragmentBreadCrumbs breadcrumbs;
	private boolean titleUpdatesPaused = false;

	// just to save all fragment classes that have launched the fragment
	private HashMap fragmentClassToRequestCode;

	@Override
	public final void onBackStackChanged() {
		if (titleUpdatesPaused)
			return;

		// An empty stack means the last detail fragment was popped, so the popup is hidden.
		if (fragmentManager.getBackStackEntryCount() == 0)
			setDetailPopupVisible(false);

		if (breadcrumbs != null) {
			// With two or more entries the parent title becomes a crumb whose click reaches
			// onClick and pops one entry; with fewer entries only the current title is shown.
			if (fragmentManager.getBackStackEntryCount() >= 2) {
				breadcrumbs.setParentTitle(parentTitle, parentTitle, this);
				breadcrumbs.setTitle(title, title);
			}
			else {
				breadcrumbs.setParentTitle(null, null, null);	
				breadcrumbs.setTitle(title, title);
			}
		}
	}

	@Override
	public final void finishWithResult(int resultCode, 
			@SuppressWarnings("rawtypes") Class fragmentClass) {
		
		// Closes the detail pane: the top fragment is popped if there is one, otherwise the popup
		// is only hidden.
		if (fragmentManager != null && 
				fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStackImmediate();
		} else
			setDetailPopupVisible(false);

		// Replays the result under the request code stored for this class, as if an activity had
		// returned; data is always null here.
		if (fragmentClass != null && fragmentClassToRequestCode != null)
			onActivityResult((Integer)fragmentClassToRequestCode.get(fragmentClass), 
					resultCode, null);
	}

	@Override
	public final void startFragmentForResult(Intent intent, 
			@SuppressWarnings("rawtypes") Class fragmentClass, int requestCode) {
		
		// Only in multi-pane with a fragment class is the intent left unused; otherwise a normal
		// activity starts with the request code. For example, the GPS on/off chooser with code 18
		// becomes a fragment whose class maps to 18.
		if (multiPane && fragmentClass != null) {
			try {
				Fragment newFragment = (Fragment)fragmentClass.newInstance();

				// Keyed by class, so launching the same class again overwrites its earlier code.
				fragmentClassToRequestCode.put(fragmentClass, requestCode);

				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// Replace, not add: the popup shows one detail fragment at a time, and the back
				// stack brings back the previous one.
				transaction.replace(R.id.fragment_container_map_detail, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				
				setDetailPopupVisible(true);

			} catch (InstantiationException e) {
				// A class without an accessible no-argument constructor ends up here; nothing is
				// shown and no result is delivered.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else
			startActivityForResult(intent, requestCode);
	}

	@Override
	public final void setParentTitle(CharSequence title) {
		// The title must be non-null; it is stored for the breadcrumbs, which show it once two
		// fragments are stacked.
		this.parentTitle = title.toString();
	}

	@Override
	public final boolean isMultiPane() {
		return multiPane;
	}
	
	public final void enableMultiPane() {
		multiPane = true;
	}
	
	/**
	 * Pops synchronously until the stack is empty; each pop notifies onBackStackChanged, which
	 * hides the popup at zero.
	 */
	public final void popAllFragments() {
		if (fragmentManager != null) {
			while (fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStackImmediate();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Reached from the breadcrumbs' parent crumb; pops one entry asynchronously.
		fragmentManager.popBackStack();
	}

	/**
	 * Visibility is changed only when it differs from the wanted state; the popup view must exist
	 * in the layout.
	 */
	private void setDetailPopupVisible(boolean show) {
		boolean isVisible = findViewById(R.id.map_detail_popup).getVisibility() == View.VISIBLE; 
		
		if (show != isVisible) {
			findViewById(R.id.map_detail_popup).setVisibility(show ? View.VISIBLE : View.GONE); 
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragmentManager = getSupportFragmentManager();
		fragmentManager.addOnBackStackChangedListener(this);

		if (multiPane) {
			breadcrumbs = (FragmentBreadCrumbs)findViewById(R.id.breadcrumbs);

			if (breadcrumbs != null) {
				// Only one crumb level is shown; the parent level comes from setParentTitle.
				breadcrumbs.setMaxVisible(1);
				breadcrumbs.setActivity(this);
			}

			fragmentClassToRequestCode = new HashMap();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setTitle(CharSequence title) {
		// In multi pane the title is only stored, so it reaches the screen through the
		// breadcrumbs; in single pane it is shown as usual. It must be non-null.
		this.title = title.toString();
		if (!multiPane)
			super.setTitle(title);
	}
}
