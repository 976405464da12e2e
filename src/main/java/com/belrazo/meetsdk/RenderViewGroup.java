package com.belrazo.meetsdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a video track is drawn into: the video engine adds its surface as a child.
 */
public class RenderViewGroup extends FrameLayout {
    public RenderViewGroup(Context context) {
        super(context);
    }
}
