/*
 * Presenter contract for the annotation tool screen: it attaches an AnnotationToolView with a
 * Context and adds saving of the selected tools.
 */
package com.belrazo.binder.ui.pageview.annotation.tool;

import android.content.Context;

import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * The Presenter interface to update view
 */
public interface AnnotationToolPresenter extends Presenter<AnnotationToolView, Context> {
    void saveTools(List<AnnotationTool> tools);
}
