package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures no larger than they are needed, sampling big ones down while decoding so that
 * they fit in memory.
 */
public class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * The picture of the stream, scaled down (never up) to fit in maxWidth by maxHeight, keeping
     * its shape; null when the stream holds no picture.
     *
     * @param mutable whether the caller draws on the picture
     */
    public static Bitmap decode(InputStream in, int maxWidth, int maxHeight, boolean mutable) throws IOException {
        if (in == null) {
            return null;
        }
        byte[] data = readAll(in);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        double scale = Math.min(1.0, Math.min((double) maxWidth / bitmap.getWidth(), (double) maxHeight / bitmap.getHeight()));
        if (scale < 1.0) {
            bitmap = resize(bitmap, (int) Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    (int) Math.max(1, Math.round(bitmap.getHeight() * scale)));
        }
        return mutable ? mutableOf(bitmap) : bitmap;
    }

    /**
     * The picture of the file at exactly width by height (a page's background at the page's size,
     * so that what is drawn on the page lands in place); its own size when width or height is 0.
     * Null when the file holds no picture.
     *
     * @param mutable whether the caller draws on the picture
     */
    public static Bitmap decodeFile(String path, int width, int height, boolean mutable) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        if (width > 0 && height > 0) {
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = resize(bitmap, width, height);
        }
        return mutable ? mutableOf(bitmap) : bitmap;
    }

    /**
     * The largest power of two that keeps the decoded picture at least as big as the target.
     */
    static int sampleSize(int width, int height, int targetWidth, int targetHeight) {
        int sample = 1;
        if (targetWidth <= 0 || targetHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= targetWidth && height / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap resize(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap mutableOf(Bitmap bitmap) {
        if (bitmap.isMutable()) {
            return bitmap;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.recycle();
        return copy;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
