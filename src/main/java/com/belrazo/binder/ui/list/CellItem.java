/*
 * Describes one row of a settings-style list: its texts, icon sources, colors, padding, accessory
 * and its place in a group. CellListAdapter chooses the row layout from the type, and
 * CellRows.bindCell copies these fields onto the row's widgets. Several fields mean "use the
 * default" when they are zero. The inherited selected flag, rather than chevronVisible, is what
 * bindCell reads to show the disclosure view.
 */
package com.belrazo.binder.ui.list;

import android.widget.CompoundButton;

public class CellItem extends ListRow {

    public enum AccessoryType {
        Switch,
        Checkbox,
        Radio,
        None
    }



    public CompoundButton.OnCheckedChangeListener getCheckedListener() {
        return checkedListener;
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    protected CompoundButton.OnCheckedChangeListener checkedListener;

    protected int iconResId = 0; // takes precedence over iconUri
    protected CharSequence iconUri;
    protected int fallbackIconRes = 0; // used when neither iconResId nor iconUri is set
    /**
     * A value of 0 makes bindCell paint the label black. So 0 cannot be used to ask for a fully
     * transparent color.
     */
    protected int textColor;

    protected CharSequence subtitle2;
    protected boolean enabled = true;
    protected boolean headerMode = false;
    protected CharSequence headerTitle;
    protected boolean chevronVisible = true;
    /**
     * When nonzero, bindCell sets this as the disclosure view's background.
     */
    protected int backgroundRes = 0;
    /**
     * Zero hides the row's provided-icon view. Any other value shows that view with this
     * background. No setter is shown, so only subclasses can change it.
     */
    protected int buttonBackgroundRes = 0;
    protected int paddingRes = 0;
    protected boolean hiddenDivider = false;
    /**
     * bindCell acts only on Switch. It shows the switch and applies checked. Every other value
     * hides the switch.
     */
    protected AccessoryType accessory = AccessoryType.None;
    protected boolean checked = false;

    /**
     * Applied to the label only when nonzero; 0 leaves the layout's gravity in place.
     */
    private int gravity = 0;

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public AccessoryType getAccessory() {
        return accessory;
    }

    public void setAccessory(AccessoryType accessory) {
        this.accessory = accessory;
    }

    public int getButtonBackgroundRes() {
        return buttonBackgroundRes;
    }

    public CellItem() {
    }

    public CellItem(CharSequence headerTitle) {
        this.headerMode = true;
        this.headerTitle = headerTitle;
        // Type 3 is the header kind for CellListAdapter. It builds such rows with a header layout
        // and fills in only headerTitle.
        this.type = 3; // header row type
    }

    public CellItem(CharSequence iconUri, String subtitle2, String title, String subtitle, int level) {
        super(title, subtitle, level);
        this.subtitle2 = subtitle2;
        this.iconUri = iconUri;
    }

    /**
     * The level holds a dimension resource id. CellRows applies it as the row's left and right
     * padding, and 0 means the default row padding.
     */
    @Override
    public void setLevel(int paddingRes) {
        this.paddingRes = paddingRes;
    }

    @Override
    public int getLevel() {
        return paddingRes;
    }

    public CharSequence getSubtitle2() {
        return subtitle2;
    }

    public CharSequence getIconUri() {
        return iconUri;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getFallbackIconRes() {
        return fallbackIconRes;
    }

    public boolean isChevronVisible() {
        return chevronVisible;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }


    /**
     * What the row stands for, which the screen reads back when it is tapped; 0 when unset.
     */
    private int itemType;
    /**
     * The row's place in its group: 0 first, 1 last (or only), 2 between; -1 leaves the row's
     * background as its layout has it.
     */
    private int position = -1;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Whether the row shows its arrow (the disclosure mark that it opens something).
     */
    public void setShowArrow(boolean show) {
        // The flag is stored twice because each is read in a different place. chevronVisible makes
        // the adapter choose a padded row over a bare one. The selected flag is what bindCell
        // reads to show or hide the disclosure view.
        this.chevronVisible = show;
        setSelected(show);
    }
}
