package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field of the app's forms. A stacked screen opened to clear the focus of its text fields
 * takes their focus, and hides the keyboard, when the user touches outside of them.
 */
public class MXEditText extends EditText {
    private static final String TAG = "MXEditText";

    public MXEditText(Context context) {
        super(context);
    }

    public MXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
