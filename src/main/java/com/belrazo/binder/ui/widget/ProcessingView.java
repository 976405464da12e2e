package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * A spinner shown while a step of a transaction is being processed, with an optional message
 * beside it; start() sets it turning, and it stops when hidden.
 */
public class ProcessingView extends LinearLayout {
    private static final String TAG = "ProcessingView";
    private ImageView spinner;
    private TextView message;

    public ProcessingView(Context context) {
        super(context);
        init();
    }

    public ProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProcessingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        spinner = new ImageView(getContext());
        spinner.setImageResource(R.drawable.mx_processing);
        addView(spinner);
        message = new TextView(getContext());
        message.setVisibility(GONE);
        addView(message);
    }

    /**
     * Shows a message beside the spinner.
     */
    public void setText(CharSequence text) {
        message.setText(text);
        message.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void start() {
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(rotate);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            spinner.clearAnimation();
        }
        super.setVisibility(visibility);
    }
}
