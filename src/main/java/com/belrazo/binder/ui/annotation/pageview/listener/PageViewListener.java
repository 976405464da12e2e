package com.belrazo.binder.ui.annotation.pageview.listener;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.annotation.element.ElementInfo;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.ShapeType;

/**
 * The page control of a screen that shows pages in a pager, such as a page shared in a meet: it
 * hears of the page, its drawing and its selection.
 */
public interface PageViewListener extends CommentSelectListener {
    void onDocumentClicked(BinderFile document);

    boolean shouldHandleUrl(String url);

    void onPageClicked(float pageX, float pageY);

    void onShapeAdded(ShapeType shapeType, float pageX, float pageY);

    void onPenStyleChanged(Integer color, float size);

    void onShapeBoundsChanged(RectF outerBounds, ShapeDrawTool drawTool, boolean needNormalization);

    void onDrawStarted();

    void onSessionStateChanged(boolean isSessionStarted);

    void onDrawFinished();

    void onDrawCancelled();

    void onPageLoaded();

    void onPageRendered();

    void onToolChanged();

    void onSelectionCleared();

    void onEditBegin();

    void onEditEnd();

    void onTextAdded(String text, float pageX, float pageY, Integer fontSize, float fontStyle, Integer fontType,
                     float opacity, Typeface fontColor);

    void onTextEditDone();

    void onSvgTagClicked(SvgTag tag);

    void onSelectionChanged(boolean disableAll, RectF boundingRect);

    /**
     * A laser pointer moved.
     */
    void onStrokeAdded(String stroke, long toolType, long transNum);

    /**
     * The laser pointer was cleared.
     */
    void onAnnotationRemoved(String annotationId);

    void onPageRequest(String action, String pageId, String objectId, long startIndex, String json, String requestId);

    boolean isReadOnly();

    void onPositionCommentClicked(PositionComment positionComment);

    void onLongPress();

    void onElementClicked(ElementInfo info);

    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);

    /**
     * The page views report a drawn or moved element as onElementChanged.
     */
    @Override
    default void onElementChanged(RectF bounds, ShapeDrawTool tool, boolean isNew) {
        onShapeBoundsChanged(bounds, tool, isNew);
    }

    /**
     * The page views report a tapped position comment as onCommentSelected.
     */
    @Override
    default void onCommentSelected(PositionComment comment) {
        onPositionCommentClicked(comment);
    }
}
