package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * A row of a table: what it shows (title, subtitles, pictures, mark) and its state (enabled,
 * checked, switched on). The row's view binds it again only after it changed (hasChanged); the
 * table clears that mark once the row shows it.
 */
public class TableItem {
    private int type;
    private CharSequence title;
    private int titleRes;
    private CharSequence subtitle;
    private CharSequence subtitle2;
    private int subtitleColor;
    private String imageUrl;
    private String rightImageUrl;
    private int image;
    private AccessoryType accessory = AccessoryType.NONE;
    private boolean enabled = true;
    private boolean checked;
    private boolean switchOn;
    private int categoryId;
    private boolean changed = true;

    private void change() {
        changed = true;
    }

    /**
     * Whether what the row shows changed since the table last showed it.
     */
    public boolean hasChanged() {
        return changed;
    }

    /**
     * Marks the row as shown; the table calls it after binding the row.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** What the row stands for, which the screen reads back when it is tapped. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        change();
    }

    /** The title's string resource; 0 when the title is a text. */
    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        change();
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        change();
    }

    public CharSequence getSubtitle2() {
        return subtitle2;
    }

    public void setSubtitle2(CharSequence subtitle2) {
        this.subtitle2 = subtitle2;
        change();
    }

    /** The subtitle's colour; 0 keeps the view's. */
    public int getSubtitleColor() {
        return subtitleColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRightImageUrl() {
        return rightImageUrl;
    }

    /** The picture resource at the row's start; 0 for none. */
    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
        change();
    }

    public AccessoryType getAccessory() {
        return accessory;
    }

    public void setAccessory(AccessoryType accessory) {
        this.accessory = accessory == null ? AccessoryType.NONE : accessory;
        change();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        change();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        change();
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
        change();
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
