package com.belrazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.SdkDelegate;

/**
 * Draws the small pictures of the annotations: an icon of the app's resources at a given size,
 * and the round avatar of a member, from a picture file or from the member's initials.
 */
public final class BitMapUtils {
    private static final String TAG = "BitMapUtils";
    /** The fill of an avatar without a picture. */
    private static final int AVATAR_COLOR = Color.rgb(0x7A, 0x86, 0x99);
    private static final BitMapUtils INSTANCE = new BitMapUtils();

    private BitMapUtils() {
    }

    public static BitMapUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @param drawableId the drawable resource of the icon
     * @param size       the height of the icon, in pixels; the width keeps the icon's proportion
     * @return the icon, or null when the resource is not a bitmap
     */
    public Bitmap getItemBitMap(int drawableId, float size) {
        Bitmap icon = BitmapFactory.decodeResource(SdkDelegate.getContext().getResources(), drawableId);
        if (icon == null) {
            Log.w(TAG, "getItemBitMap(), no bitmap for resource {}", drawableId);
            return null;
        }
        int height = Math.max(1, Math.round(size));
        int width = Math.max(1, Math.round(size * icon.getWidth() / icon.getHeight()));
        return Bitmap.createScaledBitmap(icon, width, height, true);
    }

    /**
     * A round avatar of size times scale pixels across.
     *
     * @param source    the path of the picture, or the text (initials) to write on the avatar
     * @param isPicture whether source is a picture
     * @param pinned    whether the member is pinned, whose avatar is a plain one
     * @return the avatar, or null when the picture can't be read
     */
    public Bitmap getBitmap(String source, float size, float scale, boolean isPicture, boolean pinned) {
        int px = Math.max(1, Math.round(size * scale));
        Bitmap avatar = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatar);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = px / 2f;
        if (isPicture && !pinned) {
            Bitmap picture = BitmapFactory.decodeFile(source);
            if (picture == null) {
                Log.w(TAG, "getBitmap(), can't read picture {}", source);
                return null;
            }
            BitmapShader shader = new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            float fit = (float) px / Math.min(picture.getWidth(), picture.getHeight());
            matrix.setScale(fit, fit);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(radius, radius, radius, paint);
            return avatar;
        }
        paint.setColor(AVATAR_COLOR);
        canvas.drawCircle(radius, radius, radius, paint);
        if (!pinned && !TextUtils.isEmpty(source)) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
            text.setTextSize(px * 0.45f);
            canvas.drawText(source, radius, radius - (text.ascent() + text.descent()) / 2, text);
        }
        return avatar;
    }
}
