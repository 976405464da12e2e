package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * The dial pad of a running call: each key pressed is shown in the digits line and handed to the
 * listener as a tone to send. The hide and end buttons belong to the screen that shows the pad.
 */
public class KeypadView extends LinearLayout implements View.OnClickListener {
    private static final int[] KEY_IDS = {
            R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound
    };
    private static final String KEY_DIGITS = "0123456789*#";

    /**
     * Told of each key pressed, and of the pad being closed.
     */
    public interface OnKeypadListener {
        void onKeypadInput(String digits);

        void onKeypadDismissed();
    }

    private final TextView digitsView;
    private final View hideButton;
    private final View endButton;
    private OnKeypadListener listener;

    public KeypadView(Context context) {
        this(context, null);
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_keypad, this, true);
        digitsView = (TextView) findViewById(R.id.keypad_digits);
        hideButton = findViewById(R.id.hideKeypadButton);
        endButton = findViewById(R.id.dialpad_floating_action_button);
        for (int id : KEY_IDS) {
            View key = findViewById(id);
            if (key != null) {
                key.setOnClickListener(this);
            }
        }
    }

    public void setOnKeypadListener(OnKeypadListener listener) {
        this.listener = listener;
    }

    public View getHideButton() {
        return hideButton;
    }

    public View getEndButton() {
        return endButton;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < KEY_IDS.length; i++) {
            if (v.getId() == KEY_IDS[i]) {
                String digit = String.valueOf(KEY_DIGITS.charAt(i));
                digitsView.append(digit);
                if (listener != null) {
                    listener.onKeypadInput(digit);
                }
                return;
            }
        }
    }
}
