package com.belrazo.binder.ui.pageview.annotation.tool;

import android.content.Context;

import java.util.List;

/**
 * Keeps which annotation tools the user has switched on.
 */
public interface ToolStore {
    void setContext(Context context);

    /**
     * Every known tool, with the saved ones switched on.
     */
    List<AnnotationTool> loadTools();

    void saveTools(List<AnnotationTool> tools);

    void release();
}
