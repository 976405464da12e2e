package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.meetsdk.filepresenting.AnnotationTool;
import com.belrazo.meetsdk.session.Session;
import com.belrazo.meetsdk.session.SessionManager;
import com.belrazo.meetsdk.share.AttendeeSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the shared screen: the desktop share engine draws into it, scaled to fit while keeping the
 * shared screen's aspect ratio. While annotating, touches are sent to the session's screen share
 * as annotation commands, in the shared screen's own coordinates.
 */
public class ScreenShareView extends FrameLayout implements ScreenSharePresenter {
    private AttendeeSize attendeeSize;
    private boolean annotating;
    private AnnotationTool.Tool tool = AnnotationTool.Tool.Handwriting;
    private int color = Color.RED;
    private int strokeSize = 4;

    public ScreenShareView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * The shared screen changed size: the children are laid out again to its aspect ratio.
     */
    public void onAttendeeSizeChanged(AttendeeSize size) {
        this.attendeeSize = size;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int contentWidth = width;
        int contentHeight = height;
        if (attendeeSize != null && attendeeSize.width > 0 && attendeeSize.height > 0 && width > 0 && height > 0) {
            if ((long) width * attendeeSize.height > (long) height * attendeeSize.width) {
                contentWidth = (int) ((long) height * attendeeSize.width / attendeeSize.height);
            } else {
                contentHeight = (int) ((long) width * attendeeSize.height / attendeeSize.width);
            }
        }
        int x = (width - contentWidth) / 2;
        int y = (height - contentHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(x, y, x + contentWidth, y + contentHeight);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MeetSdkSharePage sharePage = getSharePage();
        if (!annotating || sharePage == null) {
            return super.onTouchEvent(event);
        }
        Point point = toSharedPoint(event.getX(), event.getY());
        if (tool == AnnotationTool.Tool.Eraser) {
            sharePage.eraser(point);
        } else if (tool == AnnotationTool.Tool.LaserPointer) {
            sharePage.indicator(point, color);
        } else {
            MeetSdkSharePage.AnnotationEvent command;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    command = MeetSdkSharePage.AnnotationEvent.DS_ANNOTATIONEVENT_BEGIN;
                    break;
                case MotionEvent.ACTION_MOVE:
                    command = MeetSdkSharePage.AnnotationEvent.DS_ANNOTATIONEVENT_MOVE;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    command = MeetSdkSharePage.AnnotationEvent.DS_ANNOTATIONEVENT_END;
                    break;
                default:
                    return true;
            }
            List<Point> points = new ArrayList<>();
            points.add(point);
            sharePage.sendAnnotation(command, color, strokeSize, points);
        }
        return true;
    }

    /**
     * Maps a point of this view into the shared screen, whose size the attendees receive; without
     * that size the view's own coordinates are used.
     */
    Point toSharedPoint(float x, float y) {
        if (attendeeSize == null || getWidth() == 0 || getHeight() == 0 || getChildCount() == 0) {
            return new Point((int) x, (int) y);
        }
        View content = getChildAt(0);
        int contentWidth = Math.max(1, content.getWidth());
        int contentHeight = Math.max(1, content.getHeight());
        int sharedX = (int) ((x - content.getLeft()) * attendeeSize.width / contentWidth);
        int sharedY = (int) ((y - content.getTop()) * attendeeSize.height / contentHeight);
        return new Point(sharedX, sharedY);
    }

    private MeetSdkSharePage getSharePage() {
        Session session = SessionManager.getInstance().getSession();
        return session == null ? null : session.getScreenShareProvider();
    }

    @Override
    public void startAnnotation() {
        annotating = true;
    }

    @Override
    public void stopAnnotation() {
        annotating = false;
    }

    @Override
    public void setTool(AnnotationTool.Tool tool) {
        this.tool = tool;
        annotating = tool != AnnotationTool.Tool.None;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setStrokeSize(int size) {
        this.strokeSize = size;
    }

    @Override
    public void undo() {
        MeetSdkSharePage sharePage = getSharePage();
        if (sharePage != null) {
            sharePage.undo();
        }
    }

    @Override
    public void redo() {
        MeetSdkSharePage sharePage = getSharePage();
        if (sharePage != null) {
            sharePage.redo();
        }
    }
}
