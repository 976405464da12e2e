package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The author and time of a message on one line: the name, then the time in its own colour.
 */
public class NameAndTimeTextView extends TextView {
    private static final String TAG = "NameAndTimeTextView";

    private String name = "";
    private String time = "";
    private int nameColor;
    private int timeColor;
    private boolean nameBold;

    public NameAndTimeTextView(Context context) {
        super(context);
        init();
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        nameColor = getCurrentTextColor();
        timeColor = getCurrentTextColor();
    }

    public void setNameAndTime(String name, String time) {
        this.name = name == null ? "" : name;
        this.time = time == null ? "" : time;
        update();
    }

    public void setNameTextColor(int color) {
        nameColor = color;
        update();
    }

    public void setTimeTextColor(int color) {
        timeColor = color;
        update();
    }

    public void setNameTextBold(boolean bold) {
        nameBold = bold;
        update();
    }

    /**
     * The width that the name and time take on one line, in pixels, padding included.
     */
    public int getRealWidth() {
        return (int) Math.ceil(getPaint().measureText(name + time)) + getPaddingLeft() + getPaddingRight();
    }

    private void update() {
        SpannableStringBuilder text = new SpannableStringBuilder(name);
        text.setSpan(new ForegroundColorSpan(nameColor), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (nameBold) {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int start = text.length();
        text.append(time);
        text.setSpan(new ForegroundColorSpan(timeColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }
}
