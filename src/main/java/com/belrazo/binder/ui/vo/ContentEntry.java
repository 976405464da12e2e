package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Selectable entry. ItemWrapper uses its name as display and search name and its description as
 * secondary text.
 */
public class ContentEntry {

	private String name;
	private String description;
	private String path;
	private boolean checked;

	private List<Object> children = new ArrayList<Object>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String mDescription) {
		this.description = mDescription;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * What tells two entries apart: the path, else the description (e.g. an email address), else
	 * the name; "" for an empty entry.
	 */
	public String getId() {
		if (path != null && !path.isEmpty()) {
			return path;
		}
		if (description != null && !description.isEmpty()) {
			return description;
		}
		return name != null ? name : "";
	}
}
