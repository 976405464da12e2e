package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Lengths of meets and calls as a clock shows them: "4:05", or "1:02:03" from an hour on.
 */
public class DurationFormatter {
    private static final String TAG = "DurationFormatter";

    private DurationFormatter() {
    }

    /**
     * @param durationMs a length in milliseconds; a negative one counts as 0.
     */
    public static String format(Context context, long durationMs) {
        return DateUtils.formatElapsedTime(Math.max(0, durationMs) / 1000);
    }
}
