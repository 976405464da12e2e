/*
 * Writes crash reports to files when ACRA hands one over. The crash text goes into a file named
 * lastcrash.exception under the log directory. LogFileUtils then dumps the current log to log.txt
 * in the app's files directory, and that log is appended after the crash text. If the log
 * directory is null or empty, nothing is written.
 */
package com.belrazo.binder;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.util.LogFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class CrashReportSender implements ReportSender {

    private static final String TAG = "g";
    private final Context context;
    private String logDir;

    public CrashReportSender(Context context) {
        // The log directory is read from SdkDelegate once, when the sender is constructed.
        this(context, SdkDelegate.getInstance().getAppDataFolder());
    }

    public CrashReportSender(Context context, String logDir) {
        this.context = context;
        this.logDir = logDir;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void send(Context context, CrashReportData errorContent)
            throws ReportSenderException {
        // A null report is ignored without error.
        if (errorContent == null) {
            return;
        }
        if (!TextUtils.isEmpty(logDir)) {
            File logFilePath = new File(logDir);
            File lastCrashFile = new File(logFilePath, "lastcrash.exception");
            String errorReport = errorContent.toString();
            File currentLogFile = new File(context.getFilesDir(), "log.txt");
            try {
                // The crash file is overwritten, not appended to, so it holds only the latest
                // crash. For a report R followed by log bytes L, the file ends up as R, then CRLF,
                // then L.
                if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) errorReport)) {
                    org.apache.commons.io.FileUtils.writeStringToFile(lastCrashFile, errorReport + "\r\n", "utf-8");
                }
                // The log is written after the crash text so that the append below places it after
                // the report.
                LogFileUtils.writeLog(currentLogFile);

            } catch (IOException e) {
                // An IO failure here is only printed; the log copy below is still attempted if
                // log.txt exists.
                e.printStackTrace();
            }
            if (currentLogFile.exists()) {
                moveLogToCrashFile(currentLogFile, lastCrashFile);
            }

        }

    }

    /**
     * Reads the whole log file into one buffer sized by available() and appends it to the target
     * file. Any exception is printed and swallowed, and the stream is closed quietly in every
     * case.
     */
    private void moveLogToCrashFile(File logFile, File toFile) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(logFile);
            byte[] buf = new byte[inputStream.available()];
            inputStream.read(buf);
            org.apache.commons.io.FileUtils.writeByteArrayToFile(toFile, buf, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(inputStream);
        }
    }
}
