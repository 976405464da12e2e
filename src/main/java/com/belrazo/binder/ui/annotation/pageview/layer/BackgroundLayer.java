package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.belrazo.binder.ui.annotation.pageview.history.UndoRedoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The page image at the bottom of an annotation view. It fits the page into the view, zooms and
 * pans it with the user's gestures, and tells the other layers of the page matrix (page to view
 * coordinates) and of the gestures.
 */
public class BackgroundLayer extends ImageView implements PageLayer {
    private static final float MAX_SCALE = 5f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final List<PageLayerCallback> callbacks = new ArrayList<>();
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix pageMatrix = new Matrix();
    private float pageWidth;
    private float pageHeight;
    private int rotation;
    private Bitmap bitmap;
    private boolean recycleOnRelease;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private float downX;
    private float downY;

    public BackgroundLayer(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (PageLayerCallback callback : new ArrayList<>(callbacks)) {
                    callback.onTouchDown(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean handled = false;
                for (PageLayerCallback callback : new ArrayList<>(callbacks)) {
                    handled |= callback.onScroll(downX, downY, -distanceX, -distanceY);
                }
                if (!handled && e2.getPointerCount() == 1) {
                    panBy(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int contentType = getPageRect().contains(e.getX(), e.getY()) ? 1 : 0;
                for (PageLayerCallback callback : new ArrayList<>(callbacks)) {
                    if (callback.onTapPage(contentType)) {
                        break;
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getZoom() > 1.01f) {
                    resetZoom();
                } else {
                    zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    clampAndApply();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float zoom = getZoom();
                if (zoom * factor > MAX_SCALE) {
                    factor = MAX_SCALE / zoom;
                } else if (zoom * factor < 1f) {
                    factor = 1f / zoom;
                }
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                clampAndApply();
                return true;
            }
        });
    }

    public void addPageLayerCallback(PageLayerCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
        fitPage();
    }

    @Override
    public void updateMatrix(Matrix matrix) {
        zoomMatrix.set(matrix);
        zoomMatrix.preConcat(invert(baseMatrix));
        clampAndApply();
    }

    public void setBitmap(Bitmap bitmap, boolean needNotifyRecycle) {
        setBitmap(bitmap, needNotifyRecycle, 0);
    }

    /**
     * Shows the page image, rotated by the given degrees. With needNotifyRecycle the bitmap is
     * recycled on release.
     */
    public void setBitmap(Bitmap bitmap, boolean needNotifyRecycle, int rotation) {
        this.bitmap = bitmap;
        this.recycleOnRelease = needNotifyRecycle;
        this.rotation = rotation;
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    public Matrix getPageMatrix() {
        return new Matrix(pageMatrix);
    }

    /**
     * The page in view coordinates.
     */
    public RectF getPageRect() {
        RectF rect = new RectF(0, 0, pageWidth, pageHeight);
        pageMatrix.mapRect(rect);
        return rect;
    }

    public float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void resetZoom() {
        zoomMatrix.reset();
        applyMatrix();
        for (PageLayerCallback callback : new ArrayList<>(callbacks)) {
            callback.onReset();
        }
    }

    public void panBy(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        clampAndApply();
    }

    public boolean canUndo() {
        return UndoRedoManager.getInstance().canUndo();
    }

    /**
     * Drops the page image; a bitmap handed over for recycling is recycled.
     */
    public void release() {
        Bitmap old = bitmap;
        bitmap = null;
        setImageDrawable(null);
        if (old != null && recycleOnRelease && !old.isRecycled()) {
            old.recycle();
        }
    }

    public void clear() {
        bitmap = null;
        setImageDrawable(null);
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            for (PageLayerCallback callback : new ArrayList<>(callbacks)) {
                callback.onTouchMove(event.getX(), event.getY());
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (PageLayerCallback callback : new ArrayList<>(callbacks)) {
                callback.onTouchUp(event.getX(), event.getY());
            }
            if (action == MotionEvent.ACTION_UP) {
                for (PageLayerCallback callback : new ArrayList<>(callbacks)) {
                    callback.onFinish();
                }
            }
        }
        return true;
    }

    private void fitPage() {
        baseMatrix.reset();
        if (pageWidth > 0 && pageHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, pageWidth, pageHeight),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        clampAndApply();
    }

    /**
     * Keeps the zoom at 1 or more and the page covering the view where it is larger than the view.
     */
    private void clampAndApply() {
        if (getZoom() < 1f) {
            zoomMatrix.reset();
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, pageWidth, pageHeight);
        m.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    private void applyMatrix() {
        pageMatrix.set(baseMatrix);
        pageMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && pageWidth > 0 && pageHeight > 0) {
            float bw = drawable.getIntrinsicWidth();
            float bh = drawable.getIntrinsicHeight();
            Matrix image = new Matrix();
            image.postTranslate(-bw / 2, -bh / 2);
            image.postRotate(rotation);
            boolean swapped = rotation % 180 != 0;
            float rw = swapped ? bh : bw;
            float rh = swapped ? bw : bh;
            image.postScale(pageWidth / rw, pageHeight / rh);
            image.postTranslate(pageWidth / 2, pageHeight / 2);
            image.postConcat(pageMatrix);
            setImageMatrix(image);
        }
        invalidate();
        Matrix copy = new Matrix(pageMatrix);
        for (PageLayerCallback callback : new ArrayList<>(callbacks)) {
            callback.onMatrixChanged(copy);
        }
    }

    private static Matrix invert(Matrix m) {
        Matrix inverse = new Matrix();
        m.invert(inverse);
        return inverse;
    }
}
