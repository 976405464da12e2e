/*
 * Flash mode selector for the scan screen: a flash icon that expands or collapses a row of auto,
 * on and off options. Every click and setFlashMode pass through updateView, which stores the
 * expanded state and the mode, then restyles the icon, background, option text colors and the bold
 * option. The listener is told only when the mode value actually changes. Tapping the icon toggles
 * the row; picking an option sets that mode and collapses the row.
 */
package com.belrazo.binder.ui.scan;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.R;

public class DocScanFlashView extends FrameLayout {

    /**
     * Mode values reported to the listener; FLASH_MODE_AUTO is also the starting mode.
     */
    private static final int FLASH_MODE_OFF = 0;

    private static final int FLASH_MODE_ON = 1;

    private static final int FLASH_MODE_AUTO = 3;

    interface OnFlashModeChangedListener {
        /**
         * callback when flash mode changed
         * @param mode the flash mode. possible values
         *             {@link DocScanFlashView#FLASH_MODE_OFF}
         *             {@link DocScanFlashView#FLASH_MODE_ON}
         *             {@link DocScanFlashView#FLASH_MODE_AUTO}
         */
        void onFlashModeSelected(int mode);
    }

    private OnFlashModeChangedListener mOnFlashModeChangedListener;

    private ViewGroup mViewGroup;
    private AppCompatImageView mFlashImageView;
    private ViewGroup mFlashOptionsView;
    private TextView mFlashAutoTextView;
    private TextView mFlashOnTextView;
    private TextView mFlashOffTextView;

    /**
     * Options start hidden; only the icon click flips this, and every option click sets it back to
     * collapsed.
     */
    private boolean mCollapsed = true;
    /**
     * Starting at auto means setFlashMode(FLASH_MODE_AUTO) on a fresh view changes nothing and
     * does not notify the listener.
     */
    private int mMode = FLASH_MODE_AUTO;

    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.scan_flash_image == id) {
                // Toggles the options row but keeps the current mode, so the listener is not
                // called.
                updateView(!mCollapsed, mMode);
            } else if (R.id.scan_flash_auto == id) {
                // Picking an option collapses the row; the listener fires only if this mode
                // differs from the current one.
                updateView(true, FLASH_MODE_AUTO);
            } else if (R.id.scan_flash_on == id) {
                updateView(true, FLASH_MODE_ON);
            } else if (R.id.scan_flash_off == id) {
                updateView(true, FLASH_MODE_OFF);
            }
        }
    };

    public DocScanFlashView(Context context) {
        super(context);
        init();
    }

    public DocScanFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DocScanFlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DocScanFlashView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void setOnFlashModeChangedListener(OnFlashModeChangedListener listener) {
        mOnFlashModeChangedListener = listener;
    }

    /**
     * Applies a mode from outside and keeps the expanded state; a differing mode still reaches the
     * listener, so a caller that is also the listener hears its own change.
     */
    void setFlashMode(int mode) {
        updateView(mCollapsed, mode);
    }

    private void init() {
        // With this view as root the layout is attached as its child and inflate returns this
        // FrameLayout, so the lookups below search the inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_scan_flash, this);
        mViewGroup = view.findViewById(R.id.scan_flash_group);
        mFlashImageView = view.findViewById(R.id.scan_flash_image);
        mFlashOptionsView = view.findViewById(R.id.scan_flash_options);
        mFlashAutoTextView = view.findViewById(R.id.scan_flash_auto);
        mFlashOnTextView = view.findViewById(R.id.scan_flash_on);
        mFlashOffTextView = view.findViewById(R.id.scan_flash_off);

        mFlashImageView.setOnClickListener(mOnClickListener);
        mFlashAutoTextView.setOnClickListener(mOnClickListener);
        mFlashOnTextView.setOnClickListener(mOnClickListener);
        mFlashOffTextView.setOnClickListener(mOnClickListener);
    }

    private void updateView(boolean collapsed, int mode) {
        // Restyling below runs on every call, not just on a mode change, so toggling the row with
        // the same mode still refreshes the views.
        boolean changed = false;

        mCollapsed = collapsed;

        if (mMode != mode) {
            mMode = mode;
            changed = true;
        }

        boolean autoMode = mMode == FLASH_MODE_AUTO;
        boolean onMode = mMode == FLASH_MODE_ON;
        boolean offMode = mMode == FLASH_MODE_OFF;

        // Off mode gets the dark background, white text and a lighter grey icon tint; on and auto
        // share the light style and differ only in icon and bold option.
        int color = getResources().getColor(offMode ? R.color.mxGrey60 : R.color.mxGrey90);
        int textColor = getResources().getColor(offMode ? R.color.color_white : R.color.color_black);
        mFlashOptionsView.setVisibility(mCollapsed ? GONE : VISIBLE);
        mViewGroup.setBackgroundResource(offMode ? R.drawable.doc_scan_black_bg :
                                                   R.drawable.doc_scan_white_bg);
        mFlashImageView.setImageResource(autoMode ? R.drawable.flash_auto : R.drawable.flash);
        mFlashImageView.getDrawable().setTint(color);
        mFlashAutoTextView.setTextColor(textColor);
        mFlashOnTextView.setTextColor(textColor);
        mFlashOffTextView.setTextColor(textColor);
        mFlashAutoTextView.setTypeface(autoMode ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mFlashOnTextView.setTypeface(onMode ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mFlashOffTextView.setTypeface(offMode ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // The listener is called after the views are updated, and only when the mode value
        // changed.
        if (changed && mOnFlashModeChangedListener != null) {
            mOnFlashModeChangedListener.onFlashModeSelected(mMode);
        }
    }

}
