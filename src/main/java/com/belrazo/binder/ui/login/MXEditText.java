/*
 * Combines a title, a tap-to-edit hint panel and an EditText into one bordered input with an
 * optional show/hide password toggle. The constructors read custom styled attributes, and initView
 * applies and then recycles them. Two panels swap visibility: showHint shows the hint panel and
 * hides the content panel, and showContent does the reverse. Focus changes recolor the border and
 * title through setBorderColor, which also brings back the hint panel when the field is unfocused
 * and empty. Each text edit is relayed to a single OnTextChangedListener with the full current
 * text.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.util.NavigationUtils;

public class MXEditText extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    private Context context;

    private View contentView;

    private RelativeLayout editLayout;

    private LinearLayout hintLayout;

    private ImageView hintIndicatorIcon;

    private TextView hintText;

    private TextView titleText;

    private EditText editText;

    private LinearLayout contentLayout;

    private ImageView rightIndicator;

    private TextView passwordToggle;

    private OnTextChangedListener textChangedListener;

    private TextView.OnEditorActionListener editorActionListener;

    private boolean hasHint;

    private boolean isPassword;

    private boolean passwordVisible;

    private int focusedBorderColor;

    private int normalBorderColor;

    private int errorBorderColor;

    /**
     * Holds the styled attributes only from a constructor until the end of initView, which
     * recycles them.
     */
    private TypedArray attributes;


    public interface OnTextChangedListener {
        void onTextChanged(MXEditText editText, String str);
    }

    public MXEditText(Context context) {
        super(context);
        this.context = context;
        // With no AttributeSet, each attribute takes the default given in initView.
        attributes = context.obtainStyledAttributes(null, R.styleable.CustomEditText);
        initView(context);
    }

    public MXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // recycle() is called at the end of initView.
        attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        initView(context);
    }

    public MXEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // recycle() is called at the end of initView.
        attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_custom_edittext, this);
        editLayout = (RelativeLayout) (contentView.findViewById(R.id.mx_edittext_layout));

        // Border colors come from the styled attributes by index, each falling back to an
        // SdkDelegate color when unset.
        normalBorderColor = attributes.getColor(7,
                SdkDelegate.getColor(R.color.transaction_neutral_border));
        focusedBorderColor = attributes.getColor(2,
                SdkDelegate.getColor(R.color.mxColorPrimary));
        errorBorderColor = attributes.getColor(1,
                SdkDelegate.getColor(R.color.password_rule_error));

        hintLayout = (LinearLayout) (contentView.findViewById(R.id.hint_layout));
        hintLayout.setOnClickListener(this);

        contentLayout = (LinearLayout) (contentView.findViewById(R.id.content_layout));
        contentLayout.setOnClickListener(this);


        hintIndicatorIcon = (ImageView) contentView.findViewById(R.id.hint_indicator_icon);
        hasHint = attributes.getBoolean(8, false);
        hintIndicatorIcon.setVisibility(hasHint ? View.VISIBLE : View.GONE);
        // The indicator image is set only when the hint flag is on; otherwise the icon stays
        // hidden.
        if (hasHint)
            hintIndicatorIcon.setImageResource(attributes.getResourceId(3, 0));

        hintText = (TextView) contentView.findViewById(R.id.hint_text); //readonly textview
        hintText.setText(attributes.getText(4));

        titleText = (TextView) contentView.findViewById(R.id.mx_edittext_title);
        titleText.setText(attributes.getText(0));


        editText = (EditText) contentView.findViewById(R.id.mx_edittext_content);
        isPassword = attributes.getBoolean(6, false);

        // Password mode starts masked; togglePasswordVisibility later switches between the masked
        // and visible password variants.
        editText.setInputType(isPassword ?
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD :
                InputType.TYPE_CLASS_TEXT);

        // When this flag is set the field takes focus during construction and shows the content
        // panel; the focus listener is attached only afterwards, so this first focus does not
        // recolor the border.
        if (attributes.getBoolean(5, false)) {
            editText.requestFocus();
            showContent();
        }
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);


        passwordToggle = (TextView) contentView.findViewById(R.id.content_password_show);
        // The toggle's visibility comes from its own attribute, separate from the password flag,
        // so a password field can be built without it.
        passwordToggle.setVisibility(attributes.getBoolean(9, false) ?
                View.VISIBLE : View.GONE);
        passwordToggle.setOnClickListener(this);
        rightIndicator = (ImageView) contentView.findViewById(R.id.indicator_right);
        // Recycling ends use of the TypedArray, so every attribute read must come before this
        // line.
        attributes.recycle();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.mx_edittext_content) {
            // Only the inner EditText's focus matters: gaining focus paints the focused color, and
            // losing it paints the normal color and may switch back to the hint through
            // setBorderColor.
            setBorderColor(hasFocus ? focusedBorderColor : normalBorderColor);
        }
    }


    public void showHint() {
        // Each visibility change is guarded, so a panel already in the right state is left alone.
        if (hintLayout.getVisibility() == View.GONE) {
            hintLayout.setVisibility(View.VISIBLE);
        }
        if (contentLayout.getVisibility() == View.VISIBLE) {
            contentLayout.setVisibility(View.GONE);
        }
    }


    public void showContent() {
        if (contentLayout.getVisibility() == View.GONE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (hintLayout.getVisibility() == View.VISIBLE) {
            hintLayout.setVisibility(View.GONE);
        }
    }


    public void setRightIndicatorVisible(boolean visible) {
        if (rightIndicator != null) {
            rightIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the hint panel focuses the field, opens the keyboard and swaps to the content
        // panel; tapping the content panel refocuses it and paints the focused border.
        if (v.getId() == R.id.hint_layout) {
            focusAndShowKeyboard();
            showContent();
        } else if (v.getId() == R.id.content_layout) {
            focusAndShowKeyboard();
            setBorderColor(focusedBorderColor);
        } else if (v.getId() == R.id.content_password_show) {
            togglePasswordVisibility();
        }
    }

    private void focusAndShowKeyboard() {
        editText.requestFocus();
        NavigationUtils.showKeyboard(context, editText);
    }


    public void setBorderColor(int color) {
        // When the field has no focus and is empty, the hint panel returns, for example after the
        // text is cleared while unfocused.
        if (!editText.hasFocus()) {
            Editable text = editText.getText();
            if (TextUtils.isEmpty(text)) {
                showHint();
            }
        }
        // The edit layout's background is cast to GradientDrawable; its stroke is 1dp converted to
        // pixels, and the title takes the same color.
        GradientDrawable myGrad = (GradientDrawable) editLayout.getBackground();
        int borderSize = NavigationUtils.dpToPx(context, 1.0F);
        myGrad.setStroke(borderSize, color);
        titleText.setTextColor(color);
    }

    private void togglePasswordVisibility() {
        // Flips the flag and the label: SHOW is displayed while the text is masked, HIDE while it
        // is visible.
        if (passwordVisible) {
            passwordVisible = false;
            passwordToggle.setText(SdkDelegate.getLocalizedString(R.string.SHOW));
        } else {
            passwordVisible = true;
            passwordToggle.setText(SdkDelegate.getLocalizedString(R.string.HIDE));
        }
        int inputType = passwordVisible ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setInputType(inputType);
        // The cursor is put back at the end of the current text after the input type changes.
        editText.setSelection(editText.getText().length());
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (null != textChangedListener) {
            // Forwards the full text on every change, not just the changed span, to the one stored
            // listener.
            textChangedListener.onTextChanged(this, s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Replaces any previous listener; null stops the relay.
     */
    public void setOnTextChangedListener(OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }


    public void requestInputFocus() {
        if (null != editText) {
            editText.requestFocus();
            NavigationUtils.showKeyboard(context, editText);
            showContent();
        }
    }

    public void setImeOptions(int options) {
        if (null != editText) {
            editText.setImeOptions(options);
        }
    }

    /**
     * The listener is kept in a field and also set directly on the inner EditText.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        this.editorActionListener = editorActionListener;
        if (null != editText) {
            editText.setOnEditorActionListener(this.editorActionListener);
        }
    }


    public void resetErrorColor() {
        // Paints errorBorderColor on the border and title through setBorderColor, so an unfocused
        // empty field also returns to the hint.
        setBorderColor(errorBorderColor);
    }


    public void clearText() {
        if (null != editText) {
            // Setting empty text triggers onTextChanged, so the listener also receives ""; a
            // focused field keeps the focused border, while an unfocused one is not recolored
            // here.
            editText.setText("");
            if (editText.hasFocus()) {
                setBorderColor(focusedBorderColor);
            }
        }
    }
}
