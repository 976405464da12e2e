/*
 * Preference row for choosing a pack. It shows a radio group of packs, a plan title, a limitations
 * text, and a standard option with a separator that can be hidden. onBindViewHolder looks up the
 * row's views on each bind and caches them in fields. The other setters work on those cached views
 * and do nothing before the first bind. The check listener and the expanded flag are stored and
 * applied at bind time: the listener is attached to the group, and an expanded row has its options
 * hidden.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * Custom preference list item for choosing a pack. The pack preference
 * have a state
 */
public class PackPreference extends Preference {

    /**
     * Read on each bind, where true collapses the options through hideOptions. Changing the flag
     * does not rebind the row.
     */
    private boolean expanded = false;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
    }

    public PackPreference(Context context) {
        super(context);
        initLayout(context);
    }

    public PackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }
    public PackPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private RadioGroup packGroup;
    private RadioButton standardRadio;
    private TextView planTitleView;
    private TextView planLimitsView;
    private View separator;
    private RadioGroup.OnCheckedChangeListener checkListener;

    /**
     * Stored here and attached to the radio group only at the next bind.
     */
    public void setCheckListener(RadioGroup.OnCheckedChangeListener listener) {
        checkListener = listener;
    }

    /**
     * id is the view id of a radio button in the group. Before the first bind, the call has no
     * effect.
     */
    public void checkPack(int id ) {
        if (packGroup != null) {
            packGroup.check(id);
        }
    }

    /**
     * Hides the radio group and the limitations text, then gives the title 12dp top and 18dp
     * bottom padding so it stands alone.
     */
    public void hideOptions() {
        if (packGroup != null) {
            packGroup.setVisibility(View.GONE);
        }
        if (packGroup != null) {
            planLimitsView.setVisibility(View.GONE);
        }
        if (packGroup != null) {
            planTitleView.setPadding(0, dpToPx(12), 0, dpToPx(18));
        }
    }

    /**
     * Convert DP to pixels
     * @param dp - pixels in density-independent pixel (dp)
     * @return Pixel value
     */
    private int dpToPx(int dp) {
        // For example, at a display density of 2.0, dpToPx(12) gives 24 and dpToPx(18) gives 36.
        // The cast drops any fractional part.
        Resources r = getContext().getResources();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    public void onBindViewHolder(android.support.v7.preference.PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Views are fetched again on every bind because the list may hand this preference a
        // different holder.
        packGroup = (RadioGroup) holder.findViewById(R.id.radio_group_pack);

        if( packGroup != null) {
            packGroup.setOnCheckedChangeListener(checkListener);
        }

        planTitleView = (TextView) holder.findViewById(R.id.tv_your_plan);
        planLimitsView = (TextView) holder.findViewById(R.id.tv_plan_limitations);

        standardRadio = (RadioButton)holder.findViewById(R.id.radio_standard);

        separator = holder.findViewById(R.id.separator);

        // Done after all views are cached, since hideOptions uses them.
        if (isExpanded()) {
            hideOptions();
        }
    }

    /**
     * Sets the name of the current plan
     * @param title plan name; ignored when empty
     */
    public void setPlanTitle(String title) {
        // A null or empty title leaves the previous text in place.
        if (planTitleView != null && !TextUtils.isEmpty(title)) {
           planTitleView.setText(title);
        }
    }

    /**
     * Sets the current plan limitations; hides the view when empty
     * @param limitations limitations text
     */
    public void setPlanLimitations(String limitations) {
        if (planLimitsView != null) {
            // Unlike the title, an empty value hides the view instead of being ignored.
            if (!TextUtils.isEmpty(limitations)) {
                planLimitsView.setText(limitations);
                planLimitsView.setVisibility(View.VISIBLE);
            } else {
                planLimitsView.setVisibility(View.GONE);
            }
        }
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_pack_pref);
    }

    /**
     * Sets visibility for the standard cell
     * @param visible true to show the standard option and its separator
     */
    public void setStandardVisible(boolean visible) {
        // The visibility is applied straight to the cached views and is not stored in a field, so
        // a later bind does not reapply it.
        if (standardRadio != null) {
            standardRadio.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (separator != null) {
            separator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
