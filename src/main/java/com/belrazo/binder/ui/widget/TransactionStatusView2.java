package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.R;

import org.json.JSONObject;

/**
 * The state of a transaction as a label: the state that the server sends, or canceled or
 * terminated.
 */
public class TransactionStatusView2 extends TextView {
    private static final String TAG = "TransactionStatusView2";

    public TransactionStatusView2(Context context) {
        super(context);
    }

    public TransactionStatusView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransactionStatusView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param status the server's state: its "text" and, optionally, its "color" as "#RRGGBB".
     */
    public void setStatus(JSONObject status) {
        if (status == null) {
            setText(null);
            return;
        }
        setText(status.optString("text"));
        String color = status.optString("color");
        int textColor = getResources().getColor(R.color.mx_transaction_progress);
        if (!TextUtils.isEmpty(color)) {
            try {
                textColor = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                // not a colour: the state keeps the default colour
            }
        }
        setTextColor(textColor);
    }

    /**
     * @param label the state as the server words it.
     */
    public void setStatus(String label) {
        setText(label);
        setTextColor(getResources().getColor(R.color.mx_transaction_progress));
    }

    public void showCanceled() {
        setText(R.string.mx_transaction_canceled);
        setTextColor(getResources().getColor(R.color.mx_transaction_canceled));
    }

    public void showTerminated() {
        setText(R.string.mx_transaction_terminated);
        setTextColor(getResources().getColor(R.color.mx_transaction_canceled));
    }
}
