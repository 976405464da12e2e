/*
 * Pairs a date and a note text with the board they belong to; the date and the note can be
 * replaced later, while the board is fixed when the object is built.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBoard;

import java.util.Date;

public class DatedNote {
	private Date date;
	private String note;
	private UserBoard entity;

	public DatedNote(Date date, String note, UserBoard entity) {
		this.date = date;
		this.note = note;
		this.entity = entity;
	}

	public UserBoard getEntity() {
		return entity;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}
}
