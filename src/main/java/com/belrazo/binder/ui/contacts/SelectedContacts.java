/*
 * Process-wide holder of the contacts picked so far, keyed by a string the caller chooses, plus a
 * select-mode flag. getInstance lazily creates the single instance with double-checked locking;
 * map access is synchronized on the map, and getSelectedContacts returns a copy in insertion
 * order. addSelectedContact ignores empty keys and keeps the first contact added for a key; clear
 * empties the map and turns select mode off.
 */
package com.belrazo.binder.ui.contacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;

import org.apache.commons.lang3.StringUtils;

public class SelectedContacts {

    /**
     * Volatile so that the unlocked first null check in getInstance sees a fully built instance.
     */
    private static volatile SelectedContacts instance = null;

    private Map<String, IndexedItem<ContentEntry>> selectedMap = new LinkedHashMap<>();

    private boolean selectMode;

    public static SelectedContacts getInstance() {
        if (instance == null) {
            synchronized (SelectedContacts.class) {
                if (instance == null) {
                    instance = new SelectedContacts();
                }
            }
        }
        return instance;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public List<IndexedItem<ContentEntry>> getSelectedContacts() {
        synchronized (selectedMap) {
            return new ArrayList<IndexedItem<ContentEntry>>(selectedMap.values());
        }
    }

    public void addSelectedContact(String key, ContentEntry contact) {
        if (StringUtils.isEmpty((CharSequence) key)) return;
        synchronized (selectedMap) {
            if (!selectedMap.containsKey(key)) {
                IndexedItem<ContentEntry> selectedContact = IndexedItem.fromLabel(contact);
                selectedMap.put(key, selectedContact);
            }
        }
    }

    public void clear() {
        synchronized (selectedMap) {
            selectedMap.clear();
        }
        selectMode = false;
    }

}
