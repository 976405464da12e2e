package com.belrazo.meetsdk;

/**
 * An error reported by the meet SDK: a numeric code and a description.
 */
public interface MeetError {
    int getCode();

    String getMessage();
}
