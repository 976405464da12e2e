/*
 * Fragment that detaches its presenter when the view is destroyed and, once the fragment itself is
 * destroyed, releases the presenter and clears the reference.
 */
package com.belrazo.binder.ui.base;

public class PresenterFragment<P extends Presenter> extends BaseFragment2 implements ProgressView {

    protected P presenter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }
}
