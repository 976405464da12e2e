package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of a hand-drawn signature as a list of touch points; a press starts a stroke.
 */
public class SignatureDrawing {

    /**
     * A touch point of a signature stroke. isPress marks the first point of a stroke; isOffset
     * marks a point taken while the finger moved.
     */
    public static class SignaturePoint {
        public final float x;
        public final float y;
        public final long time;
        public final boolean isPress;
        public final boolean isOffset;

        public SignaturePoint(float x, float y, long time, boolean isPress, boolean isOffset) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.isPress = isPress;
            this.isOffset = isOffset;
        }
    }

    private final List<SignaturePoint> points = new ArrayList<>();

    public void add(SignaturePoint point) {
        points.add(point);
    }

    public List<SignaturePoint> getPoints() {
        return points;
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public void clear() {
        points.clear();
    }

    /**
     * The strokes as a smooth path through the midpoints of successive points.
     */
    public Path buildPath() {
        Path path = new Path();
        SignaturePoint previous = null;
        for (SignaturePoint point : points) {
            if (point.isPress || previous == null) {
                if (previous != null && !previous.isPress) {
                    path.lineTo(previous.x, previous.y);
                }
                path.moveTo(point.x, point.y);
                path.lineTo(point.x + 0.1f, point.y);
                path.moveTo(point.x, point.y);
            } else {
                float midX = (previous.x + point.x) / 2;
                float midY = (previous.y + point.y) / 2;
                path.quadTo(previous.x, previous.y, midX, midY);
            }
            previous = point;
        }
        if (previous != null && !previous.isPress) {
            path.lineTo(previous.x, previous.y);
        }
        return path;
    }
}
