package com.belrazo.binder.ui.login;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Field for the verification code that the sign-up email carries. It takes digits only, up to
 * CODE_LENGTH of them, and hands the code to its listener as soon as the last digit is typed.
 */
public class MXVerifyCodeView extends AppCompatEditText {
    private static final String TAG = "MXVerifyCodeView";

    /**
     * Number of digits in a verification code.
     */
    public static final int CODE_LENGTH = 6;

    private OnCodeFinishListener codeFinishListener;

    public interface OnCodeFinishListener {
        void onCodeFinish(String code);
    }

    public MXVerifyCodeView(Context context) {
        super(context);
        init();
    }

    public MXVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MXVerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a complete code typed into an enabled field is handed on.
                if (s.length() == CODE_LENGTH && isEnabled() && codeFinishListener != null) {
                    codeFinishListener.onCodeFinish(s.toString());
                }
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        codeFinishListener = listener;
    }

    /**
     * Empties the field for a new code; the listener is not called for the cleared text.
     */
    public void clearCode() {
        setText("");
    }
}
