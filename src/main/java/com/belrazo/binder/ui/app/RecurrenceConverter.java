package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.vo.PagingState;

/**
 * Converts between the repeat rule of a meet as an RRULE text and as the screens edit it.
 */
public interface RecurrenceConverter {
    /**
     * @return the rule's body without the "RRULE:" prefix; "" for no repetition.
     */
    String toRRule(PagingState paging);

    /**
     * @param rrule the rule, with or without the "RRULE:" prefix; empty for no repetition.
     */
    PagingState parseRRule(String rrule);
}
