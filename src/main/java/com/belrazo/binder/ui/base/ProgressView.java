package com.belrazo.binder.ui.base;

/**
 * Lets presenters show progress and errors without knowing whether the view is an activity or a
 * fragment.
 */
public interface ProgressView{

    void showProgress();

    void hideProgress();

    void showError(String errorMessage);

    /**
     * Tells an error of the service, by its message.
     */
    default void showError(int errorCode, String errorMessage) {
        showError(errorMessage);
    }

}
