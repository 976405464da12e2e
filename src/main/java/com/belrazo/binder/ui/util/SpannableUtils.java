package com.belrazo.binder.ui.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Links in the texts of messages: web addresses, email addresses and phone numbers become tappable
 * links, and other spans that came with a pasted text are dropped.
 */
public class SpannableUtils {
    private static final String TAG = "SpannableUtils";

    private SpannableUtils() {
    }

    /**
     * Marks the web addresses, email addresses and phone numbers of the text as links.
     */
    public static SpannableStringBuilder applyLinks(SpannableStringBuilder text) {
        if (text != null) {
            Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
        return text;
    }

    /**
     * Keeps only the link spans of the text.
     */
    public static SpannableStringBuilder removeExtraSpans(SpannableStringBuilder text) {
        if (text == null) {
            return null;
        }
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            if (!(span instanceof URLSpan)) {
                text.removeSpan(span);
            }
        }
        return text;
    }

    /**
     * The text with its links, and only them, as a text view shows it.
     */
    public static Spanned toSpannable(SpannableStringBuilder text) {
        return removeExtraSpans(applyLinks(text));
    }

    /**
     * Shows the text in the view with tappable links.
     */
    public static void applyLinkSpans(TextView view, SpannableStringBuilder text) {
        view.setText(toSpannable(text));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
