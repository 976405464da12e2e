package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The avatar of a participant in the roster of a meet.
 */
public class MXRosterAvatarView extends MXAvatarImageView {
    private static final String TAG = "MXRosterAvatarView";

    public MXRosterAvatarView(Context context) {
        super(context);
    }

    public MXRosterAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXRosterAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
