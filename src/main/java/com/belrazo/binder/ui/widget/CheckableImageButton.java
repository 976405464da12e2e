/*
 * An image button that keeps a checked flag, exposes it as the is_checked drawable state and keeps
 * it across saved instance state. The personality attribute decides whether a click only turns it
 * on or toggles it, and the listener is told of each change from setChecked.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.belrazo.sdk.R;

public class CheckableImageButton extends AppCompatImageButton implements Checkable {

    /**
     * Merged into the drawable state while checked, so selectors can react to is_checked.
     */
    private static final int[] CHECKED_STATE_SET = {
            R.attr.is_checked
    };

    private boolean checked;
    /**
     * Guards against nested notification when the listener itself calls setChecked.
     */
    private boolean notifying = false;
    /**
     * Defaults to 1, toggle, when the attribute is absent.
     */
    private int personality;

    private OnCheckedChangeListener checkedChangeListener;

    public CheckableImageButton(Context context) {
        this(context, null);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
            attrs, R.styleable.CheckableImageButton);
        personality =
            a.getInt(R.styleable.CheckableImageButton_personality, 1);
        // Runs before any listener can be attached, so no callback fires for the initial value.
        setChecked(
            a.getBoolean(R.styleable.CheckableImageButton_is_checked, false));
        a.recycle();
    }


    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // personality: 0 for turn-on-only, 1 for toggle
        if (personality == 0) {
            // Repeated clicks in mode 0 keep it checked; values other than 0 and 1 change nothing
            // and only run the normal click handling.
            setChecked(true);
        } else if (personality == 1) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Setting the current value again does nothing: no redraw and no callback.
        if (checked != isChecked) {
            checked = isChecked;
            refreshDrawableState();

            // A call made from inside the listener still updates the flag and drawable, but its
            // own callback is skipped.
            if (notifying) {
                return;
            }
            notifying = true;

            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, checked);
            }

            notifying = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        this.checkedChangeListener = l;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Add one more space
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // The slot reserved above receives is_checked when merged.
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.checked = isChecked();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring through setChecked notifies the listener when the saved value differs from the
        // current one.
        setChecked(ss.checked);
        requestLayout();
    }

    static class SavedState extends View.BaseSavedState {
        boolean checked;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read back as a boxed Boolean, matching writeValue in writeToParcel.
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
            = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of a Checkable has changed.
         *
         * @param checkableImageButton The Checkable whose state has changed.
         * @param isChecked            The new checked state of checkableImageButton.
         */
        void onCheckedChanged(CheckableImageButton checkableImageButton, boolean isChecked);
    }
}
