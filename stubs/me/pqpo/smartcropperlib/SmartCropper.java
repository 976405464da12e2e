package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Stand-in for SmartCropper, whose native document-edge detector no registry serves. It finds no
 * edges: {@link #scan} answers the image's own corners, as SmartCropper does when it sees no
 * document. {@link #crop} does the real work: it maps the quadrilateral given by four points
 * (top-left, top-right, bottom-right, bottom-left) onto an upright rectangle.
 */
public final class SmartCropper {
    private SmartCropper() {
    }

    public static Point[] scan(Bitmap bitmap) {
        int right = bitmap.getWidth();
        int bottom = bitmap.getHeight();
        return new Point[]{new Point(0, 0), new Point(right, 0), new Point(right, bottom), new Point(0, bottom)};
    }

    public static Bitmap crop(Bitmap source, Point[] points) {
        Point tl = points[0];
        Point tr = points[1];
        Point br = points[2];
        Point bl = points[3];
        int width = (int) Math.max(distance(tl, tr), distance(bl, br));
        int height = (int) Math.max(distance(tl, bl), distance(tr, br));
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        float[] src = {tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
