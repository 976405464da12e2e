package com.belrazo.binder.ui.event;

import android.os.Bundle;

/**
 * An event posted on the bus: a type code that subscribers switch on, an optional data object, an
 * optional item beside it (the files, items or entry that setItems gives, read by getItem) and an
 * optional bundle of extras.
 */
public class BusEvent {
    private static final String TAG = "BusEvent";

    private final int type;
    private Object data;
    /** A second object beside data: the files, items or entry that the event carries. */
    private Object item;
    private Bundle extras;
    /**
     * A status code that travels with the event, 0 unless set.
     */
    public int status;

    public BusEvent(int type) {
        this(null, type);
    }

    public BusEvent(Object data, int type) {
        this.data = data;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public Object getItem() {
        return item;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setItems(Object data) {
        this.item = data;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
