package com.belrazo.binder.ui.util;

import java.io.File;
import java.util.Collection;
import java.util.Locale;

/**
 * Checks of lists, and of lists of files by their paths.
 */
public class ListUtil {
    private static final String TAG = "ListUtil";

    /**
     * Files above this many bytes in all take long enough to upload to show the progress.
     */
    public static final long LARGE_BYTES = 10L * 1024 * 1024;

    private ListUtil() {
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * True when the files at the paths hold more than LARGE_BYTES in all.
     */
    public static boolean isLarge(Collection<String> paths) {
        return totalBytes(paths) > LARGE_BYTES;
    }

    /**
     * The size of the files at the paths in megabytes, to two places, such as "1.50".
     */
    public static String sizeInMb(Collection<String> paths) {
        return String.format(Locale.US, "%.2f", totalBytes(paths) / (1024.0 * 1024.0));
    }

    private static long totalBytes(Collection<String> paths) {
        long total = 0;
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    total += new File(path).length();
                }
            }
        }
        return total;
    }
}
