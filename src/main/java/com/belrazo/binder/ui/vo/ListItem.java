/*
 * Holds the state of one row in a sectioned list: row id, name, checked, enabled, visible, count
 * and offset, plus public fields for section, item type, load state, label, attached data and a
 * parent row. setIndex keeps checked in step with index, and the load-state helpers compare
 * against LoadState values.
 */
package com.belrazo.binder.ui.vo;

public class ListItem {
    /**
     * Each constant carries an explicit id from 0 to 9 in declaration order, and getTypeId returns
     * it.
     */
    public enum ItemType {
        ItemNone(0),
        ItemContact(1),
        ItemBinder(2),
        ItemBinderFeed(3),
        ItemBinderTodo(4),
        ItemBinderPage(5),
        ItemBinderUser(6),
        ItemBinderSearchRoot(7),
        ItemBinderFile(8),
        ItemMaxId(9);
        private int typeId;

        private ItemType(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }
    }

    public enum SectionType {
        SectionContact,
        SectionBinder;
    }

    /**
     * isLoading, isReadyToLoad and isLoaded each test for exactly one of these states.
     */
    public enum LoadState {
        ItemInitial,
        ItemReadyToLoad,
        ItemLoading,
        ItemLoaded;
    }

    private int rowId;
    private String name;
    private boolean checked;
    /**
     * Public, so writing it directly skips the checked update that setIndex performs.
     */
    public int index;
    private int count;
    private int offset;
    private boolean visible;
    private boolean enabled;
    public SectionType section;
    public ItemType itemType;
    public LoadState loadState;
    public String label;
    public Object data;
    /**
     * Points to another ListItem, so rows can form a hierarchy; it stays null unless assigned.
     */
    public ListItem parent;

    /**
     * Sets only the private fields; index starts at 0, and section, itemType, loadState, label,
     * data and parent start null.
     */
    public ListItem(int rowId, String name, boolean enabled, boolean checked, int count, int offset, boolean visible) {
        this.rowId = rowId;
        this.name = name;
        this.enabled = enabled;
        this.checked = checked;
        this.count = count;
        this.offset = offset;
        this.visible = visible;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Any positive index checks the row, while zero or a negative index unchecks it; for example,
     * setIndex(3) sets checked to true and setIndex(0) sets it to false.
     */
    public void setIndex(int index) {
        this.index = index;
        setChecked(index > 0);
    }

    /**
     * Returns false while loadState is still null, and the other two helpers do the same.
     */
    public boolean isLoading() {
        return loadState == LoadState.ItemLoading;
    }

    public boolean isReadyToLoad() {
        return loadState == LoadState.ItemReadyToLoad;
    }

    public boolean isLoaded() {
        return loadState == LoadState.ItemLoaded;
    }

    public int getRowId() {
        return rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
