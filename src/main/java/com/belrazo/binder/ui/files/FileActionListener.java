package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SvgTag;

import java.util.List;

/**
 * The screen that file actions (share, export, copy, render) work for: it gives the annotation
 * elements of a page, which a rendered or shared page carries.
 */
public interface FileActionListener {

    /**
     * The page's annotation elements as loaded so far; never null when the page has been loaded.
     */
    List<SvgTag> getSvgTags(BinderPage page);

    default List<SvgTag> getAnnotations(BinderPage page) {
        return getSvgTags(page);
    }

    default List<SvgTag> getRelatedPages(BinderPage page) {
        return getSvgTags(page);
    }
}
