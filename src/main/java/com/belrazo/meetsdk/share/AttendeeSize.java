package com.belrazo.meetsdk.share;

/**
 * The size of the shared screen, as the attendees receive it.
 */
public class AttendeeSize {
    public final int width;
    public final int height;

    public AttendeeSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
