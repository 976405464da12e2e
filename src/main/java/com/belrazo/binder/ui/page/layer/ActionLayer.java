/*
 * Frame layout that inflates its own layout and exposes a single progress bar, which a page view
 * shows, hides and advances as content loads. The static tint filter is shared by every instance
 * but read only in initView, so it affects only layers built after it is set.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.core.R;

public class ActionLayer extends FrameLayout {
    /**
     * Applied once to the indeterminate drawable at construction; changing it later leaves
     * existing layers as they are.
     */
    public static ColorFilter tintFilter;

    private ProgressBar progressBar;

    public ActionLayer(Context context) {
        super(context);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void show() {
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE, so the bar keeps its space in the layout.
     */
    public void hide() {
        progressBar.setVisibility(INVISIBLE);
    }

    public void setProgress(int progress, int total) {
        // The max is set first because ProgressBar clamps progress to the current max; for
        // example, with max 100, progress 150 would otherwise be stored as 100.
        progressBar.setMax(total);
        progressBar.setProgress(progress);
    }

    private void initView(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_top_layer, this);

        progressBar = (ProgressBar) super.findViewById(R.id.progress);
        if (tintFilter != null && progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(tintFilter);
        }
    }
}
