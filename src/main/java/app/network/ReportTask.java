package app.network;

import com.belrazo.util.Log;

/**
 * Writes the report of an attempt to the log, off the request's thread.
 */
public class ReportTask implements Runnable {
    private static final String TAG = "ReportTask";
    private final RequestReport report;

    public ReportTask(RequestReport report) {
        this.report = report;
    }

    @Override
    public void run() {
        if (report.failed == 1) {
            Log.w(TAG, "request failed: {}", report);
        } else {
            Log.d(TAG, "request: {}", report);
        }
    }
}
