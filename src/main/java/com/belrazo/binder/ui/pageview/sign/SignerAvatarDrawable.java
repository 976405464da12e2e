package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.app.SdkDelegate;

public class SignerAvatarDrawable extends Drawable {
    private Paint borderPaint = new Paint();
    private Paint fillPaint;

    private int radius;
    private int imageRes;

    public SignerAvatarDrawable(int color, int icon) {
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        imageRes = icon;
    }

    @Override
    public void draw(Canvas canvas) {
        // The radius comes from getBounds(), not the canvas. For example, 100x80 bounds give
        // radius 40, a circle centred 40px in from the bounds' left and top, and a fill of radius
        // 36 that leaves a 4px white ring.
        Rect bounds = getBounds();
        radius = Math.min(bounds.width(), bounds.height()) / 2;
        int cx = bounds.left + radius;
        int cy = bounds.top + radius;
        // draw the white circle first
        canvas.drawCircle(cx, cy, radius, borderPaint);
        // draw the fill circle
        canvas.drawCircle(cx, cy, radius - 4, fillPaint);

        // draw the icon
        Bitmap bitmap = BitmapFactory.decodeResource(SdkDelegate.getContext().getResources(), imageRes);
        // The icon is centred on the circle: a 24px icon with radius 40 starts 28px into the bounds.
        int left = cx - bitmap.getWidth()/2;
        int top = cy - bitmap.getHeight()/2;
        canvas.drawBitmap(bitmap, left, top, new Paint());
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // Translucent because pixels outside the circle are left untouched.
        return PixelFormat.TRANSLUCENT;
    }
}
