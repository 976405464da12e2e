package com.belrazo.binder.ui.pageview.annotation.tool;

import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The View Interface to receive UI update
 */

public interface AnnotationToolView extends ProgressView {
    /**
     * Called synchronously from attachView with the list loaded from the store.
     */
    void showTools(List<AnnotationTool> tools);
}
