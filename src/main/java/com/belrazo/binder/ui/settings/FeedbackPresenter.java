/*
 * Presenter contract whose submit sends a subject and message, reporting to a RequestView.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

public interface FeedbackPresenter extends Presenter<RequestView, Void> {

    public void submit(String subject, String message);
}
