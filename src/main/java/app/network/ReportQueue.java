package app.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the report tasks of the requests one after the other, on a thread of its own.
 */
public class ReportQueue {
    private static ReportQueue instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ReportQueue getInstance() {
        if (instance == null) {
            instance = new ReportQueue();
        }
        return instance;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }
}
