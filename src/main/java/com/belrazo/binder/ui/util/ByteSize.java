package com.belrazo.binder.ui.util;

import java.io.File;

/**
 * The sizes of local files, in bytes.
 */
public class ByteSize {

    private ByteSize() {
    }

    /**
     * The size of the file, or of all the files in the folder; 0 for nothing there.
     */
    public static long getSize(String path) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
