/*
 * A view with progress support that receives the annotation tools to show as active.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.pageview.annotation.tool.AnnotationTool;

import java.util.List;

public interface ToolsView extends ProgressView {
    void setActiveTools(List<AnnotationTool> tools);
}
