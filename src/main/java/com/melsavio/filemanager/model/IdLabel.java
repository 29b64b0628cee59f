package com.melsavio.filemanager.model;

/**
 * Simple class that stores a pair of id + label.
 * 
 */
public class IdLabel {
	/** Id of the item */
	public int id;

	/** Label to display for item */
	public String label;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            Id of the label.
	 * @param label
	 *            Text to display to user.
	 */
	public IdLabel(int id, String label) {
		// Both values are stored as given, with no check.
		this.id = id;
		this.label = label;
	}
}
