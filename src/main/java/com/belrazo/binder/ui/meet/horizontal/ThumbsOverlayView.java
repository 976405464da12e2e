/*
 * Stacks a horizontal roster list over the whole view and puts a collapse icon at the top-left
 * corner and a minimize icon at the top-right corner. The view registers itself as the list's
 * scroll listener, so both icons are hidden while the list scrolls and shown again when scrolling
 * ends. Clicks on either icon go to the one BaseVideoListener set through setOnItemListener, and
 * clicks made before a listener is set are dropped. onLayout places the children itself: the list
 * fills the view and both icons are squares sized from the minimize bitmap's width.
 */
package com.belrazo.binder.ui.meet.horizontal;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.meet.video.VideoThumbView;
import com.belrazo.sdk.R;

public class ThumbsOverlayView extends FrameLayout implements HorizontalRosterList.ScrollListener {

    private HorizontalRosterList thumbsListView;
    private android.widget.ImageView ivCollapse;
    private android.widget.ImageView ivMinimize;
    private VideoThumbView.BaseVideoListener listener;
    /**
     * Shared by every instance, where 0 means the size has not been read yet; getMinimizeIconSize
     * fills it on first use.
     */
    private static int cachedMinimizeIconSize = 0;

    public ThumbsOverlayView(Context context) {
        super(context);
        initThumbsList();
    }

    private void initThumbsList() {
        this.thumbsListView = new HorizontalRosterList(this.getContext());
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = android.view.Gravity.CENTER;
        // These margins and the CENTER gravity only affect layout passes run by FrameLayout, and
        // the overridden onLayout does not apply them.
        params.bottomMargin = 2;
        params.topMargin = 2;
        this.addView(this.thumbsListView);
        thumbsListView.setLayoutParams(params);
        // With this listener registered, onScrollStart and onScrollEnd switch the corner icons off
        // and on.
        thumbsListView.setOnVideoListViewListener(this);
        // The icons are added after the list, and FrameLayout draws children in the order they
        // were added, so the icons are drawn on top of the thumbnails.
        initCollapseIcon();
        initMinimizeIcon();
    }

    private void initCollapseIcon() {
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;

        ivCollapse = new android.widget.ImageView(getContext());
        ivCollapse.setId(R.id.iv_video_collapse);
        ivCollapse.setImageResource(R.drawable.video_thumbs_collapse);
        addView(ivCollapse);
        ivCollapse.setLayoutParams(params);
        ivCollapse.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onCollapse();
                }
            }
        });

    }

    private void initMinimizeIcon() {
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        ivMinimize = new android.widget.ImageView(getContext());
        ivMinimize.setId(R.id.iv_video_minimize);
        ivMinimize.setImageResource(R.drawable.video_thumbs_minimize);
        addView(ivMinimize);
        params.gravity = android.view.Gravity.RIGHT | android.view.Gravity.TOP;
        ivMinimize.setLayoutParams(params);
        ivMinimize.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onMinimize();
                }
            }
        });
    }

    public HorizontalRosterList getThumbsListView() {
        return this.thumbsListView;
    }

    /**
     * One listener serves both corner icons, and passing null turns their clicks into no-ops.
     */
    public void setOnItemListener(VideoThumbView.BaseVideoListener item1OnNListener) {
        this.listener = item1OnNListener;
    }

    public void setOnItemChangedListener(HorizontalRosterList.ItemChangedListener onItemChangedListener) {
        if (thumbsListView == null) {
            return;
        }
        thumbsListView.setOnItemChangedListener(onItemChangedListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Unlike setOnItemChangedListener this has no null check, and it relies on the constructor
        // having created the list.
        thumbsListView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        thumbsListView.setOnItemLongClickListener(listener);
    }

    public void showIcons() {
        ivCollapse.setVisibility(View.VISIBLE);
        ivMinimize.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, but onLayout still lays the icons out at their fixed corners.
     */
    public void hideIcons() {
        ivCollapse.setVisibility(View.GONE);
        ivMinimize.setVisibility(View.GONE);
    }

    @Override public void onScrollStart() {
        hideIcons();
    }

    @Override public void onScrollEnd() {
        showIcons();
    }

    /**
     * The child layout params are ignored here, so both icons stay flush with the top corners. For
     * example, with width 1080 and a 48 px icon, collapse covers x 0–48 and minimize covers x
     * 1032–1080, and both span y 0–48.
     */
    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        thumbsListView.layout(0, 0, width, height);
        //make sure show icon on left and right
        int iconWidth = getMinimizeIconSize();
        ivCollapse.layout(0, 0, iconWidth, iconWidth);
        ivMinimize.layout(width - iconWidth, 0, width, iconWidth);

    }

    /**
     * Reads the minimize bitmap's width once and reuses it as both width and height. The cast
     * throws if the resource does not resolve to a BitmapDrawable.
     */
    private static int getMinimizeIconSize() {
        if (cachedMinimizeIconSize == 0) {
            BitmapDrawable drawable =
                    (BitmapDrawable) SdkDelegate.getDrawable(R.drawable.video_thumbs_minimize);
            cachedMinimizeIconSize = drawable.getBitmap().getWidth();
        }
        return cachedMinimizeIconSize;
    }
}
