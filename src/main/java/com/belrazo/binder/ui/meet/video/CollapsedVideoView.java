/*
 * A compact thumbnail built on VideoThumbView whose item size and video-frame size come from one
 * of two sets of getters, chosen by whether the roster's video is portrait (narrower than tall).
 * init creates or reuses the frame container, VideoFrame, icons and name label, so it can run
 * again when the orientation flips. setRoster and setVideoSize feed in the video size, and each
 * layout pass refreshes the roster. A tap on the frame is reported only to a listener that
 * implements CollapsedVideoListener.
 */
package com.belrazo.binder.ui.meet.video;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.meet.video.Roster;

public class CollapsedVideoView extends VideoThumbView {

    /**
     * Both sizes stay zero until setVideoSize; at 0x0 isPortrait is false, so the landscape
     * dimensions apply.
     */
    private int videoWidth = 0;

    private int videoHeight = 0;

    public CollapsedVideoView(Context context) {
        super(context);
    }

    public interface CollapsedVideoListener extends BaseVideoListener {
        void onCollapsedClick(VideoThumbView view);
    }

    /**
     * Children are created only when null and added only when not already attached, so rerunning
     * init after an orientation flip just reapplies the layout params.
     */
    @Override
    protected void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        if (frameContainer == null) {
            frameContainer = new FrameLayout(getContext());
        }

        // width & height of the item view
        int width = getExpectedWidth();
        int height = getExpectedHeight();
        LayoutParams cont_lp = new LayoutParams(width, height);
        // Adding a view that already has a parent would throw, hence the membership check.
        if (indexOfChild(frameContainer) == -1) {
            addView(frameContainer);
        }
        frameContainer.setLayoutParams(cont_lp);

        // width & height of the video frame, the center part
        width = getExpectedVideoFrameWidth();
        height = getExpectedVideoFrameHeight();
        if (videoFrame == null) {
            videoFrame = new VideoFrame(getContext(), this);
            videoFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.w("MXVideoCollapsedView", "onClick");
                    // A null listener fails instanceof, so the tap is dropped.
                    if (listener instanceof CollapsedVideoListener) {
                        ((CollapsedVideoListener) listener).onCollapsedClick(CollapsedVideoView.this);
                    }

                }
            });
        }
        FrameLayout.LayoutParams vf_lp = new FrameLayout.LayoutParams(width, height);
        // The video frame is pinned to the bottom center of the item container.
        vf_lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (frameContainer.indexOfChild(videoFrame) == -1) {
            frameContainer.addView(videoFrame);
        }
        videoFrame.setLayoutParams(vf_lp);

        initMinimizeIcon();

        initExpandIcon();

        if (nameLabel == null) {
            nameLabel = new RosterNameView(getContext());
        }

        FrameLayout.LayoutParams name_lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        if (frameContainer.indexOfChild(nameLabel) == -1) {
            frameContainer.addView(nameLabel);
        }
        name_lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        name_lp.setMargins(itemPadding + nameMargin, 0, 0, nameMargin);
        nameLabel.setLayoutParams(name_lp);
    }

    /**
     * Square or unknown (0x0) video counts as landscape.
     */
    private boolean isPortrait() {
        return videoWidth < videoHeight;
    }

    @Override
    public void setRoster(Roster roster) {

        // A null roster is ignored. A roster that matches the current one is skipped, so
        // super.setRoster and the size update do not rerun.
        if (roster == null) {
            return;
        }

        boolean bRosterChanged = false;
        if (roster != null) {
            bRosterChanged = !roster.matches(this.roster);
        }

        if (!bRosterChanged) {
            return;
        }

        super.setRoster(roster);

        // With no reported size, the previous videoWidth and videoHeight stay in effect.
        if (roster.getVideoSize() != null) {
            setVideoSize(roster.getVideoSize().width, roster.getVideoSize().height);
        }

    }

    /**
     * Each getExpected getter picks the 1-on-1 dimension when the video is portrait, and the
     * normal dimension otherwise.
     */
    public int getExpectedWidth() {
        if (isPortrait()) {
            return getItemViewWidth1On1();
        }
        return getItemViewWidth();
    }

    public int getExpectedHeight() {
        if (isPortrait()) {
            return getItemViewHeight1On1();
        }
        return getItemViewHeight();
    }

    public int getExpectedVideoFrameWidth() {
        if (isPortrait()) {
            return getVideoFrameWidth1On1();
        }
        return getVideoFrameWidth();
    }

    public int getExpectedVideoFrameHeight() {
        if (isPortrait()) {
            return getVideoFrameHeight1On1();
        }
        return getVideoFrameHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        refreshRoster();
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // init runs only when the orientation flips. For example, 640x480 to 360x640 becomes
        // portrait and rebuilds the layout params, while 640x480 to 1280x720 stays landscape and
        // only refreshes the roster.
        boolean bLastPort = isPortrait();

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        boolean bCurPort = isPortrait();

        if (bLastPort != bCurPort) {
            init();
        }

        refreshRoster();
    }

}
