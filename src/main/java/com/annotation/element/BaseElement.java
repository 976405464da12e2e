/*
 * Abstract base of annotation page elements. It keeps per-element flags for lock, layer,
 * selection, visibility, deletion and modification, an undo kind and index, and a backing model.
 * Geometry is left to subclasses through getBounds, and hit-testing builds on that bounds.
 */
package com.annotation.element;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ElementModel;

import java.util.ArrayList;

public abstract class BaseElement implements Cloneable {
    private boolean locked = false;
    private int layer = 0;
    private boolean selected = false;
    private boolean hidden = false;
    private boolean deleted = false;
    private UndoType undoType;
    protected ElementModel model = null;
    private int undoIndex;
    private boolean modified = false;

    /**
     * Copies every flag, the undo state and the model reference from the given element, but this
     * element keeps its own modified flag. The model object is shared, not duplicated.
     */
    public void copyFrom(BaseElement element) {
        locked = element.locked;
        layer = element.layer;
        selected = element.selected;
        hidden = element.hidden;
        deleted = element.deleted;
        undoType = element.undoType;
        model = element.model;
        undoIndex = element.undoIndex;
    }

    /**
     * A null point never hits. Otherwise the test uses RectF.contains, so the left and top edges
     * count as inside and the right and bottom edges do not.
     */
    public boolean containsPoint(PointF pt) {
        if (pt == null) {
            return false;
        }

        RectF rect = getBounds();
        return rect.contains(pt.x, pt.y);
    }

    abstract public RectF getBounds();

    public ElementModel getModel() {
        return model;
    }

    public boolean isDeletable() {
        return false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean hasConflicts(ArrayList<String> a, ArrayList<String> b) {
        return false;
    }

    /**
     * Object.clone makes a shallow copy, so a clone shares its model object with its source.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static enum UndoType {
        kUndoTypeNone, kUndoTypeAdded, kUndoTypeRemoved, kUndoTypeUpdate
    }

}
