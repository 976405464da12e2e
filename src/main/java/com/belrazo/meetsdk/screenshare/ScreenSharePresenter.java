package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.filepresenting.AnnotationTool;

/**
 * Draws annotations on a shared screen: while annotating, the view's touches become annotation
 * commands sent to the screen share.
 */
public interface ScreenSharePresenter {
    void startAnnotation();

    void stopAnnotation();

    void setTool(AnnotationTool.Tool tool);

    void setColor(int color);

    void setStrokeSize(int size);

    void undo();

    void redo();
}
