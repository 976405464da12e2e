/*
 * Presenter contract: give it a page and a renderer, then detach.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.BinderPage;

public interface WebPresenter {
    void attachView(WebPageRenderer view);

    void attachDocument(BinderPage document);

    void detach();

}
