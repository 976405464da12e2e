/*
 * Gives the platform progress bar the brand color: each constructor, once the superclass has read
 * its XML attributes, applies the color filter from BrandingManager to the indeterminate drawable
 * if the bar is indeterminate.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
        this.applyIndeterminateTint();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyIndeterminateTint();
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyIndeterminateTint();
    }

    private void applyIndeterminateTint() {
        // Checked only at construction, so a bar made determinate in XML stays untinted, and
        // switching it to indeterminate later adds no tint.
        if (super.isIndeterminate()) {
            super.getIndeterminateDrawable().setColorFilter(
                    BrandingManager.getInstance().getBrandingColorFilter());
        }
    }
}
