/*
 * Narrows the station list as the user types: each text change is handed to the fragment adapter's
 * filter, and the before and after callbacks do nothing.
 */
package com.nornero.zuti.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class FilterTextWatcher implements TextWatcher {

	final StationListFragment fragment;

	FilterTextWatcher(StationListFragment f) {
		fragment = f;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The adapter is read from the fragment at every change, so an adapter the fragment has
		// replaced is still the one filtered.
		fragment.adapter.getFilter().filter(s);
	}
}
