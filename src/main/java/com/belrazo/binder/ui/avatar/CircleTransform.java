/*
 * Glide bitmap transformation that center-crops a loaded image to a square and paints it as a
 * circle, optionally inside two concentric colored rings. The no-argument constructor leaves both
 * ring paints null and both widths zero, so only the circular image is drawn. The border settings
 * feed equals, hashCode and updateDiskCacheKey alike, so Glide treats transforms with the same
 * rings as one cache entry and different rings as separate ones.
 */
package com.belrazo.binder.ui.avatar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CircleTransform extends BitmapTransformation {
    private static final String ID = "com.belrazo.binder.ui.k.g";

    private float borderWidth;
    private float borderMargin;
    private Paint outerBorderPaint;
    private Paint innerBorderPaint;

    public CircleTransform() {
    }

    public CircleTransform(int borderOuterSize, int outerBorderColor, int borderInnerSize, int innerBorderColor) {
        // Sizes are given in dp and converted to pixels with the system display density; for
        // example 2 dp at density 2.0 gives 4 px.
        this.borderWidth = (borderOuterSize * Resources.getSystem().getDisplayMetrics().density);
        this.borderMargin = (borderInnerSize * Resources.getSystem().getDisplayMetrics().density);

        outerBorderPaint = new Paint();
        outerBorderPaint.setDither(true);
        outerBorderPaint.setAntiAlias(true);
        outerBorderPaint.setColor(outerBorderColor);

        innerBorderPaint = new Paint();
        innerBorderPaint.setDither(true);
        innerBorderPaint.setAntiAlias(true);
        innerBorderPaint.setColor(innerBorderColor);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The requested output size is not used; the result is always a square whose side is the
        // shorter source side.
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Center crop: a 200x100 source gives size 100, x = 50 and y = 0, so the middle 100x100
        // square is kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // The pooled bitmap is drawn over in place; a fresh one is created only when the pool
        // returns null.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;

        // Drawing order sets the rings: the outer fill at the full radius, the inner fill inset by
        // borderWidth, then the image inset by both widths. With r = 50, borderWidth 4 and
        // borderMargin 2 the three circles have radii 50, 46 and 44.
        if (outerBorderPaint != null)
            canvas.drawCircle(r, r, r, outerBorderPaint);

        if (innerBorderPaint != null)
            canvas.drawCircle(r, r, r - borderWidth, innerBorderPaint);

        canvas.drawCircle(r, r, r - borderWidth - borderMargin, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            messageDigest.update(ID.getBytes("UTF-8"));
            // Exactly 16 bytes: two floats and two ints of four bytes each, with a null paint
            // contributing color 0.
            messageDigest.update(ByteBuffer.allocate(16).putFloat(borderWidth).putFloat(borderMargin)
                    .putInt(colorOf(outerBorderPaint)).putInt(colorOf(innerBorderPaint)).array());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Instances are equal when their border widths and colours match; hashCode and the disk
        // cache key use the same settings.
        if (!(o instanceof CircleTransform)) return false;
        CircleTransform other = (CircleTransform) o;
        return Float.compare(borderWidth, other.borderWidth) == 0
                && Float.compare(borderMargin, other.borderMargin) == 0
                && colorOf(outerBorderPaint) == colorOf(other.outerBorderPaint)
                && colorOf(innerBorderPaint) == colorOf(other.innerBorderPaint);
    }

    @Override
    public int hashCode() {
        int h = ID.hashCode();
        h = 31 * h + Float.floatToIntBits(borderWidth);
        h = 31 * h + Float.floatToIntBits(borderMargin);
        h = 31 * h + colorOf(outerBorderPaint);
        h = 31 * h + colorOf(innerBorderPaint);
        return h;
    }

    /**
     * Treating a null paint as color 0 means a transform without borders equals one with zero
     * widths and two color-0 rings, in equals, hashCode and the cache key alike.
     */
    private static int colorOf(Paint paint) {
        return paint == null ? 0 : paint.getColor();
    }
}
