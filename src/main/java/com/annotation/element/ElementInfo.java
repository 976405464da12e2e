package com.annotation.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ElementModel;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ModelCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An annotation element: a shape, a text, an image, a bubble or a signature field. Elements are
 * read from and written to SVG tags (see {@link com.svg.core.parser.SvgParser}); the select layer
 * draws them in page coordinates, and the draw layer edits a copy mapped into view coordinates.
 */
public abstract class ElementInfo extends BaseElement {
    private static final String TAG = "ElementInfo";

    protected String id;
    protected String tagId;
    protected String name;
    protected String ownerId;
    protected String userId;
    protected String label;
    protected float labelFontSize;
    protected int type;
    protected Integer strokeColor;
    protected Integer fillColor;
    protected float strokeWidth;
    protected float rotation;
    protected boolean editable = true;
    protected Map<String, Object> metadata;
    /**
     * The drawn shape of a signature field while it has no value.
     */
    protected SvgSignElement svgElement;
    protected ModelCallback modelCallback;
    protected ApiCallbacks.Callback<Void> callback;
    /**
     * Handle hit by the last isOnResizeHandle; resize drags it.
     */
    protected PointF lastTouch = new PointF();
    protected boolean layoutDirty = true;

    private Paint selectionPaint;
    private Paint handlePaint;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The tool that draws and edits this element.
     */
    public abstract ShapeDrawTool getShapeDrawTool();

    public Integer getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
        layoutDirty = true;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
        layoutDirty = true;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        layoutDirty = true;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = ((rotation % 360) + 360) % 360;
        setModified(true);
    }

    public void rotate(int degrees) {
        setRotation(rotation + degrees);
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isUnlocked() {
        return !isLocked();
    }

    public void setUnlocked(boolean unlocked) {
        setLocked(!unlocked);
    }

    public void setModelCallback(ModelCallback modelCallback) {
        this.modelCallback = modelCallback;
    }

    public void setCallback(ApiCallbacks.Callback<Void> callback) {
        this.callback = callback;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelFontSize(float fontSize) {
        this.labelFontSize = fontSize;
    }

    public void setModel(ElementModel model) {
        this.model = model;
    }

    /**
     * Lays the element out again if a property changed since the last layout.
     */
    public void prepare() {
        if (layoutDirty) {
            layoutDirty = false;
            updateLayout();
        }
    }

    /**
     * Rebuilds paths, text layout and the like from the element's properties.
     */
    public void updateLayout() {
    }

    public void refresh() {
        layoutDirty = true;
        prepare();
    }

    public void draw(Canvas canvas) {
        if (isHidden()) {
            return;
        }
        prepare();
        render(canvas);
    }

    /**
     * Draws the element, and its selection outline and handles while it is selected.
     */
    public void render(Canvas canvas) {
        float angle = rotation;
        RectF bounds = getBounds();
        int save = canvas.save();
        if (angle != 0 && rotatesOnCanvas()) {
            canvas.rotate(angle, bounds.centerX(), bounds.centerY());
        }
        drawContent(canvas);
        if (isSelected()) {
            drawSelection(canvas);
        }
        canvas.restoreToCount(save);
    }

    /**
     * Whether render rotates the canvas by the element's rotation; elements that hold rotated
     * points themselves return false.
     */
    protected boolean rotatesOnCanvas() {
        return true;
    }

    public abstract void drawContent(Canvas canvas);

    public void drawSelection(Canvas canvas) {
        if (selectionPaint == null) {
            selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setColor(selectionColor);
        }
        selectionPaint.setStrokeWidth(AnnotationManager.getInstance().getDensity());
        RectF bounds = new RectF(getBounds());
        float inset = -AnnotationManager.getInstance().getDensity() * 4;
        bounds.inset(inset, inset);
        canvas.drawRect(bounds, selectionPaint);
        drawHandles(canvas);
    }

    protected void drawHandles(Canvas canvas) {
        if (handlePaint == null) {
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handlePaint.setStyle(Paint.Style.FILL);
            handlePaint.setColor(selectionColor);
        }
        List<PointF> points = getPoints();
        if (points == null) {
            return;
        }
        float radius = getHandleRadius();
        for (PointF point : points) {
            canvas.drawCircle(point.x, point.y, radius, handlePaint);
        }
    }

    /**
     * Selection color of every element, set from the branding color.
     */
    public static int selectionColor = Color.parseColor("#5392FF");

    protected float getHandleRadius() {
        return AnnotationManager.getInstance().getDensity() * 6;
    }

    /**
     * The points of the element's handles, in the element's coordinates. Never null.
     */
    public List<PointF> getPoints() {
        return new ArrayList<>();
    }

    public RectF getRect() {
        return getBounds();
    }

    /**
     * The area to redraw for this element: its bounds with room for the selection and handles.
     */
    public RectF getDirtyRect() {
        RectF rect = new RectF(getBounds());
        float margin = -(getHandleRadius() * 2 + AnnotationManager.getInstance().getDensity() * 4 + strokeWidth);
        rect.inset(margin, margin);
        if (rotation != 0) {
            Matrix m = new Matrix();
            m.setRotate(rotation, rect.centerX(), rect.centerY());
            m.mapRect(rect);
        }
        return rect;
    }

    public abstract void moveBy(float dx, float dy);

    public void offsetBy(float dx, float dy) {
        moveBy(dx, dy);
    }

    /**
     * Resizes by dragging the handle found by isOnResizeHandle to the given point.
     */
    public abstract void resize(float touchX, float touchY);

    public void resizeTo(float touchX, float touchY) {
        resize(touchX, touchY);
        setModified(true);
        layoutDirty = true;
    }

    public void dragPoint(float touchX, float touchY) {
        resize(touchX, touchY);
    }

    /**
     * Maps the element between page and view coordinates.
     */
    public abstract void applyMatrix(Matrix matrix);

    public boolean isInside(float x, float y) {
        return getBounds().contains(x, y);
    }

    /**
     * A tap hits the element within a touch radius around its bounds.
     */
    public boolean isHit(PointF point) {
        if (point == null) {
            return false;
        }
        RectF rect = new RectF(getBounds());
        float slop = -AnnotationManager.getInstance().getDensity() * 8;
        rect.inset(slop, slop);
        return rect.contains(point.x, point.y);
    }

    /**
     * True when the point is on one of the handles; that handle becomes lastTouch.
     */
    public boolean isOnResizeHandle(PointF point) {
        float radius = getHandleRadius() * 2.5f;
        for (PointF handle : getPoints()) {
            if (Math.hypot(handle.x - point.x, handle.y - point.y) <= radius) {
                lastTouch.set(handle.x, handle.y);
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a field has its value; other elements are never filled.
     */
    public boolean isFilled() {
        return false;
    }

    /**
     * Sets a new field up for the member it is being placed for.
     */
    public void initField() {
        Member member = AnnotationManager.getInstance().getCurrentMember();
        if (member == null) {
            member = AnnotationManager.getInstance().getMyMember();
        }
        if (ownerId == null && member != null) {
            ownerId = member.getId();
            userId = member.getUserId();
        }
        setModified(true);
    }

    /**
     * Copies the identity and style of another element.
     */
    public void loadFrom(ElementInfo ei) {
        copyFrom(ei);
        id = ei.id;
        tagId = ei.tagId;
        name = ei.name;
        ownerId = ei.ownerId;
        userId = ei.userId;
        label = ei.label;
        type = ei.type;
        strokeColor = ei.strokeColor;
        fillColor = ei.fillColor;
        strokeWidth = ei.strokeWidth;
        rotation = ei.rotation;
        editable = ei.editable;
        metadata = ei.metadata == null ? null : new HashMap<>(ei.metadata);
        modelCallback = ei.modelCallback;
        callback = ei.callback;
        layoutDirty = true;
    }

    protected boolean isCurrentUser(String ownerId) {
        Member user = AnnotationManager.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(ownerId)) {
            return false;
        }
        return ownerId.equals(user.getId()) || ownerId.equals(user.getUserId());
    }

    protected int getMemberColor(String ownerId) {
        Member member = AnnotationManager.getInstance().getMember(ownerId);
        return member == null ? Color.GRAY : member.getRank();
    }

    /**
     * The member's fill color, or -1 when the member is unknown or has none.
     */
    protected int getMemberFillColor(String ownerId) {
        Member member = AnnotationManager.getInstance().getMember(ownerId);
        if (member == null || member.getFillColor() == 0) {
            return -1;
        }
        return member.getFillColor();
    }

    /**
     * Adds the image files the element's SVG tag names: their names and local paths.
     */
    public void collectResources(List<String> names, List<String> paths) {
    }

    /**
     * Writes the element as an SVG tag.
     */
    public abstract String toSvg();

    /**
     * Reads the element from the attributes of its SVG tag.
     */
    public void loadAttributes(Map<String, String> attrs) {
        id = valueOr(attrs.get("id"), id);
        name = attrs.get("data-name");
        ownerId = attrs.get("data-owner");
        userId = attrs.get("data-user");
        label = attrs.get("data-label");
        if (attrs.containsKey("data-type")) {
            type = parseInt(attrs.get("data-type"), type);
        }
        strokeColor = parseColor(attrs.get("stroke"));
        fillColor = parseColor(attrs.get("fill"));
        strokeWidth = parseFloat(attrs.get("stroke-width"), strokeWidth);
        rotation = parseFloat(attrs.get("data-rotation"), 0);
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            if (entry.getKey().startsWith("data-meta-")) {
                if (metadata == null) {
                    metadata = new HashMap<>();
                }
                metadata.put(entry.getKey().substring("data-meta-".length()), entry.getValue());
            }
        }
        layoutDirty = true;
    }

    /**
     * Writes the attributes that every element shares.
     */
    protected void writeAttributes(StringBuilder sb) {
        attr(sb, "id", id);
        if (type != 0) {
            attr(sb, "data-type", String.valueOf(type));
        }
        attr(sb, "data-name", name);
        attr(sb, "data-owner", ownerId);
        attr(sb, "data-user", userId);
        attr(sb, "data-label", label);
        attr(sb, "stroke", colorString(strokeColor));
        attr(sb, "fill", fillColor == null ? "none" : colorString(fillColor));
        if (strokeWidth != 0) {
            attr(sb, "stroke-width", format(strokeWidth));
        }
        if (rotation != 0) {
            attr(sb, "data-rotation", format(rotation));
        }
        if (metadata != null) {
            for (Map.Entry<String, Object> entry : metadata.entrySet()) {
                attr(sb, "data-meta-" + entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    protected static void attr(StringBuilder sb, String name, String value) {
        if (value == null) {
            return;
        }
        sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    protected static String escape(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    protected static String format(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    protected static String colorString(Integer color) {
        if (color == null) {
            return null;
        }
        int alpha = Color.alpha(color);
        String rgb = String.format("#%06X", 0xFFFFFF & color);
        return alpha == 255 ? rgb : rgb + String.format("%02X", alpha);
    }

    /**
     * Reads "#RRGGBB", "#RRGGBBAA" or "rgb(r,g,b)"; "none" and unreadable values give null.
     */
    protected static Integer parseColor(String value) {
        if (TextUtils.isEmpty(value) || "none".equals(value)) {
            return null;
        }
        try {
            if (value.startsWith("#") && value.length() == 9) {
                int rgb = (int) Long.parseLong(value.substring(1, 7), 16);
                int alpha = Integer.parseInt(value.substring(7), 16);
                return (alpha << 24) | rgb;
            }
            if (value.startsWith("rgb(")) {
                String[] parts = value.substring(4, value.length() - 1).split(",");
                return Color.rgb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return null;
        }
    }

    protected static float parseFloat(String value, float fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Float.parseFloat(value.replace("px", "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    protected static int parseInt(String value, int fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String valueOr(String value, String fallback) {
        return value != null ? value : fallback;
    }

    /**
     * A deep enough copy to edit without touching the original.
     */
    public ElementInfo copy() {
        try {
            ElementInfo copy = (ElementInfo) clone();
            copy.lastTouch = new PointF(lastTouch.x, lastTouch.y);
            copy.metadata = metadata == null ? null : new HashMap<>(metadata);
            copy.selectionPaint = null;
            copy.handlePaint = null;
            if (svgElement != null) {
                copy.svgElement = (SvgSignElement) svgElement.copy();
            }
            copy.copyState(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets subclasses copy their own mutable state (paths, lists, paints) into a new copy.
     */
    protected void copyState(ElementInfo source) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", type=" + type + ", bounds=" + getBounds() + "}";
    }
}
