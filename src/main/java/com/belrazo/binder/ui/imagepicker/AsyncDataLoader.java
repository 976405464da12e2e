package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Keeps the last result in data. In onStartLoading(), a kept result is passed to deliverResult
 * first, and forceLoad() runs only when takeContentChanged() is true or nothing is kept.
 */
public abstract class AsyncDataLoader<D> extends AsyncTaskLoader<D> {
    private D data;

    public AsyncDataLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            if (data != null) {
                releaseData(data);
            }
        }
        // data is replaced on every deliverResult call, including with null. super.deliverResult
        // runs only when isStarted() is true.
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        releaseData(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (data != null) {
            releaseData(data);
            data = null;
        }
    }

    private void releaseData(D data) {

    }

}
