package com.belrazo.binder.ui.pageview.widget;

/**
 * Told how long the recording of the page has run, in seconds, while it records.
 */
public interface PageRecordListener {
    void onRecordingSizeChanged(int seconds);
}
