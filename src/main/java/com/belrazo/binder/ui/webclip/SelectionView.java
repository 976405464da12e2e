/*
 * Draws a rectangular selection with eight draggable handles and lets the user resize or move it
 * inside a bounded area. The view is set up by setBounds. The first press then creates handles at
 * the quarter points of the bounds. Later presses either grab the handle under the finger or drag
 * the whole rectangle. Handle positions are bitmap top-left points, so half a handle's size is
 * added wherever a centre is needed. The listener hears onSelectionStart on every press and
 * onRectSelected with the centres of handles 0 and 4 on release and when the handles are created.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class SelectionView extends View {
    /**
     * Shared by every SelectionView. Each new Handle takes the current value as its index and
     * increments it.
     */
    static int instanceCount = -1;
    private static final String TAG = "a";
    /**
     * The same Point objects are held by the handles, so moving a handle also moves the matching
     * entry here, which onDraw reads. Even indexes are corners and odd indexes are edge midpoints.
     * The order runs top-left, down the left edge, along the bottom, up the right edge and back
     * along the top.
     */
    Point corners[] = new Point[8];
    private ArrayList<Handle> handles = new ArrayList<Handle>();
    /**
     * Index of the handle being dragged, or -1 when a press missed every handle and the whole
     * rectangle is being moved.
     */
    private int activeHandle = 0;
    Canvas canvas;
    public int handleWidth;
    public int handleHeight;
    Paint paint = new Paint();

    /**
     * Allowed range for handle top-left points, which is the rect passed to setBounds shifted up
     * and left by half a handle. It is read by createHandles and every move, so setBounds must run
     * before any touch.
     */
    private Rect bounds;

    public static class Handle {
        Context context;
        Bitmap bitmap;
        Point point;
        int index = instanceCount++;

        public Handle(Context context, int resourceId, Point point) {
            this.bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            this.context = context;
            this.point = point;

        }

        public int getWidth() {
            return bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap.getHeight();
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getX() {
            return point.x;
        }

        public int getY() {
            return point.y;
        }

        public int getIndex() {
            return index;
        }

        public void setX(int x) {
            point.x = x;
        }

        public void setY(int y) {
            point.y = y;
        }
    }

    public SelectionView(Context context) {
        super(context);
        setFocusable(true);
        canvas = new Canvas();
        // Resetting here gives the handles of a freshly built view indexes 0 to 7, matching their
        // positions in the handles list.
        instanceCount = 0;
    }

    private OnRectSelectedListener selectionListener;

    public interface OnRectSelectedListener {
        public void onRectSelected(Rect rect);

        public void onSelectionStart();
    }

    public void setOnRectSelectedListener(OnRectSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setBounds(Rect rect) {
        Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.ball);
        handleWidth = map.getWidth();
        handleHeight = map.getHeight();
        // For a 0,0,400,800 rect and a 40x40 ball, this gives -20,-20,380,780, so handle centres
        // can reach the rect's edges.
        bounds = new Rect(rect.left - handleWidth / 2, rect.top - handleHeight / 2, rect.right - handleWidth / 2, rect.bottom - handleHeight / 2);
        // With corners cleared, onDraw draws nothing and the next press builds handles again.
        for (int i = 0; i < corners.length; i++) {
            corners[i] = null;
        }

    }

    @Override
    protected void onDraw(Canvas c) {
        // Nothing is drawn until createHandles has filled the last corner.
        if (corners[7] == null) return; // not initialized yet... no handles..
        int minx = corners[0].x;
        int miny = corners[0].y;
        int maxx = corners[0].x;
        int maxy = corners[0].y;
        // Takes the bounding box of all eight points, so the box stays correct even after a corner
        // is dragged past its opposite.
        for (int i = 1; i < corners.length; i++) {
            if (minx > corners[i].x) {
                minx = corners[i].x;
            }
            if (miny > corners[i].y) {
                miny = corners[i].y;
            }
            if (maxx < corners[i].x) {
                maxx = corners[i].x;
            }
            if (maxy < corners[i].y) {
                maxy = corners[i].y;
            }
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.parseColor("#AADB1255"));
        paint.setStrokeWidth(2);
        // Adds half a handle to move from top-left points to centres. The outline is drawn first,
        // then a fill over the same box, then the handle bitmaps on top.
        c.drawRect(handles.get(0).getWidth() / 2 + minx, handles.get(0).getHeight() / 2 + miny, handles.get(4).getWidth() / 2 + maxx, handles.get(4).getHeight() / 2 + maxy, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#55DB1255"));
        paint.setStrokeWidth(0);
        c.drawRect(handles.get(0).getWidth() / 2 + minx, handles.get(0).getHeight() / 2 + miny, handles.get(4).getWidth() / 2 + maxx, handles.get(4).getHeight() / 2 + maxy, paint);
        paint.setColor(Color.BLUE);
        paint.setTextSize(18);
        paint.setStrokeWidth(0);

        for (int i = 0; i < handles.size(); i++) {
            Handle point = handles.get(i);
            c.drawBitmap(point.getBitmap(), point.getX(), point.getY(), paint);
        }
    }

    /**
     * Each odd handle becomes the average of its two neighbours. For example, handle 7 sits
     * halfway between 6 and 0, since (7 + 8 - 1) % 8 is 6 and (7 + 1) % 8 is 0.
     */
    private void updateMidpoints() {
        for (int i = 0; i < handles.size(); i++) {
            if ((i % 2) == 1) {
                Handle h1 = handles.get((i + 8 - 1) % 8);
                Handle h2 = handles.get((i + 1) % 8);
                Handle h3 = handles.get(i);
                h3.setX((h1.getX() + h2.getX()) / 2);
                h3.setY((h1.getY() + h2.getY()) / 2);
            }
        }
    }

    public void createHandles() {
        // Integer division places the corners at a quarter and three quarters of bounds.right and
        // bounds.bottom. For bounds -20,-20,380,780 that gives x 95, y 195, right 285 and bottom
        // 585, with the left midpoint at y 389.
        int x = bounds.right / 4;
        int y = bounds.bottom / 4;
        int right = bounds.right / 4 * 3;
        int bottom = bounds.bottom / 4 * 3;
        corners[0] = new Point();
        corners[0].x = x;
        corners[0].y = y;

        corners[1] = new Point();
        corners[1].x = x;
        corners[1].y = bottom / 2 + y / 2;

        corners[2] = new Point();
        corners[2].x = x;
        corners[2].y = bottom;

        corners[3] = new Point();
        corners[3].x = right / 2 + x / 2;
        corners[3].y = bottom;

        corners[4] = new Point();
        corners[4].x = right;
        corners[4].y = bottom;

        corners[5] = new Point();
        corners[5].x = right;
        corners[5].y = bottom / 2 + y / 2;

        corners[6] = new Point();
        corners[6].x = right;
        corners[6].y = y;

        corners[7] = new Point();
        corners[7].x = right / 2 + x / 2;
        corners[7].y = y;

        // Each handle wraps the same Point as corners, not a copy.
        for (Point handlePoint : corners) {
            handles.add(new Handle(getContext(), R.drawable.ball, handlePoint));

        }
        invalidate();
        // Reports the starting rectangle at once. activeHandle is left unchanged here, so a drag
        // in this same gesture moves the last active handle, which is handle 0 on a new view.
        notifySelected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                notifySelectionStart();
                if (corners[0] == null) { // handles are created on the first touch
                    createHandles();
                } else {
                    activeHandle = -1;
                    // Searches from the last-drawn handle, so where handles overlap, the one
                    // painted on top wins.
                    for (int i = handles.size() - 1; i >= 0; i--) {
                        Handle point = handles.get(i);
                        int pointX = (point.getX() + point.getWidth() / 2);
                        int pointY = (point.getY() + point.getHeight() / 2);

                        paint.setColor(Color.CYAN);
                        int distance = (int) Math.sqrt((pointX - x) * (pointX - x) + (pointY - y) * (pointY - y));

                        // A hit is any touch closer than one bitmap width to the centre. For a
                        // 40-wide handle at 100,100, the centre is 120,120, so a touch at 140,130
                        // is about 22 away and is grabbed.
                        if (distance < point.getWidth()) {
                            activeHandle = point.getIndex();
                            invalidate();
                            break;
                        }
                        invalidate();

                    }
                    // A miss starts a whole-rectangle drag from this point.
                    if (activeHandle == -1) {
                        lastX = x;
                        lastY = y;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // The touch is clamped first, so no dragged handle can leave bounds.
                if (x < bounds.left) x = bounds.left;
                if (x > bounds.right) x = bounds.right;
                if (y < bounds.top) y = bounds.top;
                if (y > bounds.bottom) y = bounds.bottom;

                if (activeHandle > -1) {// Moving an anchor point
                    Handle selected = handles.get(activeHandle);
                    selected.setX(x);
                    selected.setY(y);
                    // For a corner a, the partner on the shared vertical edge is (10 - a) % 8 and
                    // the one on the shared horizontal edge is (6 - a) % 8. Dragging 0 moves 2's X
                    // and 6's Y, and dragging 4 moves 6's X and 2's Y.
                    if (activeHandle % 2 == 0) { // corner move
                        Log.d(TAG, "Corner move");
                        // corner sharing the vertical edge follows on the X axis
                        int opposite = (8 + 2 - activeHandle) % 8;
                        handles.get(opposite).setX(x);

                        // corner sharing the horizontal edge follows on the Y axis
                        int adjacent = (8 - 2 - activeHandle) % 8;
                        handles.get(adjacent).setY(y);

                        updateMidpoints();
                    } else { // midpoint move
                        Log.d(TAG, "No Corner move");
                        if (activeHandle % 4 == 1) {  // left or right edge midpoint: move its neighbouring corners horizontally

                            handles.get((activeHandle + 8 - 1) % 8).setX(x);
                            handles.get((activeHandle + 1) % 8).setX(x);

                        } else {
                            // Indexes 3 and 7 are the bottom and top midpoints, so their
                            // neighbouring corners follow only on Y.
                            handles.get((activeHandle + 8 - 1) % 8).setY(y);
                            handles.get((activeHandle + 1) % 8).setY(y);
                        }
                        // This also recomputes the dragged midpoint from its neighbours, so it
                        // snaps back to the middle of its edge instead of staying under the
                        // finger.
                        updateMidpoints();

                    }
                    paint.setColor(Color.CYAN);
                    invalidate();
                } else { // Moving whole rectangle
                    // lastX and lastY advance even when the move is rejected below. A step that
                    // would push any handle out of bounds is dropped, not caught up later.
                    int deltaX = x - lastX;
                    int deltaY = y - lastY;
                    lastX = x;
                    lastY = y;
                    boolean inside = true;
                    for (Handle handle : handles) {
                        int nextX = handle.getX() + deltaX;
                        int nextY = handle.getY() + deltaY;
                        if ((nextX < bounds.left) || (nextX > bounds.right) ||
                            (nextY < bounds.top) || (nextY > bounds.bottom)) {
                            inside = false;
                            break;
                        }
                    }
                    // All handles move together or none do, which keeps the shape intact at the
                    // edges.
                    if (inside) {
                        for (Handle handle : handles) {
                            handle.setX(handle.getX() + deltaX);
                            handle.setY(handle.getY() + deltaY);
                        }
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                notifySelected();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the following move and up events reach this view.
        return true;
    }

    private void notifySelected() {
        if (selectionListener != null) {
            // Uses handles 0 and 4 as they stand, without the min/max that onDraw applies, so a
            // corner dragged past its opposite yields a Rect with left greater than right.
            Rect rect = new Rect(handles.get(0).getX() + handleWidth / 2, handles.get(0).getY() + handleHeight / 2, handles.get(4).getX() + handleWidth / 2, handles.get(4).getY() + handleHeight / 2);
            Log.d(TAG, "selected: " + rect);
            selectionListener.onRectSelected(rect);
        }

    }

    private void notifySelectionStart() {
        if (selectionListener != null) {
            selectionListener.onSelectionStart();
        }
    }

    /**
     * Touch position of the previous event during a whole-rectangle drag.
     */
    private int lastX;
    private int lastY;
}
