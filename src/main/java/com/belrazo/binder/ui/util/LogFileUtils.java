package com.belrazo.binder.ui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the app's system log to a file, for crash reports and shared logs.
 */
public class LogFileUtils {
    private static final String TAG = "LogFileUtils";

    private LogFileUtils() {
    }

    /**
     * Replaces the file with the log lines the system holds for this process now.
     */
    public static void writeLog(File file) throws IOException {
        Process process = new ProcessBuilder("logcat", "-d", "-v", "time",
                "--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start();
        try (InputStream in = process.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            process.destroy();
        }
    }
}
