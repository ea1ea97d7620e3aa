/*
 * Holds the title, description and image resource id of one list entry, all set once in the
 * constructor and only read afterwards.
 */
package com.developer.gkweb.MokshiTextWeb;

public class ListItem {
	private final String title;
	private final String description;
	private final int imageid;

	public ListItem(String title, String description, int imageid) {
		this.title = title;
		this.description = description;
		this.imageid = imageid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getImageid() {
		return imageid;
	}
}
