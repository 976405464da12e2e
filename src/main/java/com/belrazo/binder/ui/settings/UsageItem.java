/*
 * Cell item carrying usage figures for the usage row: progress for its bar, used and limit
 * amounts, and days in the cycle. A limit of 0 is shown as unlimited.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.list.CellItem;

public class UsageItem extends CellItem {

    private int progress;
    private int cycleDays;
    private long used;
    private long limit;

    public int getProgress() {
        return progress;
    }

    public int getCycleDays() {
        return cycleDays;
    }

    public long getLimit() {
        return limit;
    }

    public long getUsed() {
        return used;
    }
}
