/*
 * An item adapter that also holds a label and a value of the item type. It only stores them;
 * nothing shown here reads them.
 */
package com.belrazo.binder.ui.list;

import android.content.Context;

import com.belrazo.binder.ui.common.ItemListAdapter;

public abstract class KeyedAdapter<T> extends ItemListAdapter<T> {

    public KeyedAdapter(Context context) {
        super(context);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    private String label;
    private T value;
}
