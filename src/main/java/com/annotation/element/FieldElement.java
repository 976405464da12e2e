package com.annotation.element;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationManager;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A signing field that holds an image once filled: the signature (type 60) and initials (type
 * 70). Its value is the name of the signed image.
 */
public class FieldElement extends BaseTextElement {
    protected Paint fieldPaint;
    protected boolean signable;
    protected boolean active;
    protected boolean showBorder;
    protected float fieldWidth;
    protected float fieldHeight;
    protected String filePath;
    protected String resourceName;
    private Bitmap bitmap;
    private String bitmapPath;
    private Paint borderPaint;

    public String getFilePath() {
        return filePath;
    }

    /**
     * Sets the local image file that fills the field.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        setModified(true);
        layoutDirty = true;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
        setModified(true);
    }

    @Override
    public String getValue() {
        if (!TextUtils.isEmpty(resourceName)) {
            return resourceName;
        }
        return text;
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(getValue());
    }

    protected Paint getFieldPaint() {
        if (fieldPaint == null) {
            fieldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fieldPaint.setStyle(Paint.Style.FILL);
            fieldPaint.setColor(Color.TRANSPARENT);
        }
        return fieldPaint;
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        fieldWidth = width;
        fieldHeight = height;
    }

    public void createSvgElement() {
        svgElement = new SvgSignElement(this);
        svgElement.setX(left);
        svgElement.setY(top);
        svgElement.setWidth(width);
        svgElement.setHeight(height);
        svgElement.setFontSize(fontSize);
        svgElement.setLabel(label);
        svgElement.rebuildPath();
    }

    /**
     * In move mode the field moves by the offset; otherwise it goes back by the offset it was
     * moved.
     */
    public void moveOrReset(float dX, float dY, boolean isMoveMode) {
        if (isMoveMode) {
            moveBy(dX, dY);
        } else {
            moveBy(-dX, -dY);
        }
    }

    private Bitmap getBitmap() {
        String path = filePath;
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        if (bitmap == null || !path.equals(bitmapPath)) {
            bitmap = BitmapFactory.decodeFile(path);
            bitmapPath = path;
        }
        return bitmap;
    }

    @Override
    public void drawContent(Canvas canvas) {
        RectF bounds = getBounds();
        Bitmap image = getBitmap();
        if (image != null) {
            float scale = Math.min(bounds.width() / image.getWidth(), bounds.height() / image.getHeight());
            float w = image.getWidth() * scale;
            float h = image.getHeight() * scale;
            RectF target = new RectF(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2,
                    bounds.centerY() + h / 2);
            canvas.drawBitmap(image, null, target, null);
        } else {
            canvas.drawRoundRect(bounds, 9, 9, getFieldPaint().getColor() == 0 ? getBoxPaint() : getFieldPaint());
            super.drawContent(canvas);
        }
        if (showBorder || active && AnnotationManager.getInstance().getMode() == 2) {
            if (borderPaint == null) {
                borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
            }
            borderPaint.setColor(active ? selectionColor : Color.GRAY);
            borderPaint.setStrokeWidth(AnnotationManager.getInstance().getDensity());
            canvas.drawRoundRect(bounds, 9, 9, borderPaint);
        }
    }

    @Override
    protected void copyState(ElementInfo source) {
        super.copyState(source);
        fieldPaint = null;
        borderPaint = null;
    }

    @Override
    public void loadFrom(ElementInfo ei) {
        super.loadFrom(ei);
        if (ei instanceof FieldElement) {
            filePath = ((FieldElement) ei).filePath;
            resourceName = ((FieldElement) ei).resourceName;
        }
    }

    @Override
    public void loadAttributes(Map<String, String> attrs) {
        super.loadAttributes(attrs);
        resourceName = attrs.get("href");
        if (resourceName == null) {
            resourceName = attrs.get("xlink:href");
        }
    }

    @Override
    public void collectResources(List<String> names, List<String> paths) {
        if (!TextUtils.isEmpty(resourceName) && !TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            names.add(resourceName);
            paths.add(filePath);
        }
    }

    /**
     * The image of a filled field is fetched through the model callback.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(resourceName) && modelCallback != null) {
            SvgResourceElement.fetchPath(this, resourceName, new SvgResourceElement.PathListener() {
                @Override
                public void onPath(String path) {
                    filePath = path;
                }
            });
        }
    }

    @Override
    public String toSvg() {
        StringBuilder sb = new StringBuilder("<image");
        writeBox(sb);
        attr(sb, "href", resourceName);
        writeAttributes(sb);
        sb.append("/>");
        return sb.toString();
    }
}
