package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.FeedItem;

/**
 * The texts of a comment: as shown (its formatted version when it has one), as copied and as
 * edited (plain, with the formatting tags dropped).
 */
public class CommentFormatter {
    private static final String TAG = "CommentFormatter";

    /**
     * A formatting tag such as [b], [/b] or [url=https://x.example].
     */
    private static final String TAG_PATTERN = "\\[/?[a-zA-Z*]+(=[^\\]]*)?\\]";

    private CommentFormatter() {
    }

    /**
     * The text to show: the formatted text when the comment has one, else its plain text; "" for
     * none.
     */
    public static String format(FeedItem comment) {
        if (comment == null) {
            return "";
        }
        String text = comment.isRichText() ? comment.getRichText() : comment.getText();
        return text == null ? "" : text;
    }

    /**
     * The plain text, without formatting tags.
     */
    public static String getText(FeedItem comment) {
        if (comment == null) {
            return "";
        }
        String text = comment.getText();
        if (TextUtils.isEmpty(text) && comment.isRichText()) {
            text = comment.getRichText().replaceAll(TAG_PATTERN, "");
        }
        return text == null ? "" : text;
    }

    /**
     * A comment with no text, such as none at all or a voice message.
     */
    public static boolean isEmpty(FeedItem comment) {
        return comment == null || (TextUtils.isEmpty(comment.getText()) && !comment.isRichText());
    }

    /**
     * A comment that cannot be edited: a formatted message, such as a bot's, or a voice message.
     */
    public static boolean isReadOnlyMessage(FeedItem comment) {
        return comment == null || comment.isRichText() || comment.hasMedia();
    }
}
