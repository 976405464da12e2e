/*
 * Holds the state of one list screen: a search query, a selected index, enabled, loading and
 * checked flags, a title, an OrgUnit and a list of IndexedItem entries. Entries are only appended
 * or cleared in place, so the list object stays the same for the whole life of the state.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.OrgUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * List Item State object
 *
 */
public class ListState {
    /**
     * Starts as an empty string, not null, so callers can read the query without a null check.
     */
    private String query = ""; // 搜索数据
    private int selectedIndex = 0;// 选中项
    private boolean enabled = false;
    private boolean loading = false;
    private OrgUnit item = null;
    private List<IndexedItem<?>> entries = new ArrayList<IndexedItem<?>>();
    private String title = "";
    private boolean checked = false;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public OrgUnit getItem() {
        return item;
    }

    public void setItem(OrgUnit item) {
        this.item = item;
    }

    /**
     * Returns the live list, so changes made through it change this state directly.
     */
    public List<IndexedItem<?>> getEntries() {
        return entries;
    }

    /**
     * A null argument makes addAll throw a NullPointerException.
     */
    public void addEntries(List<IndexedItem<?>> entriesToAdd) {
        if (entries != null) {
            entries.addAll(entriesToAdd);
        }
    }

    /**
     * Clearing keeps the same list object, so any reference obtained from getEntries sees the list
     * become empty.
     */
    public void clearEntries() {
        if (entries != null) {
            entries.clear();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
    
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
