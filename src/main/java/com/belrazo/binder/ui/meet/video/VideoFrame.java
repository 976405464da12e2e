/*
 * Wraps a SurfaceContainer in a colored background container, inset by 2 px on every side, so the
 * container's color shows as a border. setSurfaceFrameColor sets the border color, and setSelected
 * switches it between the branding meet color and gray. The listener given to the constructor is
 * handed on to the SurfaceContainer during initLayout.
 */
package com.belrazo.binder.ui.meet.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.branding.BrandingManager;

public class VideoFrame extends FrameLayout {

    // Video frame
    // --Container (background)
    // --SurfaceContainer (video content)

    private FrameLayout container;
    private SurfaceContainer surfaceContainer;

    /**
     * Must be set before initLayout runs, because initLayout hands it to the new SurfaceContainer;
     * the constructor assigns it first for that reason.
     */
    SurfaceContainer.SurfaceContainerListener listener;

    public VideoFrame(Context context, SurfaceContainer.SurfaceContainerListener listener) {
        super(context);
        this.listener = listener;
        initLayout();

    }

    protected void initLayout() {

        setBackgroundResource(android.R.color.background_dark);

        LayoutParams containerParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        container = new FrameLayout(getContext());
        addView(container);
        container.setLayoutParams(containerParams);

        surfaceContainer = new SurfaceContainer(getContext());
        surfaceContainer.setOnSurfaceContainerViewListener(listener);

        // The frame will be 2 pixels smaller than the container, that makes a border around the inner frame 
        LayoutParams surfaceParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Matches the hard-coded 2 px inset in onLayout.
        int margin = 2;
        surfaceParams.setMargins(margin, margin, margin, margin);
        surfaceParams.gravity = Gravity.CENTER;
        container.addView(surfaceContainer);
        container.setBackgroundColor(Color.GRAY);
        surfaceContainer.setLayoutParams(surfaceParams);

    }

    /**
     * A later setSelected call replaces this color.
     */
    public void setSurfaceFrameColor(int color) {
        container.setBackgroundColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        if (container != null) {
            if (selected) {
                container.setBackgroundColor(BrandingManager.getInstance().getMeetColor());
            } else {
                container.setBackgroundColor(Color.GRAY);
            }
        }

    }

    public SurfaceContainer getSurfaceContainer() {

        return surfaceContainer;
    }

    /**
     * Places children directly rather than from their params. For example, a 200x150 frame gets
     * its surface at (2,2,198,148), which is 196x146.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int calcWidth = right - left;
        int calcHeight = bottom - top;

        container.layout(0, 0, calcWidth, calcHeight);
        surfaceContainer.layout(2, 2, calcWidth - 2, calcHeight - 2);
    }

}
