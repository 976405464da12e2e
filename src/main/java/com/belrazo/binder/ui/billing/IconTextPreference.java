package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * Preference row with text and an optional accessory icon
 */
public class IconTextPreference extends Preference {

    /**
     * Defaults to false, so the accessory stays hidden until setAccessoryVisible(true) is called.
     */
    private boolean showAccessory;

    /**
     * Every constructor applies the custom layout, whichever one inflation uses.
     */
    public IconTextPreference(Context context) {
        super(context);
        initLayout(context);
    }

    public IconTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public IconTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public IconTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    @Override
    protected void onAttachedToHierarchy(android.support.v7.preference.PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);

        // The text from getTitle() is passed through BrandingManager wording rules and the result is
        // handed to setTitle.
        String wording = BrandingManager.getInstance().applyWording(getTitle().toString());
        setTitle(wording);
    }

    @Override
    public void onBindViewHolder(android.support.v7.preference.PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The layout may lack the accessory view, so a missing view is skipped rather than
        // dereferenced.
        View view = holder.findViewById(R.id.accessory);
        if (view != null) {
            view.setVisibility(showAccessory ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets visibility for accessory icon ( arrow icon).
     * @param showAccessoryIcon true to show the arrow icon
     */
    public void setAccessoryVisible(boolean showAccessoryIcon) {
        // a_ is called only when the value actually changes; repeating the same value does
        // nothing.
        if (showAccessory != showAccessoryIcon) {
            showAccessory = showAccessoryIcon;
            super.notifyChanged();
        }
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_preference);
    }
}
