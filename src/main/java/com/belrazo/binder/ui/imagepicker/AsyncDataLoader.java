package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Keeps the last result in data. In i(), a kept result is passed to b first, and s() runs only
 * when x() is true or nothing is kept.
 */
public abstract class AsyncDataLoader<D> extends AsyncTaskLoader<D> {
    private D data;

    public AsyncDataLoader(Context context) {
        super(context);
    }

    @Override
    public void b(D data) {
        if (p()) {
            if (data != null) {
                releaseData(data);
            }
        }
        // data is replaced on every b call, including with null. super.b runs only when n() is
        // true.
        this.data = data;
        if (n()) {
            super.b(data);
        }
    }

    @Override
    protected void i() {
        if (data != null) {
            b(data);
        }
        if (x() || data == null) {
            s();
        }
    }

    @Override
    public void s() {
        super.s();
    }

    @Override
    protected void j() {
        r();
    }

    @Override
    public void a(D data) {
        super.a(data);
        releaseData(data);
    }

    @Override
    protected void k() {
        super.k();
        j();
        if (data != null) {
            releaseData(data);
            data = null;
        }
    }

    private void releaseData(D data) {

    }

}
