package com.melsavio.filemanager.model;

import com.melsavio.filemanager.misc.ResourceUtils;

public class NavEntry {
	/** Entry id */
	public int id;

	/** Title */
	public String title;

	/** Is entry expandable? */
	public boolean expandable;

	/** Is entry highlighted? */
	public boolean highlighted;

	/** Is built-in entry? */
	public boolean builtin;
	
	/** Is currently selected? */
	public boolean selected = false;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            Entry id.
	 * @param resourceId
	 *            Id of the title to use, or 0 if none
	 * @param expandable
	 *            Is item expandable?
	 * @param highlighted
	 *            Is item highlighted?
	 */
	public NavEntry(int id, int resourceId, boolean expandable,
			boolean highlighted, boolean builtin) {
		this.id = id;

		// With resourceId 0 the title stays null, and toString then returns null.
		if (resourceId != 0)
			this.title = ResourceUtils.getString(resourceId);

		this.expandable = expandable;
		this.highlighted = highlighted;
		this.builtin = builtin;
	}

	/**
	 * Constructor. Makes a non expandable, built-in entry.
	 * 
	 * @param id
	 *            Entry id.
	 * @param title
	 *            Title to display.
	 */
	public NavEntry(int id, String title) {
		this.id = id;
		this.title = title;
		this.builtin = true;
	}

	/**
	 * Gives a non-expandable, non-highlighted, built-in entry whose title comes from a string
	 * resource.
	 */
	public NavEntry(int id, int titleRes) {
		this(id, titleRes, false, false, true);
	}

	/**
	 * @return Returns the entry id.
	 */
	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		// Returns the display title, which may be null.
		return title;
	}
}
