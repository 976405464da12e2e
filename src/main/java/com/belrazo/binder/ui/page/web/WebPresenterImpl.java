/*
 * attachDocument starts a new loader subscription for the page, and attachView stores the
 * renderer. refreshView chooses what to render by page type each time the view is attached or the
 * loader reports a page vector update. Page type 20 shows the progress bar and listens for
 * property changes that carry the document file path, completion and progress. Page type 60 loads
 * the page URL as a web address, and other types render nothing. detach ends the subscription and
 * drops the view, but keeps the document.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.PageServiceImpl;

import java.util.List;

/**
 * Drives a WebPageRenderer from a BinderPage loaded through PageServiceImpl. The element repository
 * callbacks do nothing here.
 */
public class WebPresenterImpl implements ElementSubscriber.ElementRepositoryListener, WebPresenter {
    private WebPageRenderer view;
    private BinderPage document;
    private ElementSubscriber loader;
    /**
     * The page that already has a property callback from this presenter, compared by identity.
     */
    private BinderPage callbackDocument;

    public WebPresenterImpl() {
    }

    @Override
    public void attachDocument(BinderPage document) {
        this.document = document;
        // Each attach creates a fresh loader; its callbacks reach this presenter through
        // ElementRepositoryListener.
        this.loader = new PageServiceImpl();
        loader.attach(this.document, this);
        loader.subscribe();
    }

    @Override
    public void attachView(WebPageRenderer view) {
        this.view = view;
        refreshView();
    }

    private void refreshView() {
        if (this.document != null) {
            int pageType = document.getPageType();
            switch (pageType) {
                case 20:
                    if (view != null) {
                        view.onReady();
                    }
                    // The property callback is added only once per attached page.
                    if (callbackDocument == document) {
                        break;
                    }
                    callbackDocument = document;
                    // The callback outlives detach. Its null checks on view make late property
                    // changes do nothing until a renderer is attached again.
                    document.addPropertyCallback(new Entity.PropertyCallback() {
                        @Override
                        public void onStringPropertyChanged(String key, String newValue) {
                            if (view != null) {
                                view.onClose();
                                view.loadWebDoc(newValue);
                            }
                        }

                        @Override
                        public void onIntPropertyChanged(String key, int value, String data) {
                            if (view != null) {
                                view.onClose();
                            }
                        }

                        @Override
                        public void onLongPropertyChanged(String key, long value, long total) {
                            if (view != null) {
                                // Long values are cast to int for the progress bar; for example,
                                // 512 of 2048 fills a quarter of it.
                                view.onProgress((int) value, (int) total);
                            }
                        }
                    });
                    break;
                case 60:
                    if (view != null) {
                        view.loadContent(document.getUrl(), true);
                    }
                    break;
            }
        }
    }

    @Override
    public void detach() {
        if (this.loader != null) {
            this.loader.reset();
            this.loader = null;
        }
        this.view = null;
    }

    @Override
    public void onPageVectorUpdated() {
        refreshView();
    }

    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onPositionCommentsAdded(List<PositionComment> adds) {

    }

    @Override
    public void onPositionCommentsDeleted(List<PositionComment> removes) {

    }

    @Override
    public void onPositionCommentsUpdated(List<PositionComment> updates) {

    }

    @Override
    public void onElementsAdded(List<SvgTag> adds) {

    }

    @Override
    public void onElementsDeleted(List<SvgTag> removes) {

    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onElementsUpdated(List<SvgTag> updates) {

    }
}
