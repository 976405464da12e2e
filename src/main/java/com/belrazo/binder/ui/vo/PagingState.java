/*
 * Holds paging progress for a list: the current page, page count, page size, last update time and
 * the loaded item strings. A repeat rule reuses the same fields: its frequency is the page, its
 * end type is the page size and its end date is the update time.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PagingState {
	public static int MODE_DEFAULT = 0;
	public static int MODE_FIRST = 1;
	public static int MODE_SECOND = 2;
	public static int MODE_THIRD = 3;
	public static int MODE_FOURTH = 4;
	public static int MODE_FIFTH = 5;
	/**
	 * A repeat rule keeps its frequency as the page: none, daily, weekly or monthly.
	 */
	public static final int FREQUENCY_NONE = 0;
	/**
	 * A repeat rule keeps how it ends as the page size: never, or on the end date.
	 */
	public static final int END_TYPE_NEVER = 4;

	private List<String> items;
	private int page;
	private int pages;
	private Date updated;
	private int pageSize;

	public PagingState() {
		this.items = new ArrayList<String>();
	}

	public PagingState(int page, int pageSize) {
		this.page = page;
		this.pageSize = pageSize;
		this.items = new ArrayList<String>();
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}


	public List<String> getItems() {
		// Recreates the list after setItems(null), so callers never get null.
		if (items == null) {
			items = new ArrayList<String>();
		}
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public int getPages() {
		// An unset, zero or negative count reads as 1.
		if (pages <= 0) {
			return 1;
		} else {
			return pages;
		}
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Keeps the page, page size and update time; only the count and the items go back.
	 */
	public void reset() {
		this.pages = 1;
		if (this.items != null) {
			this.items.clear();
		}
	}

	/**
	 * Example: a rule stored as new PagingState(FREQUENCY_NONE, END_TYPE_NEVER) reads frequency 0
	 * and end type 4.
	 */
	public int getFrequency() {
		return page;
	}

	public int getEndType() {
		return pageSize;
	}

	public Date getEndDate() {
		return updated;
	}
}
