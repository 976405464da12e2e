/*
 * Contact search presenter contract, adding contact selection to the base lifecycle.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.Presenter;

public interface ContactSearchPresenter extends Presenter<ContactSearchView, Void> {

    void selectContact(String userId, String email);
}
