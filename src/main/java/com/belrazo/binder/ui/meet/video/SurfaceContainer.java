/*
 * Holds one tile's video render view, with an avatar image as a fallback and a progress spinner
 * overlaid on top. addRenderView and removeRenderView swap the RenderViewGroup in and out, toggle
 * the avatar, and notify the SurfaceContainerListener. onLayout stretches the render view, or the
 * avatar when there is none, over the full bounds and centers a square spinner. bindRoster gives
 * the avatar its roster and may reveal it, and setZOrderOnTop reaches into the render view's
 * SurfaceViews.
 */
package com.belrazo.binder.ui.meet.video;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.video.Roster;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.sdk.R;

public class SurfaceContainer extends FrameLayout {

    private static final String TAG = "g";

    private AvatarView avatarView;

    private ProgressBar progressBar;
    private RenderViewGroup renderView;
    /**
     * Stored and logged by setHorizontalFlip but read nowhere else in this class.
     */
    private boolean horizontalFlip;

    public interface SurfaceContainerListener {

        void onRenderViewAttached(ViewGroup view);

        void onRenderViewDetached();

    }

    private SurfaceContainerListener listener;

    public void setOnSurfaceContainerViewListener(SurfaceContainerListener listener) {
        this.listener = listener;
    }

    public SurfaceContainer(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        avatarView = new AvatarView(getContext());
        LayoutParams avatar_lp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        avatar_lp.gravity = Gravity.CENTER;
        addView(avatarView);
        avatarView.setLayoutParams(avatar_lp);
        avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        avatarView.setImageResource(R.drawable.video_default_avatar);
        avatarView.setAdjustViewBounds(true);
        // The avatar stays hidden until removeRenderView or bindRoster shows it.
        avatarView.setVisibility(View.GONE);

        progressBar = new ProgressBar(getContext());
        progressBar.setMinimumHeight(30);
        addView(progressBar);
        LayoutParams pg_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pg_lp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(pg_lp);
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Applies only to SurfaceViews that are direct children of the render view, and does nothing
     * when none is attached. The log counts this container's children, not the render view's.
     */
    public void setZOrderOnTop(boolean bTop) {

        Log.d(TAG, "bTop=" + bTop + " childs=" + getChildCount());
        
        if (renderView == null) {
            return;
        }

        if (renderView.getChildCount() > 0) {
            for (int i = 0; i < renderView.getChildCount(); i++) {
                View child = renderView.getChildAt(i);
                if (child instanceof SurfaceView) {
                    SurfaceView surfaceView = (SurfaceView) child;
                    surfaceView.setZOrderOnTop(bTop);
                    surfaceView.setZOrderMediaOverlay(bTop);
                }
            }
        }
    }

    public void setProgressBarVisible(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        if (progressBar != null) {
            if (bShow) {
                // Re-add the progress bar so it is the topmost child
                removeView(progressBar);
                addView(progressBar);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any previous render view is removed first, so at most one is attached. The view passed in
     * must not already have a parent, or addView throws. The listener is called only after the
     * view is added and the avatar hidden.
     */
    public void addRenderView(RenderViewGroup view) {

        if (renderView != null) {
            removeView(renderView);
        }

        addView(view);
        renderView = view;
        LayoutParams renderlp = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        renderView.setLayoutParams(renderlp);
        avatarView.setVisibility(View.GONE);

        if (listener != null) {
            listener.onRenderViewAttached(view);
        }

        Log.d(TAG, "addRenderView childCnt=" + renderView.getChildCount());
    }

    /**
     * With nothing attached, this returns without a callback.
     */
    public void removeRenderView() {

        if (renderView == null) {
            return;
        }

        Log.d(TAG, "removeRenderView childs=" + renderView.getChildCount());

        removeView(renderView);
        renderView = null;

        avatarView.setVisibility(View.VISIBLE);

        if (listener != null) {
            listener.onRenderViewDetached();
        }

    }

    public RenderViewGroup getRenderView() {
        return renderView;
    }

    /**
     * Lets callers size the render view to the current bounds without waiting for a layout pass.
     */
    public void layoutRenderView() {
        if (renderView != null) {
            renderView.layout(0, 0, getWidth(), getHeight());
        }
    }

    public void setHorizontalFlip(boolean flipped) {

        horizontalFlip = flipped;

        if (horizontalFlip) {
            Log.d(TAG, "enable horizontal flip");
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int calcWidth = right - left;
        int calcHeight = bottom - top;
        Log.d(TAG, "onLayout myWidth=" + calcWidth);

        // Only one of the two is resized; while a render view is present, the avatar keeps its
        // earlier bounds.
        if (renderView != null) {
            renderView.layout(0, 0, calcWidth, calcHeight);
        } else {
            avatarView.layout(0, 0, calcWidth, calcHeight);
        }

        // The spinner is a square a quarter of the height, capped at 120 px. For a 400x300
        // container, the side is 75 and it sits at (162,112,237,187). At 1920x1080, the 270 px
        // side is capped to 120.
        int maxLen = calcHeight / 4;
        if (maxLen > 120) {
            maxLen = 120;
        }

        int progressWidth = (calcWidth - maxLen) / 2;
        int progressHeight = (calcHeight - maxLen) / 2;

        progressBar.layout(progressWidth, progressHeight, progressWidth
                + maxLen, progressHeight + maxLen);
    }

    /**
     * The avatar is shown if showAvatar is false, or the roster has no video, or this user's video
     * is off and not joining; && binds tighter than ||. This method never hides the avatar.
     */
    public void bindRoster(Roster roster, boolean showAvatar) {
        avatarView.setRoster(roster);

        if (!showAvatar || !roster.hasVideo() || !MeetManager.getInstance().isMyVideoOn() && !MeetManager.getInstance().isVideoJoining()) {
            avatarView.setVisibility(View.VISIBLE);
        }
    }
}
