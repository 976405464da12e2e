package net.filebrowser;

import android.os.Environment;

/**
 * Part of the stand-in for the local file browser library that the code reaches under the
 * obfuscated package {@code net.a.a}; no registry serves it and its own names are not known, so
 * the stand-in names its parts after what they do. Tells whether the shared storage can be read.
 */
public final class Storage {
    private Storage() {
    }

    public static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
