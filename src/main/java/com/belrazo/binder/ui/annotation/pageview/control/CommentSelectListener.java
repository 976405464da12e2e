package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.annotation.element.BaseElement;
import com.annotation.element.ElementInfo;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.ShapeType;

import java.util.Date;

/**
 * The page control of a page view, as its host gives it: besides what the page views ask of any
 * page control, it hears of the page's loading, drawing, editing and taps.
 */
public interface CommentSelectListener extends com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener {
    void onPageLoaded();

    void onEditFinished();

    void onUndo();

    void onRedo();

    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);

    void onSvgShapeAdded(String pageId, String svgData, String shapeId, long timestamp, String timezone,
                         String creatorId);

    void onTextEditRequested(String text, float x, float y, Integer textColor, float textSize,
                             Integer borderColor, float borderWidth, Typeface typeface);

    void onStrokeStyleChanged(Integer color, float width);

    void onPageTapped(float x, float y);

    void onShapeInserted(ShapeType type, float left, float top);

    void onEditStarted();

    void onEditCanceled();

    void onSelectionChanged(boolean outsideTouched, RectF rect);

    void onShapeSelected(RectF bounds, ShapeDrawTool tool, boolean selected);

    void onElementClicked(ElementInfo elementInfo);

    void onPositionCommentClicked(PositionComment comment);

    void onDocumentClicked(BinderFile document);

    void onSvgElementSelected(BaseElement element);

    void onMediaAdded(String path, long timestamp, long autoDeleteAfter);

    void onTextSelected(String text);

    String formatTime(Date date);

    boolean isPageEditable(String pageId);

    void setAnnotationMode(boolean enabled);

    void onPageClicked();

    void onPageDoubleClicked();

    void onPageLongClicked();

    void onSelectionCleared();

    void onAnnotationCleared();

    boolean isAnnotating();
}
