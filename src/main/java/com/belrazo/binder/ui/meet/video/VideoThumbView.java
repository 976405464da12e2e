/*
 * Builds one video thumbnail tile: a vertical layout holding a frame with the video surface
 * centred at the bottom, minimize and expand icons at the top corners, and a name label at the
 * bottom-left. Item and frame sizes are fixed dp values scaled by the system display density when
 * the class loads. setRoster keeps the previous roster in lastRoster, shows either the name label
 * (video off) or the bound video surface, and sets selection and loading state. isRosterChanged
 * then compares the two rosters. In 1-on-1 mode the corner icons are hidden and the calls that
 * would show them do nothing. Icon clicks are forwarded to a BaseVideoListener.
 */
package com.belrazo.binder.ui.meet.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.meet.video.Roster;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.sdk.R;

public class VideoThumbView extends LinearLayout implements SurfaceContainer.SurfaceContainerListener {
    private static final String TAG = "h";

    /**
     * Taken from the system display metrics rather than from this view's context, and computed
     * once when the class loads.
     */
    public static final float density = Resources.getSystem().getDisplayMetrics().density;

    /**
     * At density 2.0 the normal frame is 320×180 px and the 1-on-1 frame below is 192×300 px.
     */
    static final int videoFrameWidth = Math.round(160 * density);
    static final int videoFrameHeight = Math.round(90 * density);
    static final int videoFrameWidth1On1 = Math.round(96 * density);
    static final int videoFrameHeight1On1 = Math.round(150 * density);
    static final int borderWidth = Math.round(1 * density);
    static final int itemPadding = Math.round(5 * density);
    static final int nameMargin = SdkDelegate.getDimensionPixelSize(R.dimen.video_text_name_margin);

    protected FrameLayout frameContainer;
    protected VideoFrame videoFrame;
    protected RosterNameView nameLabel;
    protected ImageView ivExpand;
    protected ImageView ivMinimize;
    protected boolean is1On1 = false;

    protected Roster roster;
    /**
     * The roster that was bound before the latest setRoster call, used only by isRosterChanged and
     * reset by clearLastRoster.
     */
    protected Roster lastRoster;
    protected BaseVideoListener listener;

    private static int cachedCollapseIconSize = 0;

    public VideoThumbView(Context context) {
        super(context);
        init();
    }

    /**
     * The frame width plus padding on both sides, for example 320 + 2×10 = 340 px at density 2.0.
     */
    public static int getItemViewWidth() {
        return getVideoFrameWidth() + itemPadding * 2;
    }

    /**
     * Adds half the collapse icon's width above the frame and border. For example, 180 + 2×2 +
     * 48/2 = 208 px with a 48 px icon, which leaves a strip where the top icons stick out above
     * the video.
     */
    public static int getItemViewHeight() {
        int collapseIconHalfWidth = getCollapseIconSize() / 2;
        return getVideoFrameHeight() + borderWidth * 2 + collapseIconHalfWidth;
    }

    public static int getItemViewWidth1On1() {
        return getVideoFrameWidth1On1() + itemPadding * 2;
    }

    public static int getItemViewHeight1On1() {
        int collapseIconHalfWidth = getCollapseIconSize() / 2;
        return getVideoFrameHeight1On1() + borderWidth * 2 + collapseIconHalfWidth;
    }

    public static int getVideoFrameWidth() {
        return videoFrameWidth;
    }

    public static int getVideoFrameHeight() {
        return videoFrameHeight;
    }

    public static int getVideoFrameWidth1On1() {
        return videoFrameWidth1On1;
    }

    public static int getVideoFrameHeight1On1() {
        return videoFrameHeight1On1;
    }

    public void setOnVideoThumbItemListener(BaseVideoListener item1OnNListener) {
        this.listener = item1OnNListener;
    }

    /**
     * Children are added in a set order: frame, minimize icon, expand icon, then name label. Later
     * children draw on top, so the label sits above the icons.
     */
    protected void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0x00000000);

        // The container is sized to the full item so the video, which is pinned to the bottom,
        // leaves the half-icon strip free at the top.
        frameContainer = new FrameLayout(getContext());
        LinearLayout.LayoutParams containerParams =
                new LinearLayout.LayoutParams(getItemViewWidth(), getItemViewHeight());
        addView(frameContainer);
        frameContainer.setLayoutParams(containerParams);

        videoFrame = new VideoFrame(getContext(), this);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(getVideoFrameWidth(), getVideoFrameHeight());
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        frameContainer.addView(videoFrame);
        videoFrame.setLayoutParams(params);

        initMinimizeIcon();
        initExpandIcon();

        nameLabel = new RosterNameView(getContext());
        nameLabel.setVisibility(INVISIBLE);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameContainer.addView(nameLabel);
        textParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // The left margin includes itemPadding so the name lines up with the video's left edge,
        // because the video is centred inside a container that is 2×itemPadding wider.
        textParams.setMargins(itemPadding + nameMargin, 0, 0, nameMargin);
        nameLabel.setLayoutParams(textParams);
    }

    /**
     * The early return means only the first call creates the icon. The icon starts INVISIBLE until
     * showLeftIconAsExpand makes it visible.
     */
    protected void initExpandIcon() {
        if (ivExpand != null) {
            return;
        }

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        if (ivExpand == null) {
            ivExpand = new ImageView(getContext());
            ivExpand.setId(R.id.iv_video_expand);
        }
        ivExpand.setImageResource(R.drawable.video_thumbs_expand);
        if (frameContainer.indexOfChild(ivExpand) == -1) {
            frameContainer.addView(ivExpand);
        }
        params.gravity = Gravity.LEFT | Gravity.TOP;
        ivExpand.setLayoutParams(params);
        ivExpand.setVisibility(View.INVISIBLE);
        ivExpand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExpand();
                }
            }
        });
    }

    /**
     * Same pattern as initExpandIcon: it runs once, and the icon starts hidden and forwards clicks
     * to onMinimize.
     */
    protected void initMinimizeIcon() {
        if (ivMinimize != null) {
            return;
        }

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;

        if (ivMinimize == null) {
            ivMinimize = new ImageView(getContext());
            ivMinimize.setId(R.id.iv_video_minimize);
        }
        ivMinimize.setImageResource(R.drawable.video_thumbs_minimize);
        if (frameContainer.indexOfChild(ivMinimize) == -1) {
            frameContainer.addView(ivMinimize);
        }
        ivMinimize.setLayoutParams(params);
        ivMinimize.setVisibility(View.INVISIBLE);
        ivMinimize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMinimize();
                }
            }
        });
    }

    /**
     * Does nothing until a roster is bound. If video is off, the name and presenter flag are shown
     * over the tile. Otherwise the roster is bound to the surface container and the label is
     * cleared and hidden.
     */
    protected void refreshRoster() {
        if (roster == null) {
            return;
        }
        if (roster.isVideoOff()) {
            nameLabel.setName(roster.getName(), roster.isPresenter());
            nameLabel.setVisibility(VISIBLE);
        } else {
            videoFrame.getSurfaceContainer().bindRoster(roster, false);
            nameLabel.setName("", false);
            nameLabel.setVisibility(INVISIBLE);
        }
    }

    /**
     * Claims the touch only when it lands inside a visible icon's layout bounds. All other touches
     * return false, so they pass back up to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect r = new Rect();
        if (ivMinimize.getVisibility() == View.VISIBLE) {
            r.set(ivMinimize.getLeft(), ivMinimize.getTop(), ivMinimize.getRight(),
                    ivMinimize.getBottom());
            if (r.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }

        if (ivExpand.getVisibility() == View.VISIBLE) {
            r.set(ivExpand.getLeft(), ivExpand.getTop(), ivExpand.getRight(), ivExpand.getBottom());
            if (r.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * show left icon as expand icon
     */
    public void showLeftIconAsExpand() {
        Log.d(TAG, "showLeftIconAsExpand mIvLeft=" + ivExpand);
        // Does nothing in 1-on-1 mode, and it resets the image each time it is called.
        if (ivExpand != null && !is1On1) {
            ivExpand.setImageResource(R.drawable.video_thumbs_expand);
            ivExpand.setVisibility(View.VISIBLE);
        }
    }

    public void hideLeftIcon() {
        if (ivExpand != null) {
            ivExpand.setVisibility(View.INVISIBLE);
        }
    }

    public void setMinimizeIconVisible(boolean show) {
        Log.d(TAG, "showLeftIcon bShow=" + show);
        // Ignored in 1-on-1 mode.
        if (ivMinimize != null && !is1On1) {
            if (show) {
                ivMinimize.setVisibility(View.VISIBLE);
            } else {
                ivMinimize.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns true when no roster is bound yet, or when the argument is null and the current id is
     * empty. Otherwise the ids must match, so a null argument against a non-empty id gives false.
     */
    public boolean isSameRoster(Roster roster) {
        if (this.roster == null || (roster == null && this.roster.getId().isEmpty())) {
            return true;
        }
        return roster != null && roster.getId().equals(this.roster.getId());
    }

    public void setRoster(Roster roster) {
        // Null is ignored, so lastRoster is not replaced with a null roster.
        if (roster == null) {
            return;
        }

        this.lastRoster = this.roster;
        this.roster = roster;
        refreshRoster();
        // Highlight the item while both the expand and the minimize icons are displayed.
        if (ivExpand != null && ivExpand.getVisibility() == View.VISIBLE && ivMinimize != null
                && ivMinimize.getVisibility() == View.VISIBLE) {
            setSelected(true);
        } else {
            setSelected(roster.isSelected());
        }
        // The roster's loading flag drives the surface container's progress bar.
        showProgressBar(roster.isLoading());
    }

    public Roster getRoster() {
        return roster;
    }

    public Roster getLastRoster() {
        return lastRoster;
    }

    public void clearLastRoster() {
        lastRoster = null;
    }

    public SurfaceContainer getSurfaceContainer() {
        if (videoFrame != null) {
            return videoFrame.getSurfaceContainer();
        }
        return null;
    }

    public void showProgressBar(boolean show) {
        Log.d(TAG, "showProgressingBar bShow=" + show);
        if (videoFrame != null && videoFrame.getSurfaceContainer() != null) {
            videoFrame.getSurfaceContainer().setProgressBarVisible(show);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getItemViewWidth();
        // Passes the item width in place of the width spec given by the parent.
        super.onMeasure(width, heightMeasureSpec);
    }

    /**
     * Lazily reads the collapse bitmap width once into the shared static cache, with the same
     * BitmapDrawable cast as the minimize size.
     */
    private static int getCollapseIconSize() {
        if (cachedCollapseIconSize == 0) {
            BitmapDrawable drawable =
                    (BitmapDrawable) SdkDelegate.getDrawable(R.drawable.video_thumbs_collapse);
            cachedCollapseIconSize = drawable.getBitmap().getWidth();
        }
        return cachedCollapseIconSize;
    }

    /**
     * Returns early if the state is unchanged. Leaving 1-on-1 mode makes both icons VISIBLE,
     * whatever they showed before.
     */
    public void set1On1Status(boolean b) {
        if (b == is1On1) {
            return;
        }

        is1On1 = b;
        int visibility = View.VISIBLE;
        if (is1On1) {
            visibility = View.INVISIBLE;
        }
        if (ivExpand != null) {
            ivExpand.setVisibility(visibility);
        }
        if (ivMinimize != null) {
            ivMinimize.setVisibility(visibility);
        }
    }

    /**
     * Surface attach and detach events are received but not acted on.
     */
    @Override
    public void onRenderViewAttached(ViewGroup viewGroup) {

    }

    @Override
    public void onRenderViewDetached() {

    }

    /**
     * False unless both the last and current rosters exist. It reports a change when isSameAs
     * fails, when the video-off or loading flags differ, or when the video sizes differ. For
     * example, two null sizes give false, one null size gives true, and 640×360 against 1280×720
     * gives true.
     */
    public boolean isRosterChanged() {
        if (lastRoster != null && roster != null) {
            if (!lastRoster.isSameAs(roster)) {
                return true;
            }
            if (lastRoster.isVideoOff() != roster.isVideoOff()) {
                return true;
            }
            if (lastRoster.isLoading() != roster.isLoading()) {
                return true;
            }
            VideoTrack.RenderParams lastQuality = lastRoster.getVideoSize();
            VideoTrack.RenderParams curQuality = roster.getVideoSize();
            if (lastQuality == null && curQuality == null) {
                return false;
            }
            if (lastQuality == null || curQuality == null) {
                return true;
            }
            if (lastQuality.height != curQuality.height || lastQuality.width != curQuality.width) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Implemented by owners of the tiles and of the overlay to handle the expand, minimize and
     * collapse icon clicks.
     */
    public interface BaseVideoListener {
        void onExpand();

        void onMinimize();

        void onCollapse();
    }
}
