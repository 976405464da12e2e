package com.belrazo.meetsdk.share;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * What the shared file's fragment reports to the file presenting session: page switches, laser
 * pointer moves, the annotations being drawn and the undo and redo state.
 */
public interface FileShareListener {
    BinderPage getSharingPage();

    void onPageSelected(BinderPage page);

    void forwardLaserPointerMove(String pageId, int status, long ts);

    void onLaserPointerMoved(String pageId, long px, long py);

    void onLaserPointerCleared(String pageId);

    void onPresentingStarted();

    void onPresentingStopped();

    void onEllipseRectCheck();

    void onAnnotationDrawn(RectF rectF, ShapeDrawTool shapeDrawTool, boolean empty);

    void onAnnotationEnded();

    void onAnnotationStarted(Object annotation);

    void onAnnotationUpdated(Object annotation);

    void onAddImageRequested();

    void onSignatureRequested();

    void onSelectionChanged(boolean selected, RectF rectF);

    void setToolEnabled(boolean enabled);

    void setToolLocked(boolean locked);
}
