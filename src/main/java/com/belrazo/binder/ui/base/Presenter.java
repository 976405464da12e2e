/*
 * Contract for a presenter that drives a ProgressView and receives data of type V.
 */
package com.belrazo.binder.ui.base;

public interface Presenter<T extends ProgressView, V> {

    void attachView(T view);

    void attachData(V data);

    void detachView();

    void release();
}
