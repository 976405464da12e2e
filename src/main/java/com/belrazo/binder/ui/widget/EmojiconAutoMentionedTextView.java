package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;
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
     * The text with the emoji spans of EmojiCompat, once the app has loaded it.
     */
    static CharSequence withEmoji(CharSequence text) {
        if (text == null) {
            return null;
        }
        try {
            EmojiCompat compat = EmojiCompat.get();
            return compat.getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED ? compat.process(text) : text;
        } catch (IllegalStateException e) {
            return text;
        }
    }
}
