/*
 * Wraps a ChecklistTask as an editable list row. It keeps a copy of the task's title and
 * completion, taken when the task is set, so edits to the text can be compared against the task.
 * An item built from a type alone has no task.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.ChecklistTask;

import java.util.List;

public class EntityItem {

	private ChecklistTask entity;
	
	private int type = 0;
	
	private String text;
	
	private boolean checked = false;
	
	private List<String> labels;
	
	public EntityItem() {
	}
	
	public EntityItem(int type) {
		this.type = type;
	}
	
	public EntityItem(ChecklistTask entity) {
		setEntity(entity);
	}
	
	public static EntityItem fromEntity(ChecklistTask entity) {
		return new EntityItem(entity);
	}
	
	public void setEntity(ChecklistTask entity) {
		this.entity = entity;
		// isModified compares against the copy taken here. A null task throws a
		// NullPointerException at this line.
		text = entity.getTitle();
		checked = entity.isCompleted();
	}
	
	public ChecklistTask getEntity() {
		return this.entity;
	}

	public int getType() {
		return this.type;
	}

	public boolean isChecked() {
		// Whenever a task is set, its live completion state takes precedence over the stored copy.
		if (entity != null) {
			return entity.isCompleted();
		}
		return checked;
	}

	public List<String> getLabels() {
		return this.labels;
	}

	public void setLabels(List<String> labels) {
	    this.labels = labels;
	}
	
	public String getText() {
		return text == null ? "" : text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public boolean isModified() {
		// The item must have a task. For example, editing the text from "Buy" to "Buy milk" makes
		// this return true. TextUtils.equals counts two null strings as equal.
		return !TextUtils.equals(this.text, getEntity().getTitle()) || this.checked != this.getEntity().isCompleted();
	}
}
