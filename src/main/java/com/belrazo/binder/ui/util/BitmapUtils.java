package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.media.MediaInfo;

import java.io.File;

/**
 * Files made from bitmaps in the data folder: the avatar at three sizes for the server, and the
 * pictures of a web clip. Each call writes a new file and returns its path, or null on failure.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * The side of an avatar at 1x, in pixels; 2x and 4x double and quadruple it.
     */
    public static final int AVATAR_SIZE = 64;
    private static final int THUMBNAIL_WIDTH = 380;
    private static final int THUMBNAIL_HEIGHT = 336;

    private BitmapUtils() {
    }

    /**
     * Writes the bitmap at full size, as PNG or else JPEG.
     */
    public static String saveToFile(Bitmap bitmap, boolean png) {
        return ImageUtils.saveBitmap(bitmap, newFile("image", png ? ".png" : ".jpg"), png ? 100 : 90);
    }

    /**
     * Writes the bitmap scaled down to a thumbnail, as JPEG.
     */
    public static String saveThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int[] size = MediaInfo.computeSize(bitmap.getWidth(), bitmap.getHeight(), THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
        return ImageUtils.saveThumbnail(bitmap, newFile("thumbnail", ".jpg"), size[0], size[1], 90);
    }

    /**
     * The avatar, a square of AVATAR_SIZE times the scale (1, 2 or 4), as PNG.
     */
    public static String saveAvatar(Bitmap bitmap, int scale) {
        if (bitmap == null) {
            return null;
        }
        int side = AVATAR_SIZE * scale;
        return ImageUtils.saveBitmap(bitmap, newFile("avatar_" + scale + "x", ".png"), side, side, 100);
    }

    private static File newFile(String prefix, String suffix) {
        return new File(SdkDelegate.getDataFolder(), prefix + "_" + System.nanoTime() + suffix);
    }
}
