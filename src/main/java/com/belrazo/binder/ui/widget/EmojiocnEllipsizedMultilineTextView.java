package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text of several lines that ends in "…" where it runs past its maximum lines, whose emoji the
 * system fonts may lack.
 */
public class EmojiocnEllipsizedMultilineTextView extends TextView {
    private static final String TAG = "EmojiocnEllipsizedMultilineTextView";

    private CharSequence fullText;
    private boolean ellipsizing;

    public EmojiocnEllipsizedMultilineTextView(Context context) {
        super(context);
    }

    public EmojiocnEllipsizedMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiocnEllipsizedMultilineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!ellipsizing) {
            fullText = EmojiconAutoMentionedTextView.withEmoji(text);
        }
        super.setText(ellipsizing ? text : fullText, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        int maxLines = getMaxLines();
        if (layout == null || fullText == null || maxLines <= 0 || layout.getLineCount() <= maxLines) {
            return;
        }
        int end = layout.getLineEnd(maxLines - 1);
        float lastLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        CharSequence lastLine = TextUtils.ellipsize(fullText.subSequence(layout.getLineStart(maxLines - 1), fullText.length()),
                getPaint(), lastLineWidth, TextUtils.TruncateAt.END);
        SpannableStringBuilder shown = new SpannableStringBuilder(fullText.subSequence(0, layout.getLineStart(maxLines - 1)));
        shown.append(lastLine);
        if (end < fullText.length()) {
            ellipsizing = true;
            setText(shown);
            ellipsizing = false;
        }
    }
}
