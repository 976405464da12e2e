/*
 * Preference row that draws a progress bar with right-aligned text and an optional unit label
 * below it. The setters only store the progress, maximum, bar text and unit resource, then call
 * notifyChanged. onBindViewHolder pushes the stored values into the views it finds in the holder,
 * so the views change only when the row is bound again.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.InvertedTextProgressbar;

/**
 * List item preference with progress bar for counts and wording
 */
public class ProgressPreference extends Preference {

    /**
     * Both values default to 0 until setProgressAndMax is called, and the minimum is set to 0 on
     * every bind.
     */
    private long maxProgress;
    private long progress;
    // Text drawn across the bar in place of the value, such as "Unlimited"
    private String valueText;
    // Resource id for unit wording string
    private int unitResId;

    private TextView unitView;
    private InvertedTextProgressbar progressBar;

    public ProgressPreference(Context context) {
        super(context);
        initLayout(context);
    }

    public ProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ProgressPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public ProgressPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    @Override
    public void onBindViewHolder(android.support.v7.preference.PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        progressBar = (InvertedTextProgressbar) holder.findViewById(R.id.progress);
        if (progressBar != null ) {
            progressBar.setMaxProgress(maxProgress);
            progressBar.setMinProgress(0L);
            // Both paints get the same alignment, which keeps the normal and inverted text in the
            // same place.
            progressBar.getTextPaint().setTextAlign(Paint.Align.RIGHT);
            progressBar.getTextInvertedPaint().setTextAlign(Paint.Align.RIGHT);
            progressBar.setProgress(progress);
            progressBar.setText(valueText);
        }

        unitView = (TextView) holder.findViewById(R.id.tv_unit);
        if( unitView != null) {
            // A resource id of 0 means no unit. The text is then left alone and the view is made
            // INVISIBLE rather than GONE, so it still takes up its space in the layout.
            if (unitResId != 0) {
                unitView.setText(unitResId);
            }
            unitView.setVisibility(unitResId != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Pass 0 to hide the unit label on the next bind.
     */
    public void setUnitResId(int resId) {
       unitResId = resId;
       super.notifyChanged();
    }

    /**
     * Sets both values in one call, so the row is refreshed once.
     */
    public void setProgressAndMax(long progress, long max) {
        this.progress = progress;
        this.maxProgress = max;
        notifyChanged();
    }

    /**
     * Like the values, the text reaches the progress bar when the row is next bound.
     */
    public void setValueText(String text) {
        valueText = text;
        notifyChanged();
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_progress_pref);
    }
}
