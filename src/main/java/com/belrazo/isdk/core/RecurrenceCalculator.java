package com.belrazo.isdk.core;

/**
 * Expands a recurrence rule into the start times of its events, for the SDK core.
 */
public interface RecurrenceCalculator {
    /**
     * @param timeZoneId the time zone the rule is read in
     * @param rrule      the recurrence rule, with or without its "RRULE:" prefix
     * @param startDate  the start of the first event
     * @param afterTime  the start of the time range
     * @param finalTime  the end of the time range
     * @return the start times of the events within the range
     */
    long[] expandRecurrences(String timeZoneId, String rrule, long startDate, long afterTime, long finalTime);
}
