/*
 * Draws comment markers over one page of a document view and lets markers the current user owns,
 * plus a pending new-comment marker, be dragged within the page. The page-to-screen matrix comes
 * in through updateMatrix, which maps the page rectangle into pageBounds and posts a rebuild;
 * showComments and showCommentAt store state and call addCommentViews, which recreates every
 * marker view at its mapped position. Each draggable marker gets a CommentTouchListener that moves
 * the view live, then converts the screen drag back into page units and reports it to the drag
 * listener. The drag fields on the outer class are shared by every marker's listener.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.ui.annotation.util.DimensionUtil;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;
import com.belrazo.binder.ui.annotation.pageview.widget.CommentMarkerView;
import com.belrazo.util.Log;

import java.util.List;

public class PositionCommentLayer extends FrameLayout implements PageLayer, PageLayer.PageLayerCallback {
    private static final String TAG = "h";

    /**
     * Page-to-view transform; while it is null addCommentViews only stores the list and draws
     * nothing.
     */
    private Matrix matrix;
    private Context context;

    /**
     * Marker size in pixels; half of it offsets each marker so its centre sits on the mapped
     * comment point.
     */
    private int iconSize;

    private CommentSelectListener pageControl;

    private boolean interactive = false;
    /**
     * When true, other users' markers get no click listener and a tap on a draggable marker
     * selects nothing; it takes effect on the next rebuild.
     */
    private boolean previewMode = false;

    /**
     * Page size in page units, which must be set before updateMatrix because pageBounds is mapped
     * from it; pageHeight is also the divisor for the pixels-per-unit ratio.
     */
    private float pageWidth;
    private float pageHeight;

    /**
     * Last list shown, kept so a matrix change or showCommentAt can rebuild the markers without
     * being handed it again.
     */
    private List<PositionComment> positionComments;
    /**
     * Page coordinates of the pending new-comment marker; it is drawn only while both are above
     * zero.
     */
    private float createX;
    private float createY;

    private PositionCommentDragListener dragListener;

    // drag
    private int dragState = 0; // 0-none, 1-drag the comment
    /**
     * Page rectangle in this view's pixels, recomputed on each updateMatrix; it bounds dragging
     * and gives the screen-to-page scale.
     */
    private RectF pageBounds = new RectF();
    private int downX = 0;
    private int downY = 0;
    private int deltaX = 0;
    private int deltaY = 0;
    /**
     * Screen coordinates of the down event; the release converts the raw difference, which does
     * not depend on the marker's own moving position.
     */
    private float rawDownX = 0.0f;
    private float rawDownY = 0.0f;

    public PositionCommentLayer(Context context) {
        super(context);
        this.context = context;
        iconSize = DimensionUtil.dpToPx(context, 40.0f);
    }

    @Override
    public void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
    }

    @Override
    public void updateMatrix(Matrix matrix) {
        this.matrix = matrix;
        // A rect of (0, 0, pageWidth, pageHeight) becomes the page's on-screen extent under the
        // new zoom and pan.
        matrix.mapRect(pageBounds, new RectF(0,0,pageWidth, pageHeight));
        // The rebuild is queued on the UI thread, and passing true keeps a pending create marker
        // visible at its new mapped place.
        post(new Runnable() {
            @Override
            public void run() {
                addCommentViews(positionComments, true);
            }
        });
    }

    /**
     * These page gesture hooks all return false and do nothing, so this layer consumes no page
     * gestures; markers handle their own touches.
     */
    @Override
    public boolean onTouchDown(float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        return false;
    }

    @Override
    public boolean onScroll(float startX, float startY, float dx, float dy) {
        return false;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public boolean onTapPage(int contentType) {
        return false;
    }

    public void showComments(List<PositionComment> positionComments) {
        Log.i(TAG,"showPositionComments() called with: positionComments = {}" , positionComments);


        // Zeroing the create point hides the create marker, because addCommentViews needs both
        // values above zero.
        this.createX = 0.0f;
        this.createY = 0.0f;

        addCommentViews(positionComments, false);
    }

    /**
     * The list is stored before the matrix check so a later updateMatrix can still draw it.
     */
    public void addCommentViews(final List<PositionComment> positionComments, boolean showCreateView) {
        this.positionComments = positionComments;

        if (matrix == null) {
            return;
        }

        // Every call discards all markers and builds them again, so any layout a drag gave a
        // marker is replaced by its stored position.
        removeAllViews();

        if (this.positionComments != null) {
            for (final PositionComment comment : this.positionComments) {

                float[] coordinates = new float[2];
                coordinates[0] = comment.getPositionX();
                coordinates[1] = comment.getPositionY();
                matrix.mapPoints(coordinates);

                // marker of an existing comment
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Example: a comment mapping to (300, 500) with iconSize 120 gets margins 240 and
                // 440, centring the marker on the point.
                lp.leftMargin = (int) (coordinates[0] - iconSize / 2);
                lp.topMargin = (int) (coordinates[1] - iconSize / 2);
                lp.gravity = Gravity.LEFT | Gravity.TOP;

                View view = new CommentMarkerView(getContext(), comment.getSequence());
                // Own comments are draggable and select on a plain tap; others' comments are
                // selected by click only outside preview mode.
                if (comment.getCreator().isMyself()) {
                    view.setOnTouchListener(new CommentTouchListener(comment, view, false));
                } else if (!previewMode) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (pageControl != null) {
                                pageControl.onCommentSelected(comment);
                            }
                        }
                    });
                }
                addView(view, lp);
            }
        }

        // create comment
        if (createX > 0 && createY > 0 && showCreateView) {
            // The create marker appears only when showCreateView is true, so showComments never
            // draws it.
            float[] coordinates = new float[2];
            coordinates[0] = createX;
            coordinates[1] = createY;
            matrix.mapPoints(coordinates);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (coordinates[0] - iconSize / 2);
            lp.topMargin = (int) (coordinates[1] - iconSize / 2);
            lp.gravity = Gravity.LEFT | Gravity.TOP;

            View view = new CommentMarkerView(getContext(), 0, false);
            view.setOnTouchListener(new CommentTouchListener(null, view, true));
            addView(view, lp);

        }

        invalidate();
    }

    /**
     * Handles down, move and release on one marker; comment is null and isCreate true for the
     * create marker.
     */
    class CommentTouchListener implements OnTouchListener {
        private PositionComment comment;
        private View view;
        private boolean isCreate = false;

        public CommentTouchListener(PositionComment comment, View view, boolean isCreate) {

            this.comment = comment;
            this.view = view;
            this.isCreate = isCreate;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture starts undragged with zero offset, so stale values from an
                    // earlier marker do not leak in.
                    dragState = 0;
                    deltaX = 0;
                    deltaY = 0;
                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The threshold is checked against the previous move's offset, so a gesture
                    // counts as a drag only after moving more than 2 pixels on an axis.
                    if ((Math.abs(deltaX) > 2 || Math.abs(deltaY) > 2)) {
                        if (dragState != 1) {
                            dragState = 1;
                        }
                    }
                    // Stops the parent from taking the gesture as a scroll or zoom while a marker
                    // is held.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    deltaX = x - downX;
                    deltaY = y - downY;
                    // Event coordinates are relative to the marker, which follows the finger, so x
                    // - downX is the offset since the last layout and is added to the current
                    // edges.
                    float left = (float) view.getLeft() + deltaX;
                    float top = (float) view.getTop() + deltaY;
                    float right = (float) view.getRight() + deltaX;
                    float bottom = (float) view.getBottom() + deltaY;

                    // keep the marker inside the page bounds
                    if (left <= pageBounds.left) {
                        left = pageBounds.left;
                    }
                    // Each check keeps the marker inside pageBounds; when an edge would pass the
                    // page, that side is pinned and the other is set one 40 dp icon plus 10 pixels
                    // away.
                    if (right - DimensionUtil.dpToPx(context, 40) <= pageBounds.left) {
                        left = pageBounds.left;
                        right = pageBounds.left + DimensionUtil.dpToPx(context, 40) + 10;
                    }
                    if (right >= pageBounds.right) {
                        right = pageBounds.right;
                    }
                    if (left + DimensionUtil.dpToPx(context, 40) > pageBounds.right) {
                        left = pageBounds.right - DimensionUtil.dpToPx(context, 40) - 10;
                        right = pageBounds.right;
                    }
                    if (top <= pageBounds.top) {
                        top = pageBounds.top;
                    }
                    if (bottom - DimensionUtil.dpToPx(context, 40) < pageBounds.top) {
                        top = pageBounds.top;
                        bottom = pageBounds.top + DimensionUtil.dpToPx(context, 40) + 10;
                    }
                    if (bottom >= pageBounds.bottom) {
                        bottom = pageBounds.bottom;
                    }
                    if (top + DimensionUtil.dpToPx(context, 40) >= pageBounds.bottom) {
                        top = pageBounds.bottom - DimensionUtil.dpToPx(context, 40) - 10;
                        bottom = pageBounds.bottom;
                    }

                    view.layout((int) left, (int) top, (int) right, (int) bottom);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Gives gesture handling back to the parent whether the touch ends or is
                    // cancelled.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    if (dragState == 1) {
                        if (isCreate) {
                            // Screen drag is divided by bounds height over page height; the
                            // vertical scale serves both axes. Example: bounds 2000 high and page
                            // 1000 give 2, so a 100 pixel drag moves createX by 50.
                            createX += (event.getRawX() - rawDownX) / ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            createY += (event.getRawY() - rawDownY) / ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            if (dragListener != null) {
                                dragListener.onCreateMoved(createX, createY);
                            }
                        } else if (comment != null) {
                            int x1 = comment.getPositionX();
                            int y1 = comment.getPositionY();

                            final float[] point = new float[2];
                            point[0] = x1;
                            point[1] = y1;
                            float fx = point[0];
                            float fy = point[1];
                            matrix.mapPoints(point);
                            float ratio = ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            // Half the icon in page units, the margin kept from each page edge.
                            int x3 = (int) ((iconSize / 2) /ratio);
                            int y3 = (int) ((iconSize / 2) /ratio);

                            int adjust_x = (int) (fx + (event.getRawX() - rawDownX) / ratio);
                            int adjust_y = (int) (fy + (event.getRawY() - rawDownY) / ratio);

                            // Clamps x to [x3, pageWidth - x3 - 5]. Example: iconSize 120 and
                            // ratio 2 give x3 = 30; with pageWidth 600 a result of 10 becomes 30
                            // and 590 becomes 565.
                            adjust_x = adjust_x > x3 ? adjust_x : x3;
                            adjust_x = adjust_x > pageWidth-x3 ? (int)(pageWidth-x3-5) : adjust_x;

                            adjust_y = adjust_y < (pageHeight-y3) ? adjust_y : (int)(pageHeight-y3)-5;
                            adjust_y = adjust_y > y3 ? adjust_y : y3;

                            if (dragListener != null) {
                                // new position, clamped to the page, in page coordinates
                                dragListener.onCommentMoved(comment, adjust_x, adjust_y);
                            }
                        }

                        // A tap or a drag, the release leaves the layer undragged for the next
                        // gesture.
                        dragState = 0;
                    } else if (event.getAction() == MotionEvent.ACTION_UP && !previewMode && pageControl != null) {
                        // a tap without dragging selects the comment
                        pageControl.onCommentSelected(comment);
                    }
                    break;
            }
            // Consuming every event keeps the following move and release events coming to this
            // marker.
            return true;
        }
    }

    public void setPageControl(CommentSelectListener selectListener) {
        this.pageControl = selectListener;
    }

    /**
     * x and y are page coordinates, mapped through the matrix during the rebuild.
     */
    public void showCommentAt(float x, float y) {
        Log.i(TAG,"showCreatePositionComment() called with: x = {}, y = {}" ,x, y);
        this.createX = x;
        this.createY = y;

        addCommentViews(this.positionComments, true);
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setPositionCommentDragListener(PositionCommentDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Receives release positions in page coordinates; nothing is stored, so the listener must save
     * the change and show it again.
     */
    public interface PositionCommentDragListener {
        void onCreateMoved(float positionX, float positionY);

        void onCommentMoved(PositionComment comment, float positionX, float positionY);
    }
}
