/*
 * Preference category header drawn with the layout_preference_category layout instead of the
 * default one. Each of the four constructors forwards to the matching PreferenceCategory
 * constructor and then sets that layout. This way the custom layout applies whether the category
 * is created in code or inflated from preference XML.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.belrazo.binder.R;

/**
 * Preference category with a custom layout
 */
public class MemberPreferenceCategory extends PreferenceCategory {

    public MemberPreferenceCategory(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    public MemberPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public MemberPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public MemberPreferenceCategory(Context context) {
        super(context);
        initLayout(context);
    }

    /**
     * Runs after the superclass constructor, so this layout overrides any layout set there through
     * style attributes.
     */
    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_preference_category);
    }
}
