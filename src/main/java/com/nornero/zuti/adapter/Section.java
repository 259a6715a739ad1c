package com.nornero.zuti.adapter;

/**
 * A section of a SectionedAdapter: its title (the key) and the visibility of its header row.
 */
public final class Section {

	private final String title;
	private final int visibility;

	public Section(String title, int visibility) {
		this.title = title;
		this.visibility = visibility;
	}

	public String getTitle() {
		return title;
	}

	public int getVisibility() {
		return visibility;
	}
}
