package com.belrazo.binder.ui.vo;

/**
 * Named item with a label and a checked flag. ItemWrapper shows its name and label.
 */
public class LabeledItem {

	private String name;
	private String label;
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * What tells two items apart: the label (e.g. a phone number or address), else the name; ""
	 * for an empty item.
	 */
	public String getId() {
		if (label != null && !label.isEmpty()) {
			return label;
		}
		return name != null ? name : "";
	}
}
