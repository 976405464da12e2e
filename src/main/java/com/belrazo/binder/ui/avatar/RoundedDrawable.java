package com.belrazo.binder.ui.avatar;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap clipped into a rounded rect or an oval, with an optional border. The bitmap is
 * placed into the bounds by the scale type, as an ImageView would place it.
 */
public class RoundedDrawable extends Drawable {
    private static final String TAG = "RoundedDrawable";

    private final Bitmap bitmap;
    private final BitmapShader bitmapShader;
    private final Paint bitmapPaint;
    private final Paint borderPaint;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF bitmapRect;
    private final RectF drawRect = new RectF();
    private final RectF borderRect = new RectF();

    private float cornerRadius;
    private int borderWidth;
    private ColorStateList borderColors;
    private boolean oval;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public RoundedDrawable(Bitmap bitmap, int cornerRadius, int borderWidth, ColorStateList borderColors, boolean oval) {
        this.bitmap = bitmap;
        this.bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmapPaint.setShader(bitmapShader);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.cornerRadius = cornerRadius;
        this.oval = oval;
        setBorderWidth(borderWidth);
        setBorderColors(borderColors);
    }

    /**
     * Wraps the drawable when it can be drawn into a bitmap. A drawable without a size, such as a
     * plain colour, comes back as it is.
     */
    public static Drawable fromDrawable(Drawable drawable, int cornerRadius, int borderWidth, ColorStateList borderColors, boolean oval) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            return drawable;
        }
        return new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColors, oval);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            scaleType = ScaleType.FIT_CENTER;
        }
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            updateShaderMatrix();
        }
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidateSelf();
    }

    public void setBorderWidth(int width) {
        this.borderWidth = Math.max(width, 0);
        borderPaint.setStrokeWidth(this.borderWidth);
        updateShaderMatrix();
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    /**
     * A null list draws a black border.
     */
    public void setBorderColors(ColorStateList colors) {
        this.borderColors = colors != null ? colors : ColorStateList.valueOf(Color.BLACK);
        borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
        invalidateSelf();
    }

    public boolean isOval() {
        return oval;
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderColors.getColorForState(state, borderColors.getDefaultColor());
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            return true;
        }
        return super.onStateChange(state);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
    }

    /**
     * Maps the bitmap into the bounds, inside the border, by the scale type.
     */
    private void updateShaderMatrix() {
        Rect bounds = getBounds();
        float inset = borderWidth / 2f;
        borderRect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        RectF target = new RectF(bounds.left + borderWidth, bounds.top + borderWidth,
                bounds.right - borderWidth, bounds.bottom - borderWidth);
        shaderMatrix.reset();
        float bw = bitmapRect.width();
        float bh = bitmapRect.height();
        switch (scaleType) {
            case CENTER:
                shaderMatrix.setTranslate(Math.round(target.centerX() - bw / 2f), Math.round(target.centerY() - bh / 2f));
                drawRect.set(target);
                break;
            case CENTER_CROP: {
                float scale = Math.max(target.width() / bw, target.height() / bh);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(Math.round(target.centerX() - bw * scale / 2f),
                        Math.round(target.centerY() - bh * scale / 2f));
                drawRect.set(target);
                break;
            }
            case CENTER_INSIDE: {
                float scale = Math.min(1f, Math.min(target.width() / bw, target.height() / bh));
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(Math.round(target.centerX() - bw * scale / 2f),
                        Math.round(target.centerY() - bh * scale / 2f));
                drawRect.set(0, 0, bw, bh);
                shaderMatrix.mapRect(drawRect);
                break;
            }
            case FIT_XY:
            case MATRIX:
                shaderMatrix.setRectToRect(bitmapRect, target, Matrix.ScaleToFit.FILL);
                drawRect.set(target);
                break;
            default:
                shaderMatrix.setRectToRect(bitmapRect, target, toScaleToFit(scaleType));
                drawRect.set(bitmapRect);
                shaderMatrix.mapRect(drawRect);
                break;
        }
        if (scaleType == ScaleType.CENTER_INSIDE || scaleType == ScaleType.FIT_CENTER
                || scaleType == ScaleType.FIT_START || scaleType == ScaleType.FIT_END) {
            borderRect.set(drawRect.left - inset, drawRect.top - inset, drawRect.right + inset, drawRect.bottom + inset);
        }
        bitmapShader.setLocalMatrix(shaderMatrix);
        invalidateSelf();
    }

    private static Matrix.ScaleToFit toScaleToFit(ScaleType scaleType) {
        switch (scaleType) {
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(drawRect, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawOval(borderRect, borderPaint);
            }
        } else {
            float radius = Math.max(cornerRadius - borderWidth, 0);
            canvas.drawRoundRect(drawRect, radius, radius, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
