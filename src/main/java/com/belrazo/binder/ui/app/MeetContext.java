package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.vo.PagingState;

/**
 * The repeat rules of meets, for the screens that schedule and show them: reads and writes the
 * RRULE text through the app's recurrence converter.
 */
public class MeetContext {
    private static final String TAG = "MeetContext";

    private final RuleCodec codec;

    public MeetContext(RecurrenceConverter converter) {
        this.codec = new RuleCodec(converter);
    }

    /**
     * Reads and writes repeat rules.
     */
    public static class RuleCodec {
        private final RecurrenceConverter converter;

        RuleCodec(RecurrenceConverter converter) {
            this.converter = converter;
        }

        public PagingState parse(String rrule) {
            return converter.parseRRule(rrule);
        }

        public String format(PagingState repeat) {
            return converter.toRRule(repeat);
        }
    }

    public RuleCodec getRruleCodec() {
        return codec;
    }
}
