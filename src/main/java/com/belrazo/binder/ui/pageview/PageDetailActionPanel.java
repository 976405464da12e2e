/*
 * Runs the page view's bottom action bar. It wires the record, comments, bookmark, crop, sign,
 * more and pagination controls to the inherited eventListener. It also flips the inherited
 * mainToolbar, used as a ViewFlipper, between its normal child 0 and a clip child 1. A sign panel,
 * inflated on first use, has its own action bar and page and sign stepping buttons. Their labels
 * follow the annotation mode, and their clicks come back through the same onClick. The inner
 * ClipController keeps camera, fullscreen, prepared and annotation flags, redraws every clip
 * control from them in refreshState, and drives a shared ClipTimer whose ticks update a duration
 * label and the record listener.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.pageview.widget.PageRecordListener;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.ClipTimer;
import com.belrazo.meetsdk.camera.CameraFacing;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class PageDetailActionPanel extends PageDetailView {

    private static final String TAG = PageDetailActionPanel.class.getSimpleName();

    /**
     * Created in onFinishInflate. Every lifecycle and clip method below dereferences it without a
     * check, so those calls must come after inflation.
     */
    private ClipController clipController;
    private BrandingStateImageView recordButton;
    private ImageView commentsButton;
    private BrandingStateImageView bookmarkButton;
    private ImageButton moreButton;
    private TextView commentsCountView;
    private View commentsContainer;
    private BrandingStateImageView cropButton;
    private ImageView signButton;
    /**
     * Both of these stay null until ClipController.startFullscreenCamera inflates the camera stub
     * the first time.
     */
    private ViewGroup fullscreenContainer;
    private ImageButton minCameraButton;
    private ViewStub signStub;
    /**
     * Null until initSignViews inflates the sign stub. Being non-null is what isSignPanelShown and
     * onToolbarChanged test, even when the panel is later set to GONE.
     */
    private View signPanelView;
    private SignActionBarView signActionBar;
    private PaginationView paginationView;
    private ImageButton prevPageButton, nextPageButton;
    private Button nextSignButton, prevSignButton;
    /**
     * Optional; when set, it receives the elapsed recording time in whole seconds on every timer
     * tick.
     */
    private PageRecordListener recordListener;
    // Listener most recently handed to the shared timer by a panel.
    private static ClipTimer.TimerListener boundTimerListener;

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recordButton = (BrandingStateImageView) super.findViewById(R.id.page_record);
        recordButton.setOnClickListener(this);
        // Clip recording needs API 21 or higher and a front camera id other than -1. Otherwise the
        // button starts disabled, and below 21 setRecordEnabled returns early, so it stays
        // disabled.
        boolean clipSupported = Build.VERSION.SDK_INT >= 21
                && MXCamerasUtil.getFrontCameraId() != -1;
        recordButton.setEnabled(clipSupported);
        // The controller's constructor looks up its views from this panel and binds the shared
        // timer, so it must be built after the layout is inflated.
        clipController = new ClipController(this);

        commentsButton = (ImageView) super.findViewById(R.id.page_comments);
        // The comments button and count view are treated as optional in the layout. The other
        // lookups here are used without null checks, so those views must exist.
        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }

        commentsCountView = (TextView) super.findViewById(R.id.tv_comments_count);
        if (commentsCountView != null) {
            commentsCountView.getBackground()
                    .setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        }
        commentsContainer = super.findViewById(R.id.comments_container);

        cropButton = (BrandingStateImageView) super.findViewById(R.id.page_crop);
        cropButton.setOnClickListener(this);

        bookmarkButton = (BrandingStateImageView) super.findViewById(R.id.iv_flow_book_mark);
        bookmarkButton.setOnClickListener(this);

        moreButton = (ImageButton) super.findViewById(R.id.page_more);
        moreButton.setOnClickListener(this);

        signButton = (ImageView) super.findViewById(R.id.page_sign);
        signButton.setOnClickListener(this);

        // Only kept here; initSignViews inflates it on the first showSignPanel call.
        signStub = (ViewStub) findViewById(R.id.stub_sign_panel);

        paginationView = (PaginationView) findViewById(R.id.pagination_view);
        paginationView.setVisibility(View.VISIBLE);
        paginationView.setOnClickListener(this);
    }

    @Override
    protected void onToolbarChanged() {
        super.onToolbarChanged();
        // Acts only when the listener reports canUndo. Pagination is then forced visible once the
        // sign panel exists; otherwise it mirrors the main toolbar's current visibility.
        if (paginationView != null && eventListener != null) {
            if (eventListener.canUndo()) {
                paginationView.setVisibility(signPanelView != null
                        ? View.VISIBLE : mainToolbar.getVisibility());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This panel is the click listener for its own buttons, the sign action bar and the sign
        // panel's stepping buttons. Ids not matched here fall through to super.onClick.
        final int id = v.getId();

        if (id == R.id.page_comments) {
            onCommentsClicked(v);
        } else if (id == R.id.page_record) {
            onRecordClicked(v);
        } else if (id == R.id.page_more || id == R.id.btn_right_image) {
            onMoreClicked(v);
        } else if (id == R.id.more_todo) {
            onTodoClicked(v);
        } else if (id == R.id.more_delete) {
            onDeleteClicked(v);
        } else if (id == R.id.page_sign) {
            onSignClicked();
        } else if (id == R.id.btn_left_text) {
            // Action depends on the current annotation mode, using the same mode values that
            // showSignPanel uses to label these buttons.
            switch (AnnotationManager.getInstance().getMode()) {
                case 1:
                case 4:
                    if (eventListener != null) {
                        eventListener.clearSelection();
                    }
                    break;
                case 2:
                    if (eventListener != null) {
                        eventListener.onStop();
                    }
                    break;
                case 3:
                    if (eventListener != null) {
                        eventListener.showPrevious();
                    }
                    break;
                default:
                    break;
            }
        } else if (id == R.id.btn_right_text) {
            // Mode 1 (labelled Send by showSignPanel) calls showNext, modes 2 and 4 (Finish)
            // report finish, and mode 3 (SIGN) calls onStart. Any other mode does nothing.
            switch (AnnotationManager.getInstance().getMode()) {
                case 1:
                    if (eventListener != null) {
                        eventListener.showNext();
                    }
                    break;
                case 2:
                case 4:
                    if (eventListener != null) {
                        eventListener.onFinishClicked();
                    }
                    break;
                case 3:
                    if (eventListener != null) {
                        eventListener.onStart();
                    }
                    break;
                default:
                    break;
            }
        } else if (id == R.id.iv_prev_page) {
            if (eventListener != null) {
                eventListener.onPrevPage();
            }
        } else if (id == R.id.iv_next_page) {
            if (eventListener != null) {
                eventListener.onNextPage();
            }
        } else if (id == R.id.btn_prev_sign) {
            if (eventListener != null) {
                eventListener.onPrevPageInGroup();
            }
        } else if (id == R.id.btn_next_sign) {
            if (eventListener != null) {
                eventListener.onNextButtonClicked();
            }
        } else if (id == R.id.pagination_view) {
            if (eventListener != null) {
                eventListener.onPageGroupClicked();
            }
        } else if (id == R.id.iv_flow_book_mark) {
            // The activated state flips before the listener is told, so it receives the new value;
            // an inactive bookmark reports true.
            v.setActivated(!v.isActivated());
            if (eventListener != null) {
                eventListener.onBookmarkChanged(v.isActivated());
            }
        } else if (id == R.id.tv_signed_title) {
            if (eventListener != null) {
                eventListener.onSignedTitleClicked(v);
            }
        } else {
            super.onClick(v);
        }
    }

    public void pauseClip() {
        // True only while the toolbar shows the clip child, so these calls do nothing in normal
        // toolbar mode.
        if (isClipPanelShown()) {
            clipController.onViewPaused();
        }
    }

    public void resumeClip() {
        if (isClipPanelShown()) {
            clipController.onViewResumed();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (clipController != null) {
            // The ClipTimer instance is shared. Re-binding on attach makes this panel's controller
            // the tick receiver again, and the static field records which listener now holds the
            // timer.
            clipController.clipTimer.setListener(clipController.timerListener);
            boundTimerListener = clipController.timerListener;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinds only if the shared timer still reports to this panel. If another panel attached
        // later and took the timer, its binding is left in place.
        if (clipController != null && boundTimerListener == clipController.timerListener) {
            clipController.clipTimer.setListener(null);
            boundTimerListener = null;
        }
        super.onDetachedFromWindow();
    }

    private void onDeleteClicked(View view) {
        if (eventListener != null) {
            eventListener.onDeleteClicked(view);
        }
    }

    private void onTodoClicked(View view) {
        if (eventListener != null) {
            eventListener.onTodoClicked(view);
        }
    }

    private void onMoreClicked(View view) {
        if (eventListener != null) {
            eventListener.onMoreClicked(view);
        }
    }

    @Override
    public void activate() {
        super.activate();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(GONE);
        }
        // The flip to child 1 must come before onClipStarted, because refreshState returns at once
        // unless isClipPanelShown sees child 1.
        if (mainToolbar != null) {
            ((ViewFlipper) mainToolbar).setDisplayedChild(1);
            mainToolbar.setVisibility(VISIBLE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(GONE);
        }
        // Starts the shared timer from the current time and redraws the recording controls.
        clipController.onClipStarted();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(VISIBLE);
        }
        if (mainToolbar != null) {
            ((ViewFlipper) mainToolbar).setDisplayedChild(0);
        }
        if (moreButton != null) {
            moreButton.setVisibility(VISIBLE);
        }
        clipController.onClipStopped();
    }

    @Override
    public void pause() {
        super.pause();
        // The controller saves the elapsed time here, and resume restarts the timer from that
        // saved time.
        clipController.onClipPaused();
    }

    @Override
    public void resume() {
        super.resume();
        clipController.onClipResumed();
    }

    private void onCommentsClicked(View view) {
        // Panel state is reset before the listener is told, so the listener's handling starts from
        // the reset state.
        resetState();
        if (eventListener != null) {
            eventListener.onCommentClicked(view);
        }
    }

    public void setCommentsCount(int count) {
        if (commentsCountView != null) {
            // Only zero hides the badge. For example 0 shows an empty hidden badge, 42 shows "42",
            // and 100 or more shows "...". Any other value, including a negative one, is shown as
            // its digits.
            if (count == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(GONE);
            } else {
                commentsCountView.setVisibility(VISIBLE);
                if (count > 99)
                    commentsCountView.setText("...");
                else
                    commentsCountView.setText(String.valueOf(count));
            }
        }
    }

    public void setRecordEnabled(boolean enable) {
        // Below API 21 the state set in onFinishInflate (disabled) is kept whatever is passed.
        if (Build.VERSION.SDK_INT < 21) {
            Log.i(TAG, "showPageRecButton: clip disabled for 4.x!");
            return;
        }
        if (recordButton != null) {
            recordButton.setEnabled(enable);
        }
    }

    public void setCropVisible(boolean visible) {
        if (cropButton != null) {
            // Visibility follows the argument, but the button is set disabled in both cases.
            // Showing it also hides the superclass's annotation icon.
            cropButton.setVisibility(visible ? VISIBLE : GONE);
            cropButton.setEnabled(false);
        }
        if (visible) {
            super.hideAnnotationIcon();
        }
    }

    public void setCommentsEnabled(boolean enabled) {
        if (commentsContainer != null) {
            // The container is made visible whatever the argument; only the button's enabled state
            // follows it. The button is used without a check, so it must be in the layout whenever
            // the container is.
            commentsContainer.setVisibility(View.VISIBLE);
            commentsButton.setEnabled(enabled);
        }
    }

    public void setBookmarkButtonVisible(boolean visible) {
        // Applies to the sign action bar only once it has been inflated, and to the main bookmark
        // button when it exists.
        if (signActionBar != null) {
            signActionBar.setBookmarkVisible(visible);
        }

        if (bookmarkButton != null) {
            bookmarkButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    protected void setBookmarkActivated(boolean activated) {
        if (signActionBar != null) {
            signActionBar.setBookmarkActivated(activated);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setActivated(activated);
        }
    }

    @Override
    public void setAnnotationIconState(boolean enabled, boolean visible) {
        Log.d(TAG, "showPageAnnotationButton, {}, {}", enabled, visible);
        super.setAnnotationIconState(enabled, visible);
        // Needs eventListener to be set, since it is dereferenced here. Annotation counts as
        // allowed only when enabled and the listener is not showing. The controller applies this
        // at once only while recording.
        clipController.updateAnnotationState(enabled && !eventListener.isShowing(), visible);
    }

    private void onRecordClicked(View v) {
        // Clears any pending message 1 on hideHandler, the same thing setEnabledState(false) does,
        // before reporting the clip click.
        hideHandler.removeMessages(1);
        if (eventListener != null) {
            eventListener.onClipClicked();
        }
    }

    private void onSignClicked() {
        if (eventListener != null) {
            // The sign button reports onToggleBookmark to the listener.
            eventListener.onToggleBookmark();
        }
    }

    public void setSignEnabled(boolean enabled) {
        if (signButton != null)
            signButton.setEnabled(enabled);
    }

    public void showSignPanel(boolean show) {
        // The first call inflates the sign views. In every mode the panel's visibility then
        // follows the argument and secondary1View is hidden.
        initSignViews();
        signPanelView.setVisibility(show ? VISIBLE : GONE);
        if (secondary1View != null) {
            secondary1View.setVisibility(GONE);
        }

        // Labels follow the mode and match the actions onClick runs for btn_left_text and
        // btn_right_text. The bookmark is hidden in modes 1, 2 and 4 but left as it is in mode 3.
        // Modes outside 1 to 4 keep the current labels.
        if (AnnotationManager.getInstance().getMode() == 1) {
            signActionBar.setLeftText(R.string.Cancel);
            signActionBar.setBoldRightText(R.string.Send);
            prevSignButton.setVisibility(VISIBLE);
            nextSignButton.setVisibility(VISIBLE);
            setSignButtonsVisible(false);

            setBookmarkButtonVisible(false);
        } else if (AnnotationManager.getInstance().getMode() == 3) {
            signActionBar.setLeftText(R.string.Close);
            signActionBar.setRightText(R.string.SIGN);
            signActionBar.setSignTitleVisible(false);
            setSignButtonsVisible(false);
        } else if (AnnotationManager.getInstance().getMode() == 2
                || AnnotationManager.getInstance().getMode() == 4) {
            signActionBar.setLeftText(R.string.Cancel);
            signActionBar.setBoldRightText(R.string.Finish);
            signActionBar.setSignTitleVisible(false);
            // Signing the fields placed for the user steps through them; signing by oneself has
            // none placed.
            if (AnnotationManager.getInstance().getMode() == 2) {
                setSignButtonsVisible(true);
            } else {
                setSignButtonsVisible(false);
            }
            setBookmarkButtonVisible(false);
        }
    }

    public boolean isSignPanelShown() {
        // Reports whether the panel was ever inflated, not whether it is visible; it stays true
        // after showSignPanel(false).
        return signPanelView != null;
    }

    @Override
    protected boolean shouldKeepPanel() {
        // Once the sign action bar exists, the superclass is told to keep the panel.
        return signActionBar != null;
    }

    private void initSignViews() {
        // A ViewStub can be inflated only once. The null check keeps the inflation, lookups and
        // listener wiring to a single pass. The Cancel/Done labels are defaults that showSignPanel
        // replaces per mode.
        if (signPanelView == null) {
            signPanelView = signStub.inflate();

            signActionBar = (SignActionBarView) signPanelView.findViewById(R.id.actionbar_view);
            signActionBar.setOnClickListener(this);
            signActionBar.setLeftText(R.string.Cancel);
            signActionBar.setRightText(R.string.Done);

            prevPageButton = (ImageButton) signPanelView.findViewById(R.id.iv_prev_page);
            nextPageButton = (ImageButton) signPanelView.findViewById(R.id.iv_next_page);
            prevSignButton = (Button) signPanelView.findViewById(R.id.btn_prev_sign);
            nextSignButton = (Button) signPanelView.findViewById(R.id.btn_next_sign);
            prevPageButton.setOnClickListener(this);
            nextPageButton.setOnClickListener(this);
            prevSignButton.setOnClickListener(this);
            nextSignButton.setOnClickListener(this);
        }
    }

    // PaginationView
    public void setPaginationVisible(boolean visible) {
        // Ignored while the main toolbar is hidden in mode 0 (annotating).
        if (mainToolbar.getVisibility() != VISIBLE
                && AnnotationManager.getInstance().getMode() == 0) {
            Log.w(TAG, "showPaginationView: main toolbar is not visible");
            return;
        }

        if (paginationView != null) {
            paginationView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setPaginationText(String text, boolean enable, int bottomMargin) {
        if (paginationView != null) {
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) paginationView.getLayoutParams();
            // MarginLayoutParams margins are in pixels. Left, top and right are zeroed and only
            // the bottom margin comes from the caller.
            lp.setMargins(0, 0, 0, bottomMargin);

            paginationView.setText(text);
            paginationView.setIndicatorEnabled(enable);
        }
    }

    /**
     * With count 3, index 0 hides prev and shows next, index 1 shows both, and index 2 hides next.
     * With count 1 (or 0), both buttons are hidden.
     */
    public void updatePaginationButtons(int index, int count) {
        if (prevPageButton != null) {
            prevPageButton.setVisibility(index > 0 ? VISIBLE : GONE);
        }

        if (nextPageButton != null) {
            nextPageButton.setVisibility(index < count - 1 ? VISIBLE : GONE);
        }
    }

    public void onPageVisibilityChanged() {
        // Only recomputes visibility when the page is visible; otherwise nothing changes.
        if (isPageVisible()) {
            updateVisibility(false);
        }
    }

    public void setTitle(String title) {

        if (signActionBar != null) {
            signActionBar.setTitle(title);
        }
    }

    public void setSignTitle(String title) {

        if (signActionBar != null) {
            // The plain title is cleared first, so only the sign title shows in the bar.
            signActionBar.setTitle("");
            signActionBar.setSignTitle(title);
        }
    }

    private void setSignButtonsVisible(boolean visible) {
        // Needs the sign buttons to exist, because it has no null checks. Its callers are all in
        // showSignPanel after initSignViews.
        prevSignButton.setVisibility(visible ? VISIBLE : GONE);
        nextSignButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSignTitleClickListener(OnClickListener l) {
        if (signActionBar != null) {
            signActionBar.setSignTitleOnClickListener(l);
        }
    }

    public void setRightButtonsState(boolean visible, boolean enable) {
        // The enabled flag applies only when showing. Hiding ignores it, and nothing happens
        // before the sign action bar exists.
        if (visible) {
            if (signActionBar != null) {
                signActionBar.showRightButtons();
                signActionBar.setRightTextEnabled(enable);
            }
        } else {
            if (signActionBar != null) {
                signActionBar.hideRightButtons();
            }
        }
    }

    public void showSignActions(boolean visible) {
        // Showing always enables the right-hand text.
        setRightButtonsState(visible, true);
    }

    public void setMoreButtonState(boolean visible) {
        // Needs the sign action bar to exist (showSignPanel first). Both branches then set
        // bookmark visibility from the enable_bookmark feature flag.
        if (visible) {
            signActionBar.setRightImage(R.drawable.ic_more);
            setBookmarkButtonVisible(
                    FeatureFlags.getInstance().isEnabled(R.bool.enable_bookmark));
        } else {
            signActionBar.hideRightButtons();
            setBookmarkButtonVisible(
                    FeatureFlags.getInstance().isEnabled(R.bool.enable_bookmark));
        }
    }

    public void setNextSignButtonText(int resid) {
        if (nextSignButton != null) {
            nextSignButton.setText(resid);
        }
    }

    public String getNextSignButtonText() {
        // Returns null until the sign views have been inflated.
        return (nextSignButton != null) ? nextSignButton.getText().toString() : null;
    }

    public View getSignButton() {
        return signButton;
    }

    public void startFullscreenCamera(int realFacing) {
        clipController.startFullscreenCamera(realFacing);
    }

    public void stopFullscreenCamera(boolean byUser) {
        clipController.stopFullscreenCamera(byUser);
    }

    public CameraView getCameraView() {
        return clipController.cameraView;
    }

    public void setOnRecordStatusListener(PageRecordListener listener) {
        recordListener = listener;
    }

    public void setVideoClipEnabled(boolean enabled) {
        clipController.setVideoEnabled(enabled);
    }

    public void setFloatingCameraEnabled(boolean enabled) {
        clipController.setCameraAllowed(enabled);
    }

    public void onClipFileOpened() {
        clipController.onClipFileOpened();
    }

    /**
     * Does the same toolbar switch as activate, but hands off to onClipPrepared, which resets the
     * duration display instead of starting the timer.
     */
    public void showClipActionPanel(boolean isClipPrepared) {
        Log.d(TAG, "showClipActionPanel...");

        if (commentsContainer != null) {
            commentsContainer.setVisibility(GONE);
        }
        if (mainToolbar != null) {
            ((ViewFlipper) mainToolbar).setDisplayedChild(1);
            mainToolbar.setVisibility(VISIBLE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(GONE);
        }
        clipController.onClipPrepared(isClipPrepared);
    }

    public void startCameraPreview() {
        // Marks the camera as running in its non-fullscreen form and redraws the clip controls.
        clipController.onCameraStarted(false);
    }

    public void stopCameraPreview() {
        clipController.onCameraStopped(false);
    }

    public boolean isClipPanelShown() {
        // Casts mainToolbar to ViewFlipper; child index 1 holds the clip controls that
        // ClipController drives.
        return ((ViewFlipper) mainToolbar).getDisplayedChild() == 1;
    }

    @Override
    public void setEnabledState(boolean enabled) {
        super.setEnabledState(enabled);
        // Disabling cancels pending message 1; enabling schedules it again 2000 ms later. A null
        // hideHandler is skipped in both cases.
        if (!enabled) {
            if (hideHandler != null) {
                hideHandler.removeMessages(1);
            }
        } else if (hideHandler != null) {
            hideHandler.sendEmptyMessageDelayed(1, 2000);
        }

    }

    /**
     * Owns the clip toolbar's views and flags. Its state setters each finish with refreshState (or
     * updateAnnotationState), which picks each button's visibility, image and click listener from
     * the current flags.
     */
    private class ClipController implements OnClickListener {

        private final ImageButton closeButton;
        private final ImageButton cameraSwitchButton;
        private final ImageButton annotationButton;
        private final View toggleView;
        private final ImageView toggleImage;
        private final ImageButton videoToggleButton;
        private final ImageButton fileSelectorButton;
        private final Button doneButton; // done

        private final ViewStub cameraStub;
        private CameraView cameraView;
        private final TextView durationView;

        /**
         * Set on pause to the timer base minus the current time, so it is zero or negative; it is
         * cleared when the clip stops.
         */
        private long elapsedOffset;
        private final ClipTimer clipTimer;

        /**
         * refreshState installs this while idle or paused. Taps do nothing unless the listener
         * reports canRedo.
         */
        private final OnClickListener toggleClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener.canRedo()) {
                    if (isActive()) {
                        eventListener.onFinish();
                    } else {
                        eventListener.onRecordStarted(v);
                    }
                }
            }
        };
        /**
         * Installed on the toggle by refreshState while recording and not paused.
         */
        private final OnClickListener recordClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onRecordResumed();
            }
        };
        private final OnClickListener cameraStartListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If frontCamera is true and the front id is -1 but the back id is 0, it falls
                // back to 0 and flips frontCamera to false. The chosen id is used as an index into
                // CameraFacing.values(), so it must be a valid ordinal.
                int realFacing = frontCamera ? MXCamerasUtil.getFrontCameraId() : MXCamerasUtil.getBackCameraId();
                if (realFacing == -1) {
                    // try opposite camera
                    realFacing = frontCamera ? MXCamerasUtil.getBackCameraId() : MXCamerasUtil.getFrontCameraId();
                    frontCamera = !frontCamera;
                }
                if (realFacing == -1) {
                    Log.i(TAG, "startPreview failed, camera is unavailable");
                    return;
                }
                // A fullscreen camera already on screen just changes facing. Otherwise the
                // listener is asked for an inline start when switching and the camera are both
                // allowed, or for a fullscreen start.
                if (isFullscreenCameraShown()) {
                    cameraView.setFacing(realFacing);
                } else if (canSwitchCamera && cameraAllowed) {
                    eventListener.onCameraStart(CameraFacing.values()[realFacing]);
                } else {
                    eventListener.onCameraStartFullscreen(CameraFacing.values()[realFacing]);
                }
            }
        };
        private final OnClickListener cameraStopListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onCameraStop();
            }
        };
        private final OnClickListener switchCameraListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets the camera opposite the current one. If none is found it returns before
                // frontCamera is flipped, so the flags stay as they were.
                int realFacingChecked = frontCamera ? MXCamerasUtil.getBackCameraId() : MXCamerasUtil.getFrontCameraId();
                if (realFacingChecked == -1) {
                    Log.d(TAG, "ClipActionPanel: switch camera failed: no alternative camera");
                    return;
                }
                frontCamera = !frontCamera;
                // The camera view is changed directly only when in fullscreen mode with the view
                // on screen; every other case is reported to the listener.
                if (!fullscreenCamera || !isFullscreenCameraShown()) {
                    eventListener.onCameraSwitched(CameraFacing.values()[realFacingChecked]);
                } else {
                    cameraView.setFacing(realFacingChecked);
                }
            }
        };
        private final ClipTimer.TimerListener timerListener = new ClipTimer.TimerListener() {
            @Override
            public void onTick(long hours, long mins, long secs) {
                if (durationView != null) {
                    durationView.setText(AppUtils.formatHms(hours, mins, secs));
                }
                if (recordListener != null) {
                    // Elapsed recording time in seconds
                    recordListener.onRecordingSizeChanged(
                            (int) (hours * 3600 + mins * 60 + secs));
                }
            }
        };

        private final Animation.AnimationListener blinkListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // not used
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each 2000 ms fade starts the opposite one when it ends, so the toggle pulses
                // between alpha 0.5 and 1 only while the clip is active and paused.
                if (isActive() && isPaused()) {
                    toggleImage.startAnimation(animation == fadeInAnimation
                            ? fadeOutAnimation : fadeInAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // not used
            }
        };

        private final Animation fadeInAnimation = new AlphaAnimation(0.5f, 1f);
        private final Animation fadeOutAnimation = new AlphaAnimation(1f, 0.5f);

        /**
         * Flags read by refreshState. clipPrepared also decides canSwitchCamera in onClipPrepared,
         * and onClipFileOpened sets canSwitchCamera back to true.
         */
        private boolean videoEnabled = false;
        private boolean cameraAllowed = true;
        private boolean clipPrepared = false;
        private boolean canSwitchCamera = false;

        /**
         * onCameraStarted sets both cameraRunning and fullscreenCamera. onCameraStopped clears
         * only cameraRunning, so fullscreenCamera keeps the last mode until the next start or
         * onClipFileOpened.
         */
        private boolean cameraRunning = false;
        private boolean frontCamera = true;
        private boolean fullscreenCamera = false;
        private boolean annotationAllowed = false;
        private boolean annotationVisible = false;

        /**
         * Set by onViewPaused and used up once by onViewResumed, which clears them afterwards.
         */
        private boolean resumeCamera = false;
        private boolean resumeClip = false;

        ClipController(View parent) {
            closeButton = (ImageButton) parent.findViewById(R.id.btn_close_clip);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventListener.onCloseClip(v);
                }
            });

            cameraSwitchButton = (ImageButton) parent.findViewById(R.id.clip_camera_switcher);
            cameraSwitchButton.setOnClickListener(switchCameraListener);

            annotationButton = (ImageButton) parent.findViewById(R.id.clip_annotation);
            // Starts hidden. It appears only when updateAnnotationState or refreshState finds
            // annotation allowed during recording.
            annotationButton.setVisibility(View.GONE);
            annotationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageDetailActionPanel.super.selectNoTool();
                }
            });

            toggleView = parent.findViewById(R.id.clip_toggle);

            toggleImage = (ImageView) parent.findViewById(R.id.clip_toggle_inner_image);
            // Both fades last 2000 ms and share blinkListener, which chains them into a pulse.
            fadeInAnimation.setDuration(2000);
            fadeInAnimation.setAnimationListener(blinkListener);
            fadeOutAnimation.setDuration(2000);
            fadeOutAnimation.setAnimationListener(blinkListener);

            videoToggleButton = (ImageButton) parent.findViewById(R.id.clip_video_toggle);

            fileSelectorButton = (ImageButton) parent.findViewById(R.id.clip_file_selector);
            fileSelectorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventListener.onFileSelect();
                }
            });

            doneButton = (Button) parent.findViewById(R.id.clip_done);
            doneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventListener.onClipDone(v);
                }
            });

            cameraStub = (ViewStub) parent.findViewById(R.id.stub_camera_view);
            durationView = (TextView) parent.findViewById(R.id.tv_clip_duration);
            // The timer is also bound here, not only on attach, so a panel that has just been
            // inflated receives ticks right away.
            clipTimer = ClipTimer.getInstance();
            clipTimer.setListener(timerListener);
            boundTimerListener = timerListener;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_min_camera) {
                // Acts only while switching is allowed, and passes the camera view's current
                // facing. The button comes from the camera stub, so cameraView exists by then.
                if (canSwitchCamera) {
                    eventListener.onMinCameraClick(view, cameraView.getFacing());
                }
            }
        }

        void onViewResumed() {
            Log.d(TAG, "onViewResumed...");
            // Controls are redrawn before the camera and recording are restarted.
            refreshState();

            if (resumeCamera) {
                if (!cameraRunning) {
                    int facing = frontCamera ? MXCamerasUtil.getFrontCameraId() : MXCamerasUtil.getBackCameraId();
                    // An inline start needs both non-fullscreen mode and an allowed camera;
                    // otherwise the camera restarts fullscreen.
                    if (!fullscreenCamera && cameraAllowed) {
                        eventListener.onCameraStart(CameraFacing.values()[facing]);
                    } else {
                        eventListener.onCameraStartFullscreen(CameraFacing.values()[facing]);
                    }
                }
                resumeCamera = false;
            }
            if (resumeClip) {
                // Recording is taken back up only if it is still active and canRedo holds, by the
                // same call the toggle makes while paused.
                if (eventListener.canRedo() && isActive()) {
                    eventListener.onFinish();
                }
                resumeClip = false;
            }
        }

        void onViewPaused() {
            Log.d(TAG, "onViewPaused...");
            // A running camera is stopped while the view is paused and remembered for restart.
            if (cameraRunning) {
                eventListener.onCameraStop();
                resumeCamera = true;
            } else {
                resumeCamera = false;
            }
            // An active, unpaused recording gets the same call the toggle makes while recording,
            // and is flagged so onViewResumed can undo it.
            if (isActive() && !isPaused()) {
                eventListener.onRecordResumed();
                resumeClip = true;
            } else {
                resumeClip = false;
            }
        }

        void onClipPrepared(boolean prepared) {
            Log.d(TAG, "onClipPrepared");
            clipPrepared = prepared;
            // Camera switching is allowed only when no clip is prepared.
            canSwitchCamera = !clipPrepared;

            refreshState();
            // refreshState has just set the video toggle's listener, so this click runs
            // cameraStartListener or cameraStopListener depending on cameraRunning.
            if (videoEnabled) {
                videoToggleButton.performClick();
            }
            PageDetailActionPanel.this.setPanelVisible(true, false);
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(AppUtils.formatHms(0L, 0L, 0L));
            PageDetailActionPanel.this.onToolbarChanged();
        }

        void onClipStarted() {
            Log.d(TAG, "onClipStarted");
            refreshState();
            // A base of now makes the timer count from zero.
            clipTimer.setBase(SystemClock.elapsedRealtime());
            clipTimer.start();
            durationView.setVisibility(View.VISIBLE);
        }

        void onClipStopped() {
            Log.d(TAG, "onClipStopped");
            closeButton.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            clipTimer.reset();
            elapsedOffset = 0L;
            PageDetailActionPanel.this.setPanelVisible(false, true);
        }

        void onClipPaused() {
            Log.d(TAG, "onClipPaused");
            refreshState();
            // If the base was 10000 ms and the pause comes at 25000 ms, the offset is -15000.
            elapsedOffset = clipTimer.getBase() - SystemClock.elapsedRealtime();
            clipTimer.pause();
            durationView.setText(R.string.Paused);
        }

        void onClipResumed() {
            Log.d(TAG, "onClipResumed");
            refreshState();
            // Resuming at 40000 ms with offset -15000 gives a base of 25000. It sits the same 15 s
            // before now as it did at pause, so the paused interval is left out.
            clipTimer.setBase(SystemClock.elapsedRealtime() + elapsedOffset);
            clipTimer.start();
        }

        void setVideoEnabled(boolean enable) {
            this.videoEnabled = enable;
            refreshState();
        }

        void setCameraAllowed(boolean enable) {
            this.cameraAllowed = enable;
        }

        void startFullscreenCamera(int facing) {
            Log.i(TAG, "startFullscreenCamera: facing={}", facing);
            // The camera stub is inflated once. Its layout already holds the camera view and min
            // button as children, so on first use the re-attach step below is skipped.
            if (cameraView == null) {
                Log.i(TAG, "startFullscreenCamera: initialize camera view.");
                fullscreenContainer = (ViewGroup) cameraStub.inflate();
                cameraView = (CameraView) fullscreenContainer.findViewById(R.id.camera);
                minCameraButton = (ImageButton) fullscreenContainer.findViewById(R.id.btn_min_camera);
                minCameraButton.setOnClickListener(this);
            }
            // After stopFullscreenCamera has detached them, the views are added back and the
            // container shown again.
            if (cameraView.getParent() == null) {
                Log.i(TAG, "startFullscreenCamera: show camera view");
                fullscreenContainer.addView(cameraView);
                fullscreenContainer.addView(minCameraButton);
                fullscreenContainer.setVisibility(VISIBLE);
            }
            minCameraButton.setVisibility(canSwitchCamera ? VISIBLE : GONE);
            cameraView.setFacing(facing);
            // Opens the camera only when it is not already open, so repeated calls just change
            // facing.
            if (!cameraView.isCameraOpened()) {
                cameraView.start();
            }
            onCameraStarted(true);
        }

        void stopFullscreenCamera(boolean byUser) {
            // With no camera view yet, nothing is stopped, but the state is still marked stopped
            // below.
            if (cameraView != null) {
                cameraView.stop();
                if (isFullscreenCameraShown()) {
                    Log.i(TAG, "stopFullscreenCamera: hide camera view");
                    fullscreenContainer.removeView(cameraView);
                    fullscreenContainer.removeView(minCameraButton);
                    fullscreenContainer.setVisibility(GONE);
                }
            }
            onCameraStopped(true);
        }

        void onCameraStarted(boolean fullscreen) {
            Log.d(TAG, "onCameraStarted, isFullscreen={}", fullscreen);
            cameraRunning = true;
            fullscreenCamera = fullscreen;
            refreshState();
        }

        void onCameraStopped(boolean fullscreen) {
            Log.d(TAG, "onCameraStopped, isFullscreen={}", fullscreen);
            cameraRunning = false;
            refreshState();
        }

        void onClipFileOpened() {
            Log.d(TAG, "onClipFileOpened");
            // Opening a clip file allows camera switching again and leaves fullscreen mode, so
            // annotation controls can reappear.
            canSwitchCamera = true;
            if (fullscreenCamera) {
                fullscreenCamera = false;
            }
            refreshState();
        }

        void updateAnnotationState(boolean enabled, boolean visible) {
            annotationAllowed = enabled;
            annotationVisible = visible;

            // Applied at once only while active and not paused; otherwise the flags are stored for
            // the next refreshState. Both controls stay hidden while a fullscreen camera runs.
            if (isActive() && !isPaused()) {
                annotationButton.setVisibility(
                        annotationAllowed && (!cameraRunning || !fullscreenCamera)
                                ? View.VISIBLE : View.GONE);
                laserPointerBox.setVisibility(
                        annotationVisible && (!cameraRunning || !fullscreenCamera)
                                ? View.VISIBLE : View.GONE);
            }
        }

        private void refreshState() {
            // Does nothing unless the clip child is showing, so flag changes made earlier wait for
            // the next call after the toolbar flips.
            if (!isClipPanelShown()) {
                return;
            }

            boolean isActive = isActive();
            // Idle (not active) and paused (active and paused) share this branch; the isActive()
            // checks inside tell the two apart.
            if (!isActive || isPaused()) {
                annotationButton.setVisibility(View.GONE);
                laserPointerBox.setVisibility(View.GONE);
                laserPointerBox.setChecked(false);
                // The camera switch appears only when idle with a fullscreen camera running and
                // more than one camera.
                cameraSwitchButton.setVisibility(
                        !isActive() && cameraRunning && fullscreenCamera && hasMultipleCameras()
                                ? View.VISIBLE : View.GONE);

                toggleView.setOnClickListener(toggleClickListener);
                toggleView.setVisibility(View.VISIBLE);
                toggleImage.clearAnimation();
                toggleImage.setImageResource(R.drawable.clip_toggle_inner_start);
                // While paused, the blink starts with a fade-out, and blinkListener keeps it
                // going.
                if (isActive()) {
                    toggleImage.startAnimation(fadeOutAnimation);
                }

                // The file selector and video toggle appear only when idle. While paused, the
                // video toggle shows the off image and its click starts the camera.
                fileSelectorButton.setVisibility(!isActive() && clipPrepared
                        ? View.VISIBLE : View.GONE);
                videoToggleButton.setVisibility(!isActive() && videoEnabled && !clipPrepared
                        ? View.VISIBLE : View.GONE);
                videoToggleButton.setImageResource(!isActive() && cameraRunning
                        ? R.drawable.page_clip_video_on : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener(
                        !isActive() && cameraRunning ? cameraStopListener : cameraStartListener);

                doneButton.setVisibility(isActive() ? View.VISIBLE : View.GONE);

                // This branch only ever shows the close button. It is hidden while recording and
                // by onClipStopped.
                if (canSwitchCamera || (cameraRunning && fullscreenCamera)) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Recording branch: annotation controls follow the stored flags, except while a
                // fullscreen camera runs.
                annotationButton.setVisibility(
                        annotationAllowed && (!cameraRunning || !fullscreenCamera)
                                ? View.VISIBLE : View.GONE);
                laserPointerBox.setVisibility(
                        annotationVisible && (!cameraRunning || !fullscreenCamera)
                                ? View.VISIBLE : View.GONE);
                laserPointerBox.setChecked(false);
                cameraSwitchButton.setVisibility(cameraRunning && fullscreenCamera && hasMultipleCameras()
                        ? View.VISIBLE : View.GONE);

                // Tapping the toggle while recording runs recordClickListener, and the toggle
                // shows the pause image with no blink.
                toggleView.setOnClickListener(recordClickListener);
                toggleView.setVisibility(View.VISIBLE);
                toggleImage.clearAnimation();
                toggleImage.setImageResource(R.drawable.clip_toggle_inner_pause);
                fileSelectorButton.setVisibility(clipPrepared ? View.VISIBLE : View.GONE);
                videoToggleButton.setVisibility(videoEnabled && !clipPrepared
                        ? View.VISIBLE : View.GONE);
                videoToggleButton.setImageResource(cameraRunning
                        ? R.drawable.page_clip_video_on : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener(
                        cameraRunning ? cameraStopListener : cameraStartListener);

                doneButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        }

        private boolean isFullscreenCameraShown() {
            // The fullscreen camera counts as shown while the camera view has a parent;
            // startFullscreenCamera and stopFullscreenCamera add and remove it.
            return cameraView != null && cameraView.getParent() != null;
        }

        private boolean hasMultipleCameras() {
            return MXCamerasUtil.getCameraCount() > 1;
        }
    }

}
