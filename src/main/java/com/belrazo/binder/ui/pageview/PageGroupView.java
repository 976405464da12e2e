/*
 * A view with progress support that a page group presenter fills with the pages to show.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * Defines the PageGroupView interface.
 */
public interface PageGroupView extends ProgressView {
    void showPages(List<BinderPage> pageList);
}
