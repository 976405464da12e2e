/*
 * Floating meet bubble: a FrameLayout, filled from XML, that shows itself as a system overlay
 * window. The overridden setVisibility adds the view to the WindowManager or removes it from
 * there. The mask layer turns drags into window moves and snaps the window to one of eight anchors
 * on release, while a tap switches to the full-screen meet. Content (topic text, peer avatar or a
 * hosted shared page) is swapped inside pageContainer on presenter calls. The presenter is created
 * and subscribed in the constructor, given this view once inflation finishes, and released and
 * dropped when the view leaves its window. Most page-control callbacks are empty, so a hosted page
 * only displays.
 */
package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.annotation.element.BaseElement;
import com.annotation.element.ElementInfo;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.ShapeType;
import com.belrazo.binder.ui.annotation.pageview.control.CommentSelectListener;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.page.PageView;
import com.belrazo.binder.ui.page.PageViewFactory;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ScreenSize;
import com.belrazo.binder.ui.widget.Indicator;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.screenshare.MeetSdkSharePage;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.Date;

public class MeetFloatViewImpl extends FrameLayout implements View.OnClickListener, CommentSelectListener, MeetFloatView {
    private static final String logTag = MeetFloatViewImpl.class.getSimpleName();

    // floating position: 0 right top, 1 left top, 2 left middle, 3 left bottom,
    // 4 right bottom, 5 right middle, 6 bottom middle, 7 top middle
    private static int orientation;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private WindowManager.LayoutParams maskWindowParams;
    /**
     * Whether this view is currently added to windowManager; setVisibility, onAttachedToWindow and
     * onDetachedFromWindow keep it in step, and window updates are only made while it is true.
     */
    private boolean attached = false;
    /**
     * Requested expand state; it is kept even while detached and applied as extra width when the
     * view is attached.
     */
    private boolean expanded = false;
    /**
     * Set when recording starts, then sent with the quit broadcast and reset in
     * notifyMeetSelfEvent.
     */
    private boolean recording = false;
    /**
     * Org id from the presenter, only used as an extra of the quit broadcast.
     */
    private String orgId;

    private TextView topicView;
    private ImageView audioStateView;
    private View recIndicationView;
    private Animation recAnimation;
    private FrameLayout pageContainer;
    private ImageView avatarView;
    /**
     * Square page slot with the bubble's base width on each side and 2 px margins, reused for each
     * hosted page.
     */
    private FrameLayout.LayoutParams pageLayoutParams;
    /**
     * The hosted page (or screen share view), tracked so that clearPageView can remove it from
     * pageContainer.
     */
    private ViewGroup pageView;
    private Indicator chatIndicator;
    private MeetFloatPresenter presenter;

    /**
     * Screen point where a drag began; 0 means unset. It is filled on ACTION_DOWN and cleared
     * after each ACTION_UP.
     */
    private int downX = 0, downY = 0;

    public MeetFloatViewImpl(Context context) {
        // The presenter is subscribed to the event bus here, but it only gets this view in
        // onFinishInflate, after the child views exist.
        super(context);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();

    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Bubble side length: the shorter screen side divided by 3, or by 4 on tablets. For example, a
     * 1080x1920 phone gives 1080/3 = 360 px in either orientation, and a 1600x2560 tablet gives
     * 400 px.
     */
    private int calcViewWidth() {
        ScreenSize sc = NavigationUtils.getScreenSize(getContext());
        Log.d(logTag, "calcMyViewWidthByScreenSize screenSize=" + sc);

        int decreased = 3;
        if (AppUtils.isTablet(getContext())) {//show more items on tablet devices.
            decreased = 4;
        }

        if (sc.width > sc.height) {
            return sc.height / decreased;
        } else {
            return sc.width / decreased;
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups need the inflated layout, so they come first; presenter.attachView at the
        // end needs them too.
        initViews();

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Calls super to bypass the overridden setVisibility, which would work with windowManager
        // state and window params that are not set up yet.
        super.setVisibility(View.GONE);

        // The two-int constructor takes a window type and flags; both are reassigned below.
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 4);

        // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT. Either type needs the draw-over-other-apps permission.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        windowParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app below; not touch modal, so touches
        // outside the bubble reach the windows behind it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // The window is square: height stays at the base width, while an expanded bubble gets 37
        // dp of extra width only.
        int viewWidth = windowParams.width = calcViewWidth();
        if (expanded) {
            windowParams.width += NavigationUtils.dpToPx(getContext(), 37.0F);
        }

        windowParams.height = viewWidth;
        windowParams.x = 0;
        windowParams.y = 0;
        // x and y are 0, so the window sits flush against the anchor that gravity picks from the
        // saved orientation.
        windowParams.gravity = getGravityForOrientation(orientation);

        pageLayoutParams = new FrameLayout.LayoutParams(viewWidth, viewWidth);
        pageLayoutParams.setMargins(2, 2, 2, 2);

        // Full-screen parameters that add FLAG_NOT_TOUCHABLE, so a window using them would let
        // every touch pass through.
        maskWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 4);

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            maskWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            maskWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        maskWindowParams.format = PixelFormat.RGBA_8888;
        maskWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        maskWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        maskWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Only records the collapsed state, since the view is not attached yet and setExpanded
        // returns early.
        setExpanded(false);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void setRecordingState(MeetSdkTypes.RecordingStatus state) {
        Log.i(logTag, "setRecordingState(), state={}", state);
        if (recIndicationView != null) {
            // Hidden first, so only Started leaves the indicator visible. The recording flag is
            // not cleared here.
            recIndicationView.setVisibility(View.GONE);

            if (state == MeetSdkTypes.RecordingStatus.Started) {
                recording = true;
                recIndicationView.setVisibility(View.VISIBLE);
            } else if (state == MeetSdkTypes.RecordingStatus.Paused) {
                recIndicationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPeerAvatar(SessionRoster peer) {
        if (peer == null) {
            Log.w(logTag, "showPeerAvatar(), <peer> cannot be null");
            return;
        }

        // Drops the tracked page and avatar views; the topic is hidden next and the new avatar
        // fills the container.
        clearPageView();
        clearAvatarView();

        topicView.setVisibility(View.GONE);
        // A new ImageView is made on each call; the old one was removed by clearAvatarView above.
        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String url = peer != null ? peer.getPicture2x() : null;
        ImageLoader.loadAvatar(avatarView, url);

        if (pageContainer != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(2, 2, 2, 2);
            // Without a container the avatar is created but never shown.
            pageContainer.addView(avatarView, params);
        }
    }

    @Override
    public void showTopic(String topic) {
        clearPageView();
        clearAvatarView();

        // A null or empty topic still clears the page and avatar, but it leaves the topic view
        // with its previous text and visibility.
        if (topicView != null && !TextUtils.isEmpty(topic)) {
            // The text goes through the phone-number formatter, so a numeric session id is shown
            // formatted.
            topic = BinderUtils.formatPhoneNumber(topic);
            topicView.setText(topic);
            topicView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void showSharingPage(BinderPage page) {
        Log.d(logTag, "showSharingPage()");
        // With no page or container, the current content stays on screen unchanged.
        if (page == null || pageContainer == null) {
            return;
        }

        topicView.setVisibility(View.GONE);
        clearAvatarView();

        pageView = null;
        // Re-install page view
        final ViewGroup page2 = createPageView(getContext(), page);
        pageView = page2;
        // Removes every child of the container, including any avatar, before the new page is
        // added. If createPageView returned null, the container is left empty.
        pageContainer.removeAllViews();
        if (pageView != null) {
            pageContainer.addView(pageView, pageLayoutParams);
        }
    }

    @Override
    public void updateAudioState(SessionRoster roster) {
        // No roster counts as no audio and shows the off icon.
        if (roster == null) {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
            return;
        }

        // VoIP is checked before telephony, so a roster in both gets the VoIP icons. Both paths
        // share the muted icon, and only unmuted telephony gets the phone icon.
        if (roster.isInVoip()) {//voip
            if (roster.isMuted()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
            }
        } else if (roster.isInTelephony()) {
            if (roster.isTelephoneMuted()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            }
        } else {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        }

    }

    /**
     * This and the next empty callbacks make the bubble ignore page edit, undo and redo signals.
     */
    @Override
    public void onPageLoaded() {

    }

    @Override
    public void setControlsVisible(boolean visible) {

    }

    @Override
    public void onEditFinished() {

    }

    @Override
    public void onUndo() {

    }

    @Override
    public void onRedo() {

    }

    @Override
    public void setUndoEnabled(boolean enabled) {

    }

    @Override
    public void setRedoEnabled(boolean enabled) {

    }

    @Override
    public void setChatBadge(int count) {
        if (chatIndicator != null) {
            // chatIndicator is null until the view is inflated; calls made before then are
            // dropped.
            chatIndicator.setNumber(count);
        }
    }

    /**
     * Unlike showTopic, a resource topic is always shown, since there is no empty check.
     */
    @Override
    public void showTopicResource(int resId) {
        clearPageView();
        clearAvatarView();

        if (topicView != null) {
            topicView.setText(resId);
            topicView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyMeetSelfEvent() {
        // The floating window is hidden before the broadcast goes out.
        if (FloatingMeetManager.getInstance().isFloating()) {
            FloatingMeetManager.getInstance().hideFloatingWindow();
        }

        Intent intent = new Intent(IntentActions.ACTION_QUIT_MEET);
        // The flag is copied into the intent and then reset, so a second quit event reports false
        // unless recording was started again.
        intent.putExtra("key_is_recording", recording);
        recording = false;
        intent.putExtra("key_org_id", orgId);
        // LocalBroadcastManager delivers only inside this app process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Public so callers outside the class can empty the container too; pageView is nulled even
     * when there is no container.
     */
    public void clearPageView() {
        if (pageContainer != null) {
            pageContainer.removeView(pageView);
        }
        pageView = null;
    }

    public void clearAvatarView() {
        if (pageContainer != null) {
            pageContainer.removeView(avatarView);
        }
        avatarView = null;
    }

    private void initViews() {
        topicView = (TextView) findViewById(R.id.tv_meet_topic);
        pageContainer = (FrameLayout) findViewById(R.id.fl_page_container);

        // The bubble's click reaches onClick, which only acts on the mask id, so it does nothing
        // there.
        findViewById(R.id.fl_meet_bubble).setOnClickListener(this);
        chatIndicator = (Indicator) findViewById(R.id.iv_chat_state);
        chatIndicator.setImageResource(R.drawable.liveshare_float_chat_indicator);
        audioStateView = (ImageView) findViewById(R.id.iv_audio_state);

        // Chat is treated as enabled unless the session config says otherwise; see isChatEnabled.
        if (!isChatEnabled()) {
            chatIndicator.setVisibility(View.GONE);
        }

        recAnimation = AnimationUtils.loadAnimation(SdkDelegate.getContext(), R.anim.rec_indication_anim);
        recIndicationView = super.findViewById(R.id.iv_rec_indication);

        View maskView = findViewById(R.id.layout_mask);
        // The touch listener returns false on DOWN and on a tap's UP, so the view's own touch
        // handling still runs and fires the click listener below. MOVE and a drag's UP return
        // true, which consumes them and suppresses the click.
        maskView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouchEvent(event.getAction(), event.getRawX(), event.getRawY());
            }
        });
        maskView.setOnClickListener(this);
    }

    /**
     * This only hands the view back to the presenter. Event-bus registration happens in
     * initPresenter, and is undone in onDetachedFromWindow.
     */
    public void attachPresenter() {
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * set expand or collapse controls.
     *
     * @param expand
     */
    public void setExpanded(boolean expand) {
        // The flag is stored before the attached check, so a later onAttachedToWindow can apply
        // it.
        expanded = expand;
        if (!attached) {
            return;
        }

        int viewWidth = calcViewWidth();
        if (expand) {
            // Comparing against the base width keeps the change idempotent. With a base of 360 px
            // and 37 dp = 111 px at density 3, expanding gives 471 px, a second expand leaves 471,
            // and collapsing returns to 360.
            if (windowParams.width <= viewWidth) {
                windowParams.width += NavigationUtils.dpToPx(getContext(), 37.0F);
            }
        } else {
            if (windowParams.width > viewWidth) {
                windowParams.width -= NavigationUtils.dpToPx(getContext(), 37.0F);
            }
        }

        // updateViewLayout requires the view to be added to windowManager, which is why this runs
        // only while attached.
        windowManager.updateViewLayout(this, windowParams);
    }

    private boolean isChatEnabled() {
        // Looks up the session controller registered under the current session id. If the object
        // found is another type, the cast throws.
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if (sessionController == null || sessionController.getMeetSessionConfig() == null) {
            // No controller or no config means chat is shown.
            return true;
        }

        return sessionController.getMeetSessionConfig().isChatEnabled();
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // The attached check keeps the view from being added twice; it is added only when it
            // becomes visible.
            if (!attached) {
                windowManager.addView(this, windowParams);
                attached = true;
            }
        } else {
            boolean isPageView = false;
            if (pageView != null) {
                isPageView = pageView instanceof PageView;
            }

            // super.setVisibility runs last, so getVisibility here still reads the old value, and
            // the window is removed only on a change away from VISIBLE.
            if (getVisibility() == View.VISIBLE) {
                if (attached) {
                    windowManager.removeView(this);
                    attached = false;
                }

                setControlsVisible(false);
            }
        }

        super.setVisibility(visibility);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onAttachedToWindow() {
        // Also called when windowManager.addView attaches the view, so attached is true before
        // setExpanded checks it.
        attached = true;
        // A presenter released on an earlier detach is replaced here by a new, subscribed one that
        // is given this view at once.
        if (presenter == null) {
            initPresenter();
            presenter.attachView(this);
        }
        if (getVisibility() == View.VISIBLE) {
            // Applies the width for the stored expand state now that the window exists.
            setExpanded(expanded);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(logTag, "onDetachedFromWindow()");
        // With this cleared, the next setVisibility(VISIBLE) adds the view to windowManager again.
        attached = false;
        // Unsubscribes the presenter from the event bus; re-attaching the view creates and
        // subscribes a new one.
        if (presenter != null) {
            presenter.detachView();
            presenter.release();
            presenter = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only logs the new size; it does not affect the window.
        Log.d(logTag, "onSizeChanged height={}", getHeight());

        int visibility = getVisibility();

    }

    /**
     * These page-control callbacks are all empty or return fixed values, so a page hosted in the
     * bubble gets no edit, selection or media handling.
     */
    @Override
    public void onSvgShapeAdded(String pageId, String svgData, String shapeId, long timestamp, String timezone, String creatorId) {

    }

    @Override
    public void onTextEditRequested(String text, float x, float y, Integer textColor, float textSize,
            Integer borderColor, float borderWidth, Typeface typeface) {

    }

    @Override
    public void onStrokeStyleChanged(Integer color, float width) {

    }

    @Override
    public void onPageTapped(float x, float y) {

    }

    @Override
    public void onBubbleSelected(BubbleTagData data) {

    }

    @Override
    public void onShapeInserted(ShapeType type, float left, float top) {

    }

    @Override
    public void onEditStarted() {

    }

    @Override
    public void onEditCanceled() {

    }

    @Override
    public void playAudioBubble(BubbleTagData data) {

    }

    @Override
    public void openImagePicker() {

    }

    @Override
    public void requestSignature() {

    }

    @Override
    public void onSelectionChanged(boolean outsideTouched, RectF rect) {

    }

    @Override
    public void onShapeSelected(RectF bounds, ShapeDrawTool tool, boolean selected) {

    }

    @Override
    public void onElementClicked(ElementInfo elementInfo) {

    }

    @Override
    public void onPositionCommentClicked(PositionComment comment) {

    }

    @Override
    public void onDocumentClicked(BinderFile document) {

    }

    @Override
    public void onSvgElementSelected(BaseElement element) {

    }

    @Override
    public void onMediaAdded(String path, long timestamp, long autoDeleteAfter) {

    }

    @Override
    public void onTextSelected(String text) {

    }

    @Override
    public String formatTime(Date date) {
        return null;
    }

    /**
     * Each page is reported as not editable, and annotating below is always false.
     */
    @Override
    public boolean isPageEditable(String pageId) {
        return false;
    }

    @Override
    public void setAnnotationMode(boolean enabled) {

    }

    @Override
    public void onPageClicked() {

    }

    @Override
    public void onPageDoubleClicked() {

    }

    @Override
    public void onPageLongClicked() {

    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void onAnnotationCleared() {

    }

    @Override
    public boolean isAnnotating() {
        return false;
    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public void setShapeDrawTool(ShapeDrawTool tool) {

    }

    /**
     * The ProgressView methods have no visible effect in the bubble.
     */
    @Override
    public void showError(String message) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onClick(View v) {
        // Only a tap on the mask switches to full screen; a drag never reaches here because its UP
        // is consumed.
        if (v.getId() == R.id.layout_mask) {
            FloatingMeetManager.getInstance().switchToFullScreen();
        }

    }

    /**
     * Offset from the window's top-left corner to the finger, found from the current anchor. For
     * anchor 0 on a 1080 px wide screen with a 360 px bubble, the corner is (720, 0), so a touch
     * at (800, 50) stores (80, 50).
     */
    private void saveTouchOffset(int rawX, int rawY) {
        Point pos = getPositionPoint();
        touchOffsetX = rawX - pos.x;
        touchOffsetY = rawY - pos.y;
    }

    /**
     * Kept between DOWN and the following MOVE events of the same gesture.
     */
    int touchOffsetX = 0, touchOffsetY = 0;
    private boolean handleTouchEvent(int action, float rawX, float rawY) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int rx = (int) rawX;
                int ry = (int) rawY;
                int Ox = rx;
                int Oy = ry;
                saveTouchOffset(Ox, Oy);

                Log.d(logTag, "myLps=" + getLayoutParams());
                // Switches to top-left gravity so that x and y become absolute screen positions
                // that match the saved offset. The change only takes effect at the next
                // updateViewLayout.
                windowParams.gravity = Gravity.TOP | Gravity.LEFT;

                // A start point that is already set is kept, and it is cleared on each UP.
                if (downX == 0) {
                    downX = Ox;
                }
                if (downY == 0) {
                    downY = Oy;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // With the offset (80, 50), a finger at (500, 600) puts the window corner at (420,
                // 550).
                windowParams.x = (int) rawX - touchOffsetX;
                windowParams.y = (int) rawY - touchOffsetY;
                if (attached && getVisibility() == View.VISIBLE) {
                    windowManager.updateViewLayout(this, windowParams);
                }
                return true;
            case MotionEvent.ACTION_UP: {
                ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
                int touchSlop = viewConfiguration.getScaledTouchSlop();
                int deltaX = Math.abs((int) rawX - downX);
                int deltaY = Math.abs((int) rawY - downY);
                // A move of at least the touch slop on either axis counts as a drag. The window
                // then snaps to the anchor nearest its top-left corner and returns true, which
                // cancels the click.
                if (deltaX >= touchSlop || deltaY >= touchSlop) {
                    orientation = calcOrientationAt(windowParams.x, windowParams.y);
                    windowParams.gravity = getGravityForOrientation(orientation);
                    // x and y are reset, so the new gravity alone puts the window flush at the
                    // anchor.
                    windowParams.x = windowParams.y = 0;
                    if (attached && getVisibility() == View.VISIBLE) {
                        windowManager.updateViewLayout(this, windowParams);
                    }

                    downX = downY = 0;
                    return true;
                }
                // A tap clears the start point and falls through to return false, so the click
                // listener fires.
                downX = downY = 0;
                break;
            }
        }

        return false;
    }

    /**
     * Maps the window's top-left corner to an anchor. Portrait splits left and right at half the
     * width, and the middle band covers half the height plus or minus three quarters of the bubble
     * height. With 1920 px height and h = 360, the band runs from 690 to 1230, so y = 500 is top,
     * 800 is middle and 1300 is bottom. Landscape splits top and bottom the same way along x and
     * width. Portrait never gives 6 or 7, and landscape never gives 2 or 5.
     */
    private int calcOrientationAt(int x, int y) {
        ScreenSize sc = NavigationUtils.getScreenSize(getContext());
        // 1: landscape, 0: portrait
        int currScreenOrient = sc.width > sc.height ? 1 : 0;

        long w = getWidth();
        long h = getHeight();
        int locationOrientation;
        if (currScreenOrient == 0) {
            if (x >= sc.width / 2) {//right
                if (y >= sc.height / 2 - h / 2 - h / 4) {
                    if (y > sc.height / 2 + h / 2 + h / 4) {
                        locationOrientation = 4; // right bottom
                    } else {
                        locationOrientation = 5; // right middle
                    }
                } else {
                    locationOrientation = 0; // right top
                }
            } else {
                if (y >= sc.height / 2 - h / 2 - h / 4) {
                    if (y > sc.height / 2 + h / 2 + h / 4) {
                        locationOrientation = 3; // left bottom
                    } else {
                        locationOrientation = 2; // left middle
                    }
                } else {
                    locationOrientation = 1; // left top
                }
            }
        } else {
            if (y >= sc.height / 2) {//bottom
                if (x >= sc.width / 2 - w / 2 - w / 4) {
                    if (x > sc.width / 2 + w / 2 + w / 4) {
                        locationOrientation = 4; // right bottom
                    } else {
                        locationOrientation = 6; // bottom middle
                    }
                } else {
                    locationOrientation = 3; // left bottom
                }
            } else {
                if (x >= sc.width / 2 - w / 2 - w / 4) {
                    if (x > sc.width / 2 + w / 2 + w / 4) {
                        locationOrientation = 0; // right top
                    } else {
                        locationOrientation = 7; // top middle
                    }
                } else {
                    locationOrientation = 1; // left top
                }
            }
        }

        return locationOrientation;
    }

    /**
     * Top-left screen point of the window at the current anchor, using the bubble's present size.
     * Anchor 1, and any value not listed, stays at (0, 0).
     */
    private Point getPositionPoint() {
        int w = getWidth();
        int h = getHeight();
        ScreenSize sc = NavigationUtils.getScreenSize(getContext());

        Point point = new Point(0, 0);
        switch (orientation) {
            case 1: {
                // x=0,y=0
                break;
            }
            case 7: {
                // x=width/2-thisW/2,y=0
                point.x = sc.width / 2 - w / 2;
                break;
            }
            case 0: {
                // x=width-thisW,y=0
                point.x = sc.width - w;
                break;
            }
            case 5: {
                // x=width-thisW,y=height/2-thisH/2
                point.x = sc.width - w;
                point.y = sc.height / 2 - h / 2;
                break;
            }
            case 4: {
                // x=width-thisW,y=height-thisH
                point.x = sc.width - w;
                point.y = sc.height - h;
                break;
            }
            case 6: {
                // x=width/2-thisW/2,y=height-thisH
                point.x = sc.width / 2 - w / 2;
                point.y = sc.height - h;
                break;
            }
            case 3: {
                // x=0,y=height-thisH
                point.y = sc.height - h;
                break;
            }
            case 2: {
                // x=0,y=height/2-thisH/2
                point.y = sc.height / 2 - h / 2;
                break;
            }
        }
        return point;
    }

    private void initPresenter() {
        presenter = new MeetFloatPresenterImpl();
        // Subscribes to the event bus with no data; the view is handed over separately through
        // attachView.
        presenter.attachData(null);
    }

    private ViewGroup createPageView(Context context, BinderPage page) {
        ViewGroup pageView = null;
        int type = page.getPageType();
        // 80: screen share page
        if (type == 80 && MeetManager.getInstance().isMeetInProgress()
                && MeetManager.getInstance().isScreenSharingStarted()) {
            MeetSdkSharePage provider = MeetManager.getInstance().getScreenShareProvider();
            // Without a provider this returns null, and showSharingPage leaves the container
            // empty.
            if (provider != null) {
                pageView = provider.createScreenShareView(context);
            }
        } else {
            PageViewFactory pvf = PageViewFactory.getInstance();
            pageView = pvf.createPageView(context, type);

            if (pageView != null) {
                // The factory result must be a PageView, or this cast throws. Page callbacks then
                // come back to this view, and the tag lets the BinderPage be read back from the view.
                PageView v = (PageView) pageView;
                v.setPageControl(this);
                pageView.setTag(page);
            }
        }

        return pageView;
    }

    @Override
    public void setOrgId(String orgIdStr) {
        // Stored only so notifyMeetSelfEvent can add it to the quit broadcast.
        orgId = orgIdStr;
    }

    /**
     * Gravity for each anchor index, matching the corners used in getPositionPoint. Unknown values
     * fall back to top-left, the same as anchor 1.
     */
    private int getGravityForOrientation(int orientation) {

        int gravity;
        switch (orientation) {
            case 3:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 2:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 1:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;

            case 7:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;

            case 4:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 5:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 0:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 6:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;

            default:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
        }
        return gravity;
    }
}
