package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.annotation.element.ElementInfo;
import com.annotation.element.PaintElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.ShapeType;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.AudioBubbleDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.Drawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.DrawerFactory;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.ImageDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SelectDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.TouchResult;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ElementSelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.LayerHost;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.SignDrawCallback;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;
import com.belrazo.binder.ui.annotation.pageview.tool.LayerTool;
import com.belrazo.binder.ui.annotation.pageview.tools.LayerToolManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer where elements are drawn and edited. It holds the drawer of the current tool and the
 * element being edited, in view coordinates.
 */
public class DrawLayer extends View implements PageLayer, PageLayer.PageLayerCallback, LayerTool {
    private static final String TAG = "DrawLayer";

    private ShapeDrawTool shapeDrawTool = ShapeDrawTool.Select;
    private Drawer drawer;
    private final Matrix matrix = new Matrix();
    private float pageWidth;
    private float pageHeight;
    private Integer strokeColor;
    private Integer fillColor;
    private float strokeWidth = 3f;
    private float fontSize;
    private ShapeType textTagData;
    private SignDrawCallback drawCallback;
    private ElementSelectCallback selectCallback;
    private LayerHost movableCallback;
    private CommentSelectListener pageControl;

    public DrawLayer(Context context) {
        super(context);
        LayerToolManager.getInstance().register(this);
    }

    public void setDrawCallback(SignDrawCallback drawCallback) {
        this.drawCallback = drawCallback;
        if (drawer != null) {
            drawer.setSignCallback(drawCallback);
        }
    }

    public void setSelectCallback(ElementSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
        if (drawer != null) {
            drawer.setSelectCallback(selectCallback);
        }
    }

    public void setMovableCallback(LayerHost movableCallback) {
        this.movableCallback = movableCallback;
        if (drawer != null) {
            drawer.setLayerHost(movableCallback);
        }
    }

    @Override
    public void setPageControl(CommentSelectListener pageControl) {
        this.pageControl = pageControl;
        if (drawer != null) {
            drawer.setCommentListener(pageControl);
        }
    }

    public ShapeDrawTool getShapeDrawTool() {
        return shapeDrawTool;
    }

    public void setShapeDrawTool(ShapeDrawTool tool) {
        setShapeDrawTool(tool, false);
    }

    /**
     * Switches to the drawer of the tool. The element being edited is kept when the tool stays
     * the same, or when keepElement is set.
     */
    public void setShapeDrawTool(ShapeDrawTool tool, boolean keepElement) {
        if (tool == null) {
            return;
        }
        if (tool == shapeDrawTool && drawer != null) {
            return;
        }
        ElementInfo current = keepElement && drawer != null ? drawer.getElement() : null;
        shapeDrawTool = tool;
        drawer = DrawerFactory.create(tool);
        if (drawer == null) {
            Log.w(TAG, "setShapeDrawTool: no drawer for {}", tool);
            invalidate();
            return;
        }
        configure(drawer);
        if (current != null) {
            drawer.setElement(current);
        }
        invalidate();
    }

    private void configure(Drawer d) {
        d.setSelectCallback(selectCallback);
        d.setSignCallback(drawCallback);
        d.setLayerHost(movableCallback);
        d.setCommentListener(pageControl);
        d.setLayerTool(this);
        d.setShapeType(textTagData);
        d.setBounds(getPageRect());
        d.setStrokeColor(strokeColor);
        d.setFillColor(fillColor);
        d.setStrokeWidth(strokeWidth);
        d.setFontSize(fontSize);
    }

    private RectF getPageRect() {
        RectF rect = new RectF(0, 0, pageWidth, pageHeight);
        matrix.mapRect(rect);
        return rect;
    }

    public ElementInfo getCurrentSvgElement() {
        return drawer != null ? drawer.getElement() : null;
    }

    public List<ElementInfo> getCurrentSvgElements() {
        if (drawer instanceof SelectDrawer) {
            return ((SelectDrawer) drawer).getElements();
        }
        return null;
    }

    private ElementInfo toView(ElementInfo pageElement) {
        ElementInfo copy = pageElement.copy();
        copy.applyMatrix(matrix);
        copy.setHidden(false);
        copy.setSelected(true);
        copy.setModified(false);
        return copy;
    }

    /**
     * Starts editing an element of the select layer.
     */
    public void selectElement(ElementInfo pageElement) {
        if (pageElement == null) {
            return;
        }
        // The Select tool's drawer holds an element of any tool, as it stands.
        if (drawer == null || shapeDrawTool != ShapeDrawTool.Select && shapeDrawTool != pageElement.getShapeDrawTool()) {
            setShapeDrawTool(pageElement.getShapeDrawTool());
        }
        if (drawer == null) {
            return;
        }
        // The element that the drawer already edits is in view coordinates, and stays as it is.
        if (drawer.getElement() != pageElement) {
            drawer.setElement(toView(pageElement));
        }
        invalidate();
    }

    public void selectElements(List<ElementInfo> pageElements) {
        if (!(drawer instanceof SelectDrawer)) {
            setShapeDrawTool(ShapeDrawTool.Select);
        }
        List<ElementInfo> copies = new ArrayList<>();
        for (ElementInfo element : pageElements) {
            copies.add(toView(element));
        }
        ((SelectDrawer) drawer).setElements(copies);
        invalidate();
    }

    /**
     * Ends editing without saving; the select layer shows its elements again.
     */
    public void resetSelection() {
        if (drawer != null) {
            drawer.clearElement();
        }
        LayerToolManager.getInstance().reset();
        invalidate();
    }

    public void clear() {
        if (drawer != null) {
            drawer.clearElement();
        }
        invalidate();
    }

    /**
     * Drops the edited element with the given id, so the saved one shows again.
     */
    public void restoreElement(String id) {
        ElementInfo current = getCurrentSvgElement();
        if (current != null && id != null && id.equals(current.getId())) {
            resetSelection();
        }
    }

    public void setBubbleTagData(BubbleTagData bubbleTagData) {
        if (!(drawer instanceof AudioBubbleDrawer)) {
            setShapeDrawTool(ShapeDrawTool.AudioBubble, true);
        }
        String name = null;
        int width = 0;
        int height = 0;
        if (bubbleTagData.bubbleResId != 0) {
            try {
                name = getResources().getResourceEntryName(bubbleTagData.bubbleResId);
                Drawable drawable = getResources().getDrawable(bubbleTagData.bubbleResId);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
            } catch (RuntimeException e) {
                Log.w(TAG, "setBubbleTagData: no bubble drawable {}", bubbleTagData.bubbleResId);
            }
        }
        float density = getResources().getDisplayMetrics().density;
        if (width <= 0 || height <= 0) {
            width = (int) (160 * density);
            height = (int) (100 * density);
        }
        ((AudioBubbleDrawer) drawer).updateBubble(bubbleTagData, name, width, height);
        invalidate();
    }

    /**
     * Places an image with the image tool, or with the signature tool when that is the current
     * one: at the last tap, or in the middle of the page.
     */
    public void loadImage(String path) {
        if (!(drawer instanceof ImageDrawer)) {
            setShapeDrawTool(ShapeDrawTool.Image);
        }
        ((ImageDrawer<?>) drawer).loadImage(path);
        ElementInfo element = drawer.getElement();
        if (element != null) {
            element.setSelected(true);
            element.setModified(true);
        }
        invalidate();
    }

    public void setTextTagData(ShapeType textTagData) {
        this.textTagData = textTagData;
        if (drawer != null) {
            drawer.setShapeType(textTagData);
        }
        ElementInfo current = getCurrentSvgElement();
        if (current instanceof PaintElement && textTagData != null && current.getShapeDrawTool() == ShapeDrawTool.Text) {
            PaintElement text = (PaintElement) current;
            if (textTagData.textColor != null) {
                text.setStrokeColor(textTagData.textColor);
            }
            if (textTagData.fontSize > 0) {
                text.setFontSize(textTagData.fontSize);
            }
            text.setFontFamily(textTagData.fontFamily);
            text.setBold((textTagData.fontStyle & Typeface.BOLD) != 0);
            text.setItalic((textTagData.fontStyle & Typeface.ITALIC) != 0);
            text.measureText();
            text.setModified(true);
            invalidate();
        }
    }

    /**
     * Places a new signing field of the given type in the view rectangle.
     */
    public void drawShape(int sx, int sy, int ex, int ey, int style) {
        if (shapeDrawTool != ShapeDrawTool.Sign || drawer == null) {
            setShapeDrawTool(ShapeDrawTool.Sign);
        }
        drawer.setFieldType(style);
        drawer.onLayout(Math.min(sx, ex), Math.min(sy, ey), Math.abs(ex - sx), Math.abs(ey - sy));
        invalidate();
    }

    public boolean isGestureEnabled() {
        return drawer != null && drawer.hasElement() && drawer.canScale();
    }

    /**
     * Hands the touch to the drawer; true when the drawer consumed it.
     */
    public boolean handleTouch(MotionEvent event) {
        if (drawer == null) {
            return false;
        }
        TouchResult result = drawer.onTouch(event);
        if (result == null) {
            return false;
        }
        if (result.invalidate) {
            invalidate();
            result.invalidate = false;
        }
        return result.intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void setStrokeColor(Integer color) {
        strokeColor = color;
        if (drawer != null) {
            drawer.setStrokeColor(color);
        }
        ElementInfo current = getCurrentSvgElement();
        if (current != null && color != null && !(current.getShapeDrawTool() == ShapeDrawTool.Sign)) {
            current.setStrokeColor(color);
            current.setModified(true);
            invalidate();
        }
    }

    public void setFillColor(Integer color) {
        fillColor = color;
        if (drawer != null) {
            drawer.setFillColor(color);
        }
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        if (drawer != null) {
            drawer.setStrokeWidth(width);
        }
        ElementInfo current = getCurrentSvgElement();
        if (current instanceof PaintElement && current.getShapeDrawTool() != ShapeDrawTool.Text
                && current.getShapeDrawTool() != ShapeDrawTool.Sign) {
            current.setStrokeWidth(width);
            current.setModified(true);
            invalidate();
        }
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (drawer != null) {
            drawer.setFontSize(fontSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawer != null) {
            drawer.draw(canvas);
        }
    }

    @Override
    public void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
        if (drawer != null) {
            drawer.setBounds(getPageRect());
        }
    }

    /**
     * Keeps the edited element on the same spot of the page when the page zooms or pans.
     */
    @Override
    public void updateMatrix(Matrix m) {
        Matrix change = new Matrix();
        matrix.invert(change);
        change.postConcat(m);
        matrix.set(m);
        if (drawer != null) {
            ElementInfo current = drawer.getElement();
            if (current != null) {
                boolean modified = current.isModified();
                current.applyMatrix(change);
                current.setModified(modified);
            }
            List<ElementInfo> list = getCurrentSvgElements();
            if (list != null) {
                for (ElementInfo element : list) {
                    boolean modified = element.isModified();
                    element.applyMatrix(change);
                    element.setModified(modified);
                }
            }
            drawer.setBounds(getPageRect());
        }
        invalidate();
    }

    @Override
    public Matrix getPageMatrix() {
        return new Matrix(matrix);
    }

    @Override
    public void invalidate(RectF dirty) {
        invalidate();
    }

    @Override
    public boolean onScale(float x, float y, float scaleFactorX, float scaleFactorY) {
        if (drawer != null && drawer.hasElement() && drawer.onScale(x, y, scaleFactorX, scaleFactorY)) {
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public boolean onRotate(int rotation) {
        if (drawer != null && drawer.hasElement() && drawer.onRotate(rotation)) {
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public void renameElement(String id, String name) {
        ElementInfo current = getCurrentSvgElement();
        if (current != null && id != null && id.equals(current.getId())) {
            current.setId(name);
        }
    }

    @Override
    public void resetTool() {
        if (drawer != null) {
            drawer.clearElement();
        }
        invalidate();
    }

    @Override
    public boolean onTouchDown(float x, float y) {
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

    @Override
    public boolean onTapPage(int contentType) {
        return false;
    }
}
