package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.TintableImageView;

/**
 * An icon of the meet screens, in the meet's branding colour.
 */
public class MeetImageView extends TintableImageView {

    public MeetImageView(Context context) {
        super(context);
    }

    public MeetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetColorFilter();
    }
}
