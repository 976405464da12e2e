/*
 * Presenter contract whose one extra call hands over three image references.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

public interface EmailChangePresenter extends Presenter<EmailChangeView, Void> {
    void changeEmail(String email, String smallUrl, String largeUrl);
}
