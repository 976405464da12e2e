package com.belrazo.sdk.meet.model;

/**
 * Tells the host that the meet is about to expire: how long it may last and how long is left,
 * both in whole minutes.
 */
public class MeetExpiredData {
    public final long totalMinutes;
    public final long leftMinutes;

    public MeetExpiredData(long totalMinutes, long leftMinutes) {
        this.totalMinutes = totalMinutes;
        this.leftMinutes = leftMinutes;
    }

    @Override
    public String toString() {
        return "[totalMinutes=" + totalMinutes + " leftMinutes=" + leftMinutes + "]";
    }
}
