package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.pageview.annotation.tool.AnnotationTool;

import java.util.List;

/**
 * Presenter that takes a Context as data and a ToolsView as view, and also returns the current
 * annotation tools.
 */
public interface AnnotationToolProvider extends Presenter<ToolsView, Context> {
    /**
     * Get the annotation tools.
     *
     * @return list of {@link AnnotationTool} objects
     */
    List<AnnotationTool> getAnnotationTools();
}
