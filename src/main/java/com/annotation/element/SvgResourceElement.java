package com.annotation.element;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An image on the page: an inserted picture or a drawn signature. The image is a local file; one
 * read from SVG names a resource, whose local path the model callback fetches.
 */
public class SvgResourceElement extends ElementInfo {
    private static final String TAG = "SvgResourceElement";

    protected float x;
    protected float y;
    protected float width;
    protected float height;
    protected String filePath;
    protected String resourceName;
    protected ShapeDrawTool tool = ShapeDrawTool.Image;
    private Bitmap bitmap;
    private String bitmapPath;
    private Paint placeholderPaint;

    public SvgResourceElement() {
    }

    public SvgResourceElement(ShapeDrawTool tool) {
        this.tool = tool;
    }

    @Override
    public ShapeDrawTool getShapeDrawTool() {
        return tool;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        setModified(true);
    }

    /**
     * Sets the local path fetched for the resource, without marking the element changed.
     */
    public void setResourcePath(String path) {
        this.filePath = path;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
        setModified(true);
    }

    @Override
    public RectF getBounds() {
        return new RectF(x, y, x + width, y + height);
    }

    @Override
    public void updateLayout() {
        if (width < 0) {
            x += width;
            width = -width;
        }
        if (height < 0) {
            y += height;
            height = -height;
        }
    }

    protected Bitmap getBitmap() {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        if (bitmap == null || !filePath.equals(bitmapPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= 1024 || options.outHeight / (sample * 2) >= 1024) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "decode image", e);
                bitmap = null;
            }
            bitmapPath = filePath;
        }
        return bitmap;
    }

    @Override
    public void drawContent(Canvas canvas) {
        RectF bounds = getBounds();
        Bitmap image = getBitmap();
        if (image != null) {
            canvas.drawBitmap(image, null, bounds, null);
        } else {
            if (placeholderPaint == null) {
                placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                placeholderPaint.setStyle(Paint.Style.STROKE);
                placeholderPaint.setColor(Color.LTGRAY);
            }
            placeholderPaint.setStrokeWidth(AnnotationManager.getInstance().getDensity());
            canvas.drawRect(bounds, placeholderPaint);
        }
    }

    @Override
    public List<PointF> getPoints() {
        List<PointF> handles = new ArrayList<>();
        handles.add(new PointF(x + width, y + height));
        return handles;
    }

    @Override
    public void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        setModified(true);
    }

    /**
     * Scales around the center.
     */
    public void scale(float factor) {
        float cx = x + width / 2;
        float cy = y + height / 2;
        width *= factor;
        height *= factor;
        x = cx - width / 2;
        y = cy - height / 2;
        setModified(true);
    }

    /**
     * True while the element, as rotated, lies within the page.
     */
    public boolean isInBounds() {
        RectF region = AnnotationManager.getInstance().getValidRegion();
        if (region == null) {
            return true;
        }
        RectF rect = getBounds();
        if (rotation != 0) {
            Matrix m = new Matrix();
            m.setRotate(rotation, rect.centerX(), rect.centerY());
            m.mapRect(rect);
        }
        return region.contains(rect);
    }

    /**
     * Drags the bottom-right corner, keeping the aspect ratio.
     */
    @Override
    public void resize(float touchX, float touchY) {
        float newWidth = Math.max(touchX - x, AnnotationManager.getInstance().getDensity() * 16);
        if (width > 0) {
            height = height * newWidth / width;
        }
        width = newWidth;
        lastTouch.set(x + width, y + height);
        setModified(true);
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        RectF rect = getBounds();
        matrix.mapRect(rect);
        x = rect.left;
        y = rect.top;
        width = rect.width();
        height = rect.height();
        strokeWidth *= matrix.mapRadius(1f);
    }

    @Override
    public void collectResources(List<String> names, List<String> paths) {
        if (!TextUtils.isEmpty(resourceName) && !TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            names.add(resourceName);
            paths.add(filePath);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if ((TextUtils.isEmpty(filePath) || !new File(filePath).exists()) && !TextUtils.isEmpty(resourceName)) {
            fetchPath(this, resourceName, new PathListener() {
                @Override
                public void onPath(String path) {
                    setResourcePath(path);
                }
            });
        }
    }

    interface PathListener {
        void onPath(String path);
    }

    /**
     * Asks the element's model callback for the local path of a named resource.
     */
    static void fetchPath(final ElementInfo element, String resourceName, final PathListener listener) {
        if (element.modelCallback == null) {
            return;
        }
        element.modelCallback.fetchImagePath(element.getId(), resourceName, new ApiCallbacks.Callback<String>() {
            @Override
            public void onCompleted(String path) {
                listener.onPath(path);
                if (element.callback != null) {
                    element.callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchImagePath: errorCode = {}, message = {}", errorCode, message);
                if (element.callback != null) {
                    element.callback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    protected void copyState(ElementInfo source) {
        placeholderPaint = null;
    }

    @Override
    public void loadFrom(ElementInfo ei) {
        super.loadFrom(ei);
        if (ei instanceof SvgResourceElement) {
            SvgResourceElement re = (SvgResourceElement) ei;
            x = re.x;
            y = re.y;
            width = re.width;
            height = re.height;
            filePath = re.filePath;
            resourceName = re.resourceName;
            tool = re.tool;
        }
    }

    @Override
    public void loadAttributes(Map<String, String> attrs) {
        super.loadAttributes(attrs);
        x = parseFloat(attrs.get("x"), 0);
        y = parseFloat(attrs.get("y"), 0);
        width = parseFloat(attrs.get("width"), 0);
        height = parseFloat(attrs.get("height"), 0);
        resourceName = attrs.get("href") != null ? attrs.get("href") : attrs.get("xlink:href");
        if ("signature".equals(attrs.get("data-kind"))) {
            tool = ShapeDrawTool.Signature;
        }
    }

    @Override
    public String toSvg() {
        StringBuilder sb = new StringBuilder("<image");
        attr(sb, "x", format(x));
        attr(sb, "y", format(y));
        attr(sb, "width", format(width));
        attr(sb, "height", format(height));
        attr(sb, "href", resourceName);
        if (tool == ShapeDrawTool.Signature) {
            attr(sb, "data-kind", "signature");
        }
        writeAttributes(sb);
        sb.append("/>");
        return sb.toString();
    }
}
