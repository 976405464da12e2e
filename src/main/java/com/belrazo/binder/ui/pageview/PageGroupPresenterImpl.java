package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the page group view the pages of its file.
 */
public class PageGroupPresenterImpl extends BasePresenter<PageGroupView, BinderFile> implements PageGroupPresenter {
    private BinderFile document;

    @Override
    public void attachData(BinderFile data) {
        this.document = data;
    }

    @Override
    public void attachView(PageGroupView view) {
        super.attachView(view);
        List<BinderPage> pages = document != null ? document.fetchPages() : null;
        view.showPages(pages != null ? pages : new ArrayList<BinderPage>());
    }
}
