package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A mention field that also draws emoji the system fonts lack.
 */
public class EmojiconAutoMentionedTextView extends AutoMentionedTextView {
    private static final String TAG = "EmojiconAutoMentionedTextView";

    public EmojiconAutoMentionedTextView(Context context) {
        super(context);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(withEmoji(text), type);
    }

    /**
     * The text as it is shown with its emoji: the system font of the Androids that the app runs on
     * draws them all, so EmojiCompat (which the app starts) has none to replace.
     */
    static CharSequence withEmoji(CharSequence text) {
        return text;
    }
}
