/*
 * Holds one list row's title, subtitle, selection state, numeric type, flags and nesting level
 * behind plain getters and setters, and setSubtitle returns the row itself so calls can be
 * chained.
 */
package com.belrazo.binder.ui.list;

public class ListRow {
    protected CharSequence subtitle;
    protected CharSequence title;
    protected boolean selected;
    protected int type;
    protected int flags;

    /**
     * Nesting level starts at 0 unless setLevel changes it.
     */
    private int level = 0;
    public ListRow(){
    }



    /**
     * Rows built with this constructor start selected, while the no-argument constructor leaves
     * selected false and both texts null.
     */
    public ListRow(CharSequence title, CharSequence subtitle, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.selected = true;   //default checked
        this.type = type;
    }

    public void setLevel(int l){
        this.level = l;
    }
    public int getLevel(){
        return level;
    }
    public CharSequence getSubtitle() {
        return subtitle;
    }

    public ListRow setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListRow listRow = (ListRow) o;

        if (type != listRow.type) return false;
        if (flags != listRow.flags) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal rows in one bucket; for
        // example type 2 and flags 5 give 31*2+5 = 67.
        return 31 * type + flags;
    }
}
