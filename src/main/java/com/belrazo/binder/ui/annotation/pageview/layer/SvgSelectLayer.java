package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.annotation.element.ElementInfo;
import com.annotation.element.FieldElement;
import com.annotation.element.SvgResourceElement;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.annotation.model.ElementModel;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.history.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ElementSelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;
import com.belrazo.binder.ui.annotation.pageview.tools.LayerTool;
import com.belrazo.binder.ui.annotation.pageview.tools.LayerToolManager;
import com.belrazo.util.Log;
import com.svg.core.parser.SvgParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved annotation elements of a page, drawn in page coordinates over the page image. A tap
 * on an element hands it to the select callback; saving and deleting go to the page control.
 */
public class SvgSelectLayer extends View implements PageLayer, PageLayer.PageLayerCallback, LayerTool {
    private static final String TAG = "SvgSelectLayer";

    private final Map<String, ElementInfo> elements = new LinkedHashMap<>();
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private float pageWidth;
    private float pageHeight;
    private final PointF downPoint = new PointF();
    private ElementSelectCallback selectCallback;
    private CommentSelectListener pageControl;
    private ModelCallback modelCallback;

    public SvgSelectLayer(Context context) {
        super(context);
        LayerToolManager.getInstance().register(this);
    }

    public void setSelectCallback(ElementSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void setPageControl(CommentSelectListener pageControl) {
        this.pageControl = pageControl;
    }

    public void setModelCallback(ModelCallback modelCallback) {
        this.modelCallback = modelCallback;
        for (ElementInfo element : elements.values()) {
            element.setModelCallback(modelCallback);
            element.refresh();
        }
        invalidate();
    }

    @Override
    public void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
    }

    @Override
    public void updateMatrix(Matrix m) {
        matrix.set(m);
        matrix.invert(inverse);
        invalidate();
    }

    /**
     * The zoom of the page: view pixels per page unit.
     */
    public float getScale() {
        return matrix.mapRadius(1f);
    }

    /**
     * Adds or replaces the element with the given id from its SVG tag; true when it is new.
     */
    public boolean addSvg(String id, int elementType, String svgTag) {
        List<ElementInfo> parsed;
        try {
            parsed = SvgParser.parse(svgTag).getElements();
        } catch (Exception e) {
            Log.e(TAG, "addSvg: cannot parse svg tag of {}", id, e);
            return false;
        }
        if (parsed.isEmpty()) {
            return false;
        }
        ElementInfo element = parsed.get(0);
        element.setId(id);
        if (elementType != 0 && element.getType() == 0) {
            element.setType(elementType);
        }
        element.setModel(new ElementModel(id, elementType, svgTag));
        element.setModelCallback(modelCallback);
        element.setModified(false);
        ElementInfo old = elements.get(id);
        if (old != null) {
            element.setHidden(old.isHidden());
        }
        element.refresh();
        elements.put(id, element);
        invalidate();
        return old == null;
    }

    public void deleteSvg(String id, boolean redraw) {
        elements.remove(id);
        if (redraw) {
            invalidate();
        }
    }

    public void deleteAllSvgs() {
        elements.clear();
        invalidate();
    }

    public ElementInfo findElementById(String id) {
        return id == null ? null : elements.get(id);
    }

    public List<ElementInfo> getElements() {
        return new ArrayList<>(elements.values());
    }

    private boolean matchesTool(ElementInfo element, ShapeDrawTool tool) {
        return tool == null || tool == ShapeDrawTool.Select || tool == ShapeDrawTool.Eraser
                || tool == ShapeDrawTool.None || element.getShapeDrawTool() == tool;
    }

    /**
     * The topmost shown element at the view point that the tool can pick.
     */
    public ElementInfo findElementAt(float x, float y, ShapeDrawTool tool) {
        float[] point = {x, y};
        inverse.mapPoints(point);
        List<ElementInfo> list = new ArrayList<>(elements.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            ElementInfo element = list.get(i);
            if (!element.isHidden() && matchesTool(element, tool) && element.isHit(new PointF(point[0], point[1]))) {
                return element;
            }
        }
        return null;
    }

    public List<ElementInfo> findElementsInRect(RectF viewRect, ShapeDrawTool tool) {
        RectF rect = new RectF(viewRect);
        inverse.mapRect(rect);
        List<ElementInfo> found = new ArrayList<>();
        for (ElementInfo element : elements.values()) {
            if (!element.isHidden() && matchesTool(element, tool) && rect.contains(element.getBounds())) {
                found.add(element);
            }
        }
        return found;
    }

    public void setElementHidden(String id, boolean hidden) {
        ElementInfo element = findElementById(id);
        if (element != null) {
            element.setHidden(hidden);
            invalidate();
        }
    }

    /**
     * Deletes the element and asks the page control to delete it from the store; undo brings it
     * back.
     */
    public void deleteElement(final String id) {
        final ElementInfo element = elements.remove(id);
        invalidate();
        if (element == null) {
            return;
        }
        if (element.getModel() != null && pageControl != null) {
            pageControl.onElementDeleted(id, element.getType());
        }
        UndoRedoManager.getInstance().push(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                element.setHidden(false);
                element.setModel(null);
                elements.put(id, element);
                saveElement(element, null);
                invalidate();
            }

            @Override
            public void redo() {
                deleteElement(id);
            }
        });
    }

    /**
     * Draws the element last, above the others.
     */
    public void bringToFront(String id) {
        ElementInfo element = elements.remove(id);
        if (element != null) {
            elements.put(id, element);
            invalidate();
        }
    }

    public void deleteElements(List<String> ids) {
        for (String id : ids) {
            deleteElement(id);
        }
    }

    public void removeElement(String id) {
        deleteElement(id);
    }

    /**
     * Takes an element edited in view coordinates back into the page.
     */
    public void updateElement(ElementInfo viewElement) {
        ElementInfo element = viewElement.copy();
        element.applyMatrix(inverse);
        element.setHidden(false);
        element.setSelected(false);
        ElementInfo old = elements.get(element.getId());
        element.setModel(old != null ? old.getModel() : null);
        element.setModelCallback(modelCallback);
        elements.put(element.getId(), element);
        invalidate();
    }

    /**
     * Hands the element's SVG tag to the page control to store; undo restores the tag it had.
     */
    public void saveElement(ElementInfo viewElement, ApiCallbacks.Callback<Void> callback) {
        final ElementInfo element = findElementById(viewElement.getId());
        if (element == null) {
            return;
        }
        final ElementModel previous = element.getModel();
        final String svgTag = element.toSvg();
        final boolean isNew = previous == null;
        element.setModified(false);
        element.setModel(new ElementModel(element.getId(), element.getType(), svgTag));
        if (pageControl != null) {
            List<String> names = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            element.collectResources(names, paths);
            pageControl.onElementSaved(element.getId(), svgTag, element.getType(), names, paths, isNew, callback);
        } else if (callback != null) {
            callback.onError(-1, "No page control");
        }
        // The element's id is read when the action runs: the server's id replaces the new
        // element's own once it is created (renameElement).
        UndoRedoManager.getInstance().push(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                String id = element.getId();
                if (previous == null) {
                    deleteElement(id);
                } else {
                    addSvg(id, previous.getType(), previous.getSvgTag());
                    saveElement(findElementById(id), null);
                }
            }

            @Override
            public void redo() {
                String id = element.getId();
                addSvg(id, element.getType(), svgTag);
                ElementInfo redone = findElementById(id);
                if (previous == null) {
                    redone.setModel(null);
                }
                saveElement(redone, null);
            }
        });
    }

    public void saveElements(List<ElementInfo> list) {
        for (ElementInfo element : list) {
            ElementInfo saved = findElementById(element.getId());
            if (saved != null && (element.isModified() || saved.getModel() == null)) {
                saveElement(saved, null);
            } else if (saved != null) {
                saved.setHidden(false);
            }
        }
        invalidate();
    }

    /**
     * Moves the element to a new id, as when the server gives a new element its id.
     */
    @Override
    public void renameElement(String id, String name) {
        ElementInfo element = elements.remove(id);
        if (element == null || TextUtils.isEmpty(name)) {
            if (element != null) {
                elements.put(id, element);
            }
            return;
        }
        element.setId(name);
        if (element.getModel() != null) {
            element.setModel(new ElementModel(name, element.getModel().getType(), element.getModel().getSvgTag()));
        }
        elements.put(name, element);
    }

    /**
     * Fetches the local path of the image of an image or field element.
     */
    public void loadResource(String id, ApiCallbacks.Callback<String> callback) {
        ElementInfo element = findElementById(id);
        String name = null;
        if (element instanceof SvgResourceElement) {
            name = ((SvgResourceElement) element).getResourceName();
        } else if (element instanceof FieldElement) {
            name = ((FieldElement) element).getResourceName();
        }
        if (TextUtils.isEmpty(name) || modelCallback == null) {
            callback.onError(404, "No resource for element " + id);
            return;
        }
        modelCallback.fetchImagePath(id, name, callback);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int save = canvas.save();
        canvas.concat(matrix);
        for (ElementInfo element : elements.values()) {
            element.draw(canvas);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        downPoint.set(x, y);
        return false;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        return false;
    }

    @Override
    public boolean onScroll(float startX, float startY, float dx, float dy) {
        return false;
    }

    @Override
    public void onReset() {
        invalidate();
    }

    @Override
    public void onFinish() {
    }

    /**
     * A tap on a shown element selects it.
     */
    @Override
    public boolean onTapPage(int contentType) {
        if (getVisibility() != VISIBLE || selectCallback == null) {
            return false;
        }
        ElementInfo element = findElementAt(downPoint.x, downPoint.y, ShapeDrawTool.Select);
        if (element == null) {
            return false;
        }
        selectCallback.onElementSelected(element);
        return true;
    }

    @Override
    public boolean onScale(float x, float y, float scaleFactorX, float scaleFactorY) {
        return false;
    }

    @Override
    public boolean onRotate(int rotation) {
        return false;
    }

    /**
     * Shows again the elements hidden while they were edited.
     */
    @Override
    public void resetTool() {
        for (ElementInfo element : elements.values()) {
            element.setHidden(false);
        }
        invalidate();
    }
}
