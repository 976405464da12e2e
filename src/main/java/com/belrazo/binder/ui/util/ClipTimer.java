package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The clock of a screen recording: counts from a base time on the elapsed-realtime clock, and
 * tells its listener the hours, minutes and seconds once a second while running. The base can be
 * moved forward over a pause.
 */
public class ClipTimer {
    private static final String TAG = "ClipTimer";
    private static ClipTimer instance;

    /**
     * Told the time recorded so far.
     */
    public interface Listener {
        void onTick(long hours, long mins, long secs);
    }

    public interface TimerListener extends Listener {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private long base = SystemClock.elapsedRealtime();
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            dispatchTick();
            // The next tick falls on the next whole second after the base.
            long elapsed = SystemClock.elapsedRealtime() - base;
            handler.postDelayed(this, 1000 - (elapsed % 1000 + 1000) % 1000);
        }
    };

    private ClipTimer() {
    }

    public static synchronized ClipTimer getInstance() {
        if (instance == null) {
            instance = new ClipTimer();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * @param base an SystemClock.elapsedRealtime() time, from which the recording counts.
     */
    public void setBase(long base) {
        this.base = base;
        if (running) {
            dispatchTick();
        }
    }

    public long getBase() {
        return base;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Stops the clock and counts from now again.
     */
    public void reset() {
        pause();
        base = SystemClock.elapsedRealtime();
    }

    private void dispatchTick() {
        long secs = Math.max(0, (SystemClock.elapsedRealtime() - base) / 1000);
        if (listener != null) {
            listener.onTick(secs / 3600, secs / 60 % 60, secs % 60);
        }
    }
}
