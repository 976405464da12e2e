/*
 * Shows the active speaker's video full-size, letterboxed to the incoming video's aspect ratio,
 * with a name bar at the bottom left and a text strip or lock icon at the top left. setActivRoster
 * binds a roster into the inner VideoFrame's SurfaceContainer and, when the reported video size
 * differs, calls onVideoSizeChanged, which stores the size and requests a layout that
 * layoutChildren then fits. The fields activeLocked, unlockShown and oneOnOne together decide
 * whether switchText shows the switch-to-active-speaker text, the Unlock text, or nothing. Taps on
 * switchText go through onActiveClick to the SwitchListener. The view also receives the
 * SurfaceContainer's attach callbacks, so the frame border turns white once a render view is
 * attached.
 */
package com.belrazo.binder.ui.meet.video;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.video.Roster;
import com.belrazo.sdk.R;

public class ActiveVideoView extends FrameLayout implements SurfaceContainer.SurfaceContainerListener {

    private static final String TAG = "d";

    private VideoFrame videoFrame;

    private RosterNameView nameView;

    private Roster activeRoster;

    private TextView switchText;

    /**
     * Zero means no size is known yet, and layoutChildren then fills the whole view.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Set by lockActiveVideo and cleared by unlockActiveVideo or a tap on switchText;
     * onActiveClick uses it to decide what a tap means.
     */
    private boolean activeLocked = false;
    /**
     * Guards showUnlockControls and hideUnlockControls so each one does work only when the state
     * actually changes.
     */
    private boolean unlockShown = false;

    /**
     * Resolved once, when the class loads, through SdkDelegate.
     */
    static final int NAME_MARGIN = SdkDelegate.getDimensionPixelSize(R.dimen.video_text_name_margin);

    public interface SwitchListener {
        void onSwitchToActive();

        void onUnlockRequested();
    }

    private SwitchListener switchListener = null;

    private ImageButton lockButton;

    public ActiveVideoView(Context context) {
        super(context);
        initViews();
    }

    protected void initViews() {

        // The frame passes this view on to its SurfaceContainer, so render-view attach and detach
        // callbacks arrive here.
        videoFrame = new VideoFrame(getContext(), this);
        addView(videoFrame);
        // The fixed 100x200 size only affects measurement; onLayout places the frame itself
        // through layoutChildren.
        LayoutParams active_params = new LayoutParams(100, 200, Gravity.CENTER);
        videoFrame.setLayoutParams(active_params);

        // Stays dark gray until onRenderViewAttached turns it white; setActivRoster resets it to
        // dark gray.
        videoFrame.setSurfaceFrameColor(Color.DKGRAY);

        nameView = new RosterNameView(getContext());
        addView(nameView);
        nameView.setVisibility(View.GONE);

        switchText = new TextView(getContext());
        switchText.setText(R.string.switch_to_active_speaker);
        switchText.setLines(1);
        // ARGB with alpha 0x55, a translucent black behind the white text.
        switchText.setBackgroundColor(0x55000000);
        switchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onActiveClick();
            }
        });
        switchText.setTextColor(Color.WHITE);

        // switchText and lockButton share these wrap-content params and are both placed in the
        // top-left corner by layoutChildren.
        LayoutParams name_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchText.setLayoutParams(name_params);
        addView(switchText);
        switchText.setVisibility(View.GONE);

        lockButton = new ImageButton(getContext());
        lockButton.setImageResource(R.drawable.video_btn_active_locked);
        // The lock icon is only an indicator for non-hosts, so it takes no taps.
        lockButton.setClickable(false);
        lockButton.setBackgroundColor(Color.TRANSPARENT);
        lockButton.setLayoutParams(name_params);
        addView(lockButton);
        lockButton.setVisibility(View.GONE);

    }

    /**
     * Calls onVideoSizeChanged only when the new roster reports a size that differs from the old
     * one, or when the old roster had no size. A null new size keeps the previous dimensions.
     */
    private void resizeIfChanged(Roster oldRoster, Roster newRoster) {
        if (newRoster.getVideoSize() == null) {
            return;
        }

        if (oldRoster == null || oldRoster.getVideoSize() == null) {
            onVideoSizeChanged(newRoster.getVideoSize().width, newRoster.getVideoSize().height);
        } else {
            if (oldRoster.getVideoSize().width != newRoster.getVideoSize().width || oldRoster.getVideoSize().height != newRoster.getVideoSize().height) {
                onVideoSizeChanged(newRoster.getVideoSize().width, newRoster.getVideoSize().height);
            }
        }
    }

    /**
     * The bounds passed in are ignored; layoutChildren works from getWidth and getHeight.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    public void setProgressVisible(boolean bVisible) {
        if (videoFrame != null) {
            SurfaceContainer container = videoFrame.getSurfaceContainer();
            if (container != null) {
                container.setProgressBarVisible(bVisible);
            }
        }
    }

    /**
     * Both null gives true, and no active roster with a non-null new one gives false. Otherwise
     * Roster.isSame decides, and it receives newRoster even when that is null.
     */
    public boolean isSameRoster(Roster newRoster) {

        boolean bRes = false;

        if (activeRoster == null && newRoster == null)
            bRes = true;
        else if (activeRoster == null) {
            bRes = false;
        } else {
            bRes = activeRoster.isSame(newRoster);
        }

        return bRes;
    }

    public void setSwitchBackToActiveSpeakerListener(SwitchListener listener) {
        switchListener = listener;
    }

    /**
     * The old roster is deactivated, and the size is compared before activeRoster is replaced,
     * because resizeIfChanged needs the old roster. Then the new roster is marked active and
     * bound. roster must not be null.
     */
    public void setActivRoster(Roster roster) {

        if (activeRoster != null) {
            activeRoster.setActive(false);
        }

        resizeIfChanged(activeRoster, roster);
        activeRoster = roster;

        activeRoster.setActive(true);

        if (videoFrame != null) {
            videoFrame.setSurfaceFrameColor(Color.DKGRAY);
            // With showAvatar true, bindRoster reveals the avatar only if the roster has no video,
            // or if this user's video is off and not joining.
            videoFrame.getSurfaceContainer().bindRoster(roster, true);
        }

        if (nameView != null) {
            if (roster.shouldShowName()) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setName(roster.getName(), roster.isPresenter());
            } else {
                nameView.setVisibility(View.GONE);
            }
        }
    }

    public void lockActiveVideo() {

        Log.d(TAG, "lockActiveVideo");

        activeLocked = true;

        // In 1-on-1 mode the text stays hidden; set1On1Mode shows it later if the view is still
        // locked.
        if (!oneOnOne) {
            switchText.setText(R.string.switch_to_active_speaker);
            switchText.setVisibility(View.VISIBLE);
        }
    }

    public void unlockActiveVideo() {

        Log.d(TAG, "unlockActiveVideo");

        activeLocked = false;

        switchText.setVisibility(View.GONE);
    }

    /**
     * A host gets the tappable Unlock text, and anyone else gets the lock icon. Because the flag
     * is set first, repeated calls return early until hideUnlockControls runs.
     */
    public void showUnlockControls() {
        if (unlockShown) {
            return;
        }

        unlockShown = true;

        if (MeetManager.getInstance().getMyRoster().isHost()) {
            switchText.setText(R.string.Unlock);
            switchText.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.GONE);
        } else {
            lockButton.setVisibility(View.VISIBLE);
            switchText.setVisibility(View.GONE);
        }
    }

    public void hideUnlockControls() {

        if (!unlockShown) {
            return;
        }

        unlockShown = false;

        switchText.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);

    }

    public boolean isUnlockShown() {

        return unlockShown;
    }

    private void onActiveClick() {

        // When locked, a tap unlocks locally and asks the listener to switch back. Otherwise only
        // a host with the unlock controls showing triggers onUnlockRequested, and every other tap
        // is ignored.
        if (activeLocked) {
            unlockActiveVideo();
            if (switchListener != null) {
                switchListener.onSwitchToActive();
            }
        } else {
            if (unlockShown && MeetManager.getInstance().getMyRoster().isHost()) {
                if (switchListener != null) {
                    switchListener.onUnlockRequested();
                }
            }
        }
    }

    public Roster getActiveRoster() {

        return activeRoster;
    }

    public SurfaceContainer getSurfaceContainer() {

        return videoFrame.getSurfaceContainer();
    }

    /**
     * Scales the video by the smaller of the two fit factors and centers it. For example, a
     * 1000x600 view and 640x480 video give factors 1.5625 and 1.25. The smaller, 1.25, gives
     * 800x600, and the frame goes at (100,0,900,600).
     */
    private void layoutChildren() {

        int calcWidth = videoWidth;
        int calcHeight = videoHeight;
        int myWidth = getWidth();
        int myHeight = getHeight();

        // With no known size, the calculation uses the view's own size, so both factors are 1 and
        // the frame fills the view.
        if (videoWidth == 0 || videoHeight == 0) {
            calcWidth = myWidth;
            calcHeight = myHeight;
        }

        float wfactor = 0.0f;
        float hfactor = 0.0f;

        wfactor = myWidth * 1.0f / calcWidth;
        hfactor = myHeight * 1.0f / calcHeight;
        float minfactor = wfactor;

        if (wfactor > hfactor) {
            minfactor = hfactor;
        }

        // The int casts truncate, so the frame can be a pixel short of the fitted size.
        int targetWidth = (int) (calcWidth * minfactor);
        int targetHeight = (int) (calcHeight * minfactor);

        int modifyHeight = (myHeight - targetHeight) / 2;

        int modifyWidth = (myWidth - targetWidth) / 2;

        videoFrame.layout(modifyWidth, modifyHeight, modifyWidth + targetWidth, modifyHeight
                + targetHeight);

        // The name bar sits NAME_MARGIN in from the bottom left, is RosterNameView.getNameHeight
        // tall, and its right edge is at a fixed 400 px.
        nameView.layout(NAME_MARGIN, myHeight - RosterNameView.getNameHeight() - NAME_MARGIN,
                400,
                myHeight - NAME_MARGIN);
        // Both controls share the top-left corner at their measured sizes.
        switchText.layout(0, 0, switchText.getMeasuredWidth(), switchText.getMeasuredHeight());
        lockButton.layout(0, 0, lockButton.getMeasuredWidth(), lockButton.getMeasuredHeight());

    }

    /**
     * Either dimension can raise the size class. For example, 640x360 gives 2, 480x270 gives 1
     * because 480 is at least 320, and 160x120 gives 0. requestLayout then leads to onLayout, and
     * layoutChildren refits the frame.
     */
    public void onVideoSizeChanged(int widthOfVideo, int heightOfVideo) {
        videoWidth = widthOfVideo;
        videoHeight = heightOfVideo;

        Log.w(TAG, "onVideoSizeChanged width=" + widthOfVideo + " height=" + heightOfVideo);

        if(nameView != null){
            // 0: small, 1: medium, 2: large video
            int videoSize = 0;

            if (videoWidth >= 640 || videoHeight >= 600) {
                videoSize = 2;
            } else if (videoWidth >= 320 || videoHeight >= 300) {
                videoSize = 1;
            }
            nameView.updateNameColor(videoSize);
        }

        requestLayout();
    }

    @Override
    public void onRenderViewAttached(ViewGroup renderView) {
        Log.d(TAG, "onRenderViewAttached");
        // The white border marks that a render view is now attached.
        videoFrame.setSurfaceFrameColor(Color.WHITE);
    }

    @Override
    public void onRenderViewDetached() {
        Log.d(TAG, "onRenderViewDeattched");
    }

    private boolean oneOnOne;

    /**
     * Entering 1-on-1 mode hides switchText whatever it shows, including Unlock. Leaving it
     * restores the switch text only while locked.
     */
    public void set1On1Mode(boolean bMode) {

        oneOnOne = bMode;

        if (oneOnOne) {
            switchText.setVisibility(View.GONE);
        } else {
            if (activeLocked) {
                switchText.setText(R.string.switch_to_active_speaker);
                switchText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Unlike showUnlockControls, there is no early return when the controls are already shown, so
     * it re-applies the host or non-host choice whenever host status may have changed.
     */
    public void refreshUnlockControls() {
        if (unlockShown) {
            if (MeetManager.getInstance().getMyRoster().isHost()) {
                switchText.setText(R.string.Unlock);
                switchText.setVisibility(View.VISIBLE);
                lockButton.setVisibility(View.GONE);
            } else {
                lockButton.setVisibility(View.VISIBLE);
                switchText.setVisibility(View.GONE);
            }
        }
    }

}
