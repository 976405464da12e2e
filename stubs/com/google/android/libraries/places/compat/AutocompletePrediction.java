package com.google.android.libraries.places.compat;

import android.text.style.CharacterStyle;

/**
 * Stand-in for the Places SDK's AutocompletePrediction: one suggested place, by id and text.
 */
public class AutocompletePrediction {
    private final String placeId;
    private final String fullText;

    public AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * The whole text of the suggestion; the style would mark the part that matched the query.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
