/*
 * Builds editable styled text from a given character sequence and keeps, next to it, an ordered
 * list of span records that callers append with addSpan and read back with getSpans. The records
 * are plain data; nothing in this class applies them to the text as Android spans.
 */
package com.belrazo.binder.ui.bbcode;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Spannable text that also collects span information for BBCode rendering
 */
public class BBCodeSpannable extends SpannableStringBuilder {

    public boolean dirty;
    public int anchor;

    private List<SpanInfo> spans;

    public BBCodeSpannable(CharSequence text) {
        super(text);
        spans = new ArrayList<SpanInfo>();
        this.dirty = false;
    }

    /**
     * Appends a record in call order, with uri stored in SpanInfo.text, flags in kind and color in
     * param. Duplicate or overlapping ranges are kept as given, and start and end are not checked
     * against the text length.
     */
    public void addSpan(int start, int end, String uri, int flags, int color) {
        SpanInfo span = new SpanInfo(start, end, uri, flags, color);
        this.spans.add(span);
    }

    public List<SpanInfo> getSpans() {
        // Returns the internal list itself, so changes made by the caller alter this object's
        // records.
        return this.spans;
    }

    /**
     * Container for information about a span
     */
    public static class SpanInfo {

        public int start;
        public int end;
        public String text;
        public int kind;
        public int param;

        public SpanInfo(int s, int e, String t, int k, int p) {
            start = s;
            end = e;
            text = t;
            kind = k;
            param = p;
        }
    }
}
