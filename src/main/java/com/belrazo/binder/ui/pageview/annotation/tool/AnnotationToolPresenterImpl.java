/*
 * Connects the tool screen to a DefaultToolStore. attachData creates the store with the context,
 * attachView loads the tools and pushes them to the view, and saveTools forwards to the store.
 * attachData must run before attachView, because the store is null until then.
 */
package com.belrazo.binder.ui.pageview.annotation.tool;

import android.content.Context;

import java.util.List;

/**
 * Implementation of AnnotationToolPresenter which do update UI
 */

public class AnnotationToolPresenterImpl implements AnnotationToolPresenter {

    private static final String TAG = "f";

    private AnnotationToolView view;
    private ToolStore store;

    public AnnotationToolPresenterImpl() {

    }

    @Override
    public void attachData(Context context) {
        // init store for load/save tools
        store = new DefaultToolStore();
        store.setContext(context);
    }

    @Override
    public void attachView(AnnotationToolView view) {
        this.view = view;

        // load annotation tools
        List<AnnotationTool> tools = store.loadTools();
        this.view.showTools(tools);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void saveTools(List<AnnotationTool> tools) {
        // A save made before attachData is ignored rather than failing.
        if (store != null) {
            store.saveTools(tools);
        }
    }

    @Override
    public void release() {
    }
}
