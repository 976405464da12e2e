package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.annotation.util.DimensionUtil;

/**
 * A preview of a position comment: the page thumbnail cropped around the comment's position, with
 * the comment's marker on it.
 */
public class PositionCommentPreview extends android.view.View {
    private Bitmap page;
    private String label;
    private int pageWidth;
    private int pageHeight;
    private float positionX;
    private float positionY;
    private long rotation;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PositionCommentPreview(Context context) {
        super(context);
        init();
    }

    public PositionCommentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(DimensionUtil.dpToPx(getContext(), 12));
    }

    public void showPosition(String thumbnailPath, String label, int pageWidth, int pageHeight, float x, float y,
                             long rotation) {
        Bitmap bitmap = TextUtils.isEmpty(thumbnailPath) ? null : BitmapFactory.decodeFile(thumbnailPath);
        showPosition(bitmap, label, pageWidth, pageHeight, x, y, rotation);
    }

    /**
     * Shows the page at the comment position, given in page coordinates.
     */
    public void showPosition(Bitmap page, String label, int pageWidth, int pageHeight, float x, float y,
                             long rotation) {
        this.page = page;
        this.label = label;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.positionX = x;
        this.positionY = y;
        this.rotation = rotation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page == null || pageWidth <= 0 || pageHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        boolean swapped = rotation % 180 != 0;
        float viewPageWidth = swapped ? pageHeight : pageWidth;
        float viewPageHeight = swapped ? pageWidth : pageHeight;
        float scale = Math.max(getWidth() / viewPageWidth, getHeight() / viewPageHeight) * 2;
        Matrix toView = new Matrix();
        toView.postScale(scale, scale);
        toView.postTranslate(getWidth() / 2f - positionX * scale, getHeight() / 2f - positionY * scale);
        Matrix bitmapMatrix = new Matrix();
        bitmapMatrix.postTranslate(-page.getWidth() / 2f, -page.getHeight() / 2f);
        bitmapMatrix.postRotate(rotation);
        float rw = swapped ? page.getHeight() : page.getWidth();
        float rh = swapped ? page.getWidth() : page.getHeight();
        bitmapMatrix.postScale(viewPageWidth / rw, viewPageHeight / rh);
        bitmapMatrix.postTranslate(viewPageWidth / 2, viewPageHeight / 2);
        bitmapMatrix.postConcat(toView);
        canvas.drawBitmap(page, bitmapMatrix, null);
        float radius = DimensionUtil.dpToPx(getContext(), 12);
        markerPaint.setColor(CommentMarkerView.color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, markerPaint);
        if (!TextUtils.isEmpty(label)) {
            canvas.drawText(label, getWidth() / 2f, getHeight() / 2f - (labelPaint.ascent() + labelPaint.descent()) / 2,
                    labelPaint);
        }
    }
}
