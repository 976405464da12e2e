package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * A text field that offers the people of a chat when the user types "@": the word after the "@"
 * filters the list, and picking a person puts "@name " in its place.
 */
public class AutoMentionedTextView extends MultiAutoCompleteTextView {
    private static final String TAG = "AutoMentionedTextView";

    /**
     * Told the word typed after an "@", to filter the people by.
     */
    public interface OnAutoMentionedListener {
        void onAutoMentioned(CharSequence filterText);
    }

    private OnAutoMentionedListener listener;

    public AutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTokenizer(new MentionTokenizer());
        setThreshold(0);
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (listener != null) {
            int end = getSelectionEnd();
            if (end >= 0) {
                // The word keeps its "@", as the people are matched by "@name".
                int start = new MentionTokenizer().findTokenStart(text, end);
                listener.onAutoMentioned(text.subSequence(start < end ? start - 1 : start, end));
            }
        }
        super.performFiltering(text, keyCode);
    }

    /**
     * A mention runs from an "@" at the start of the text or after white space to the cursor.
     */
    static class MentionTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != '@') {
                if (Character.isWhitespace(text.charAt(i - 1))) {
                    return cursor;
                }
                i--;
            }
            if (i > 0 && (i == 1 || Character.isWhitespace(text.charAt(i - 2)))) {
                return i;
            }
            return cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text + " ";
        }
    }
}
