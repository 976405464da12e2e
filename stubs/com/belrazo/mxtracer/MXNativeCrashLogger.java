package com.belrazo.mxtracer;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the native crash logger of the tracer library, which writes a dump (".dmp") into
 * the app's data folder when native code crashes; no native code runs here. It only makes sure
 * that the folder the app reads the dumps from exists.
 */
public final class MXNativeCrashLogger {

    private MXNativeCrashLogger() {
    }

    public static void initializeLogger(Context context, String dumpFolder) {
        if (dumpFolder != null) {
            new File(dumpFolder).mkdirs();
        }
    }
}
