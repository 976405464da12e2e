package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.belrazo.binder.R;

/**
 * A spinner shown while a step of a transaction is being processed; start() sets it turning,
 * and it stops when hidden.
 */
public class ProcessingView extends ImageView {
    private static final String TAG = "ProcessingView";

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
        if (getDrawable() == null) {
            setImageResource(R.drawable.mx_processing);
        }
    }

    public void start() {
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            clearAnimation();
        }
        super.setVisibility(visibility);
    }
}
