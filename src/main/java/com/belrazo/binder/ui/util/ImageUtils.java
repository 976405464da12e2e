package com.belrazo.binder.ui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps to files, whole or scaled down as thumbnails, and sizes page previews in chat.
 * A file whose name ends in ".png" is written as PNG, any other as JPEG.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * The box, in dp, that a thumbnail made by saveBitmapToDir fits in.
     */
    private static final int THUMBNAIL_DP = 160;
    private static final int PREVIEW_WIDTH_DP = 240;
    private static final int PREVIEW_HEIGHT_DP = 320;
    private static final int REPLY_PREVIEW_WIDTH_DP = 48;
    private static final int REPLY_PREVIEW_HEIGHT_DP = 64;

    private ImageUtils() {
    }

    /**
     * Writes the bitmap at full size.
     *
     * @return the file's path, or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, File file, int quality) {
        return write(bitmap, file, quality);
    }

    /**
     * Writes the bitmap scaled to the size.
     */
    public static String saveBitmap(Bitmap bitmap, File file, int width, int height, int quality) {
        return write(scaled(bitmap, width, height), file, quality);
    }

    public static String saveThumbnail(Bitmap bitmap, File file, int width, int height, int quality) {
        return saveBitmap(bitmap, file, width, height, quality);
    }

    /**
     * Writes a thumbnail of the bitmap into the folder, under a new name.
     */
    public static String saveBitmapToDir(String dirPath, Bitmap bitmap) {
        int box = Math.round(THUMBNAIL_DP * Resources.getSystem().getDisplayMetrics().density);
        int[] size = MediaInfo.computeSize(bitmap.getWidth(), bitmap.getHeight(), box, box);
        File file = new File(dirPath, "thumbnail_" + System.currentTimeMillis() + ".png");
        return saveBitmap(bitmap, file, size[0], size[1], 100);
    }

    /**
     * How much to scale a page of the size, in pixels, to show it in a chat message.
     */
    public static float getPreviewScale(int width, int height) {
        return scaleToFit(width, height, PREVIEW_WIDTH_DP, PREVIEW_HEIGHT_DP);
    }

    /**
     * How much to scale a page of the size, in pixels, to show it in a reply.
     */
    public static float getReplyPreviewScale(int width, int height) {
        return scaleToFit(width, height, REPLY_PREVIEW_WIDTH_DP, REPLY_PREVIEW_HEIGHT_DP);
    }

    private static float scaleToFit(int width, int height, int boxWidthDp, int boxHeightDp) {
        if (width <= 0 || height <= 0) {
            return 0f;
        }
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.min(boxWidthDp * density / width, boxHeightDp * density / height);
    }

    private static Bitmap scaled(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static String write(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || file == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.w(TAG, "write(), cannot create {}", parent);
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, quality, out)) {
                Log.w(TAG, "write(), cannot compress to {}", file);
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "write(), {}", file, e);
            return null;
        }
    }

    /**
     * The width and height of the picture file, read without decoding it; (0, 0) when the file
     * holds no picture.
     */
    public static Pair<Integer, Integer> getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return new Pair<>(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }
}
