package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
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
        // The radius comes from the canvas, not getBounds(). For example, a 100x80 canvas gives
        // radius 40, a circle centred at (40,40), and a fill of radius 36 that leaves a 4px white
        // ring.
        radius = Math.min(canvas.getWidth(), canvas.getHeight()) / 2;
        // draw the white circle first
        canvas.drawCircle(radius, radius, radius, borderPaint);
        // draw the fill circle
        canvas.drawCircle(radius, radius, radius - 4, fillPaint);

        // draw the icon
        Bitmap bitmap = BitmapFactory.decodeResource(SdkDelegate.getContext().getResources(), imageRes);
        // The icon is centred on the circle: a 24px icon with radius 40 starts at 28.
        int left = radius - bitmap.getWidth()/2;
        int top = radius - bitmap.getHeight()/2;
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
