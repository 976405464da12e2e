/*
 * Marks a date as active or dismissed. One constructor sets the date and the active flag, and the
 * other sets only the dismissed flag.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

/**
 * 日期状态对象
 *
 */
public class DateState {

    private boolean active;

    private Date date;

    private boolean dismissed = false;

    public DateState(Date date, boolean active) {
        this.date = date;
        this.active = active;
    }

    /**
     * With this constructor the date stays null and active stays false, so getDate returns null
     * for objects made this way.
     */
    public DateState(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public Date getDate() {
        return date;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Whether the day has a meet, which marks it active.
     */
    public void setHasMeet(boolean hasMeet) {
        setActive(hasMeet);
    }
}
