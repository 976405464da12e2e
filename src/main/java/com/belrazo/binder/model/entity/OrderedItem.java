package com.belrazo.binder.model.entity;

public class OrderedItem extends Member {
    private boolean selected;

    public long getSequence() {
        return super.getLongProperty("sequence");
    }

    /**
     * Status 30 counts as finished.
     */
    public boolean isFinished() {
        return super.getIntProperty("status") == 30;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A missing order number gives Float.MAX_VALUE, so such items sort last in ascending order.
     */
    public float getOrderNumber() {
        return super.getFloatProperty("order_number", Float.MAX_VALUE);
    }

}
