package com.belrazo.binder.ui.page.annotation;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.ShapeType;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.history.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;
import com.belrazo.binder.ui.page.PageView;
import com.belrazo.binder.ui.page.element.PageElementContract;
import com.belrazo.binder.ui.page.element.PageElementPresenter;
import com.belrazo.binder.ui.page.element.PageElementView;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A page shown with its annotations: the page image at the bottom of an AnnotationView, the
 * page's elements over it, and the tools to draw, edit and sign. The element presenter loads the
 * preview and the elements and stores what the user draws.
 */
public abstract class AnnotationPageView extends PageView implements PageElementView {
    private static final String TAG = "AnnotationPageView";

    protected final AnnotationView annotationView;
    protected PageElementContract presenter;
    protected BinderPage page;
    protected String previewPath;
    private ShapeDrawTool currentTool;
    private ApiCallbacks.Callback<Void> saveCallback;
    private boolean ready = false;
    private boolean refreshNeeded = false;
    private final Set<String> signedElements = new HashSet<>();
    private List<PositionComment> comments = new ArrayList<>();

    /**
     * Stands between the annotation view and the host's page control: element changes go to the
     * presenter, everything else to the host.
     */
    private final CommentSelectListener relay = new CommentSelectListener() {
        @Override
        public void onElementSaved(String id, String svgTag, int elementType, List<String> names, List<String> paths,
                                   boolean isNew, ApiCallbacks.Callback<Void> callback) {
            if (presenter == null) {
                if (callback != null) {
                    callback.onError(3000, "Page not loaded");
                }
                return;
            }
            if (isNew) {
                presenter.createElement(id, svgTag, elementType, names, paths, callback);
            } else {
                presenter.updateElement(id, svgTag, elementType, names, paths, callback);
            }
        }

        @Override
        public void onElementDeleted(String id, int elementType) {
            if (presenter != null) {
                presenter.deleteElement(id, elementType, null);
            }
        }

        @Override
        public void dismissPopup() {
            if (pageControl != null) {
                pageControl.dismissPopup();
            }
        }

        @Override
        public void setShapeDrawTool(ShapeDrawTool tool) {
            currentTool = tool;
            if (pageControl != null) {
                pageControl.setShapeDrawTool(tool);
            }
        }

        @Override
        public void requestSignature() {
            if (pageControl != null) {
                pageControl.requestSignature();
            }
        }

        @Override
        public void requestSignFieldInput() {
            if (pageControl != null) {
                pageControl.requestSignFieldInput();
            }
        }

        @Override
        public void openImagePicker() {
            if (pageControl != null) {
                pageControl.openImagePicker();
            }
        }

        @Override
        public void playAudioBubble(BubbleTagData bubbleTagData) {
            if (pageControl != null) {
                pageControl.playAudioBubble(bubbleTagData);
            }
        }

        @Override
        public void showTextStyleSelectView(TextTagData textTagData, float offsetX, float offsetY) {
            if (pageControl != null) {
                pageControl.showTextStyleSelectView(textTagData, offsetX, offsetY);
            }
        }

        @Override
        public void hideTextStyleSelectView() {
            if (pageControl != null) {
                pageControl.hideTextStyleSelectView();
            }
        }

        @Override
        public String formatDate(java.util.Date date) {
            return pageControl != null ? pageControl.formatDate(date) : CommentSelectListener.super.formatDate(date);
        }

        @Override
        public void updateEditState(boolean editable) {
            if (pageControl != null) {
                pageControl.updateEditState(editable);
            }
        }

        @Override
        public void onElementChanged(RectF bounds, ShapeDrawTool tool, boolean isNew) {
            if (pageControl != null) {
                pageControl.onElementChanged(bounds, tool, isNew);
            }
        }

        @Override
        public boolean canEdit(String elementId) {
            return isEditable() && (pageControl == null || pageControl.canEdit(elementId));
        }

        @Override
        public void onCommentSelected(PositionComment comment) {
            if (pageControl != null) {
                pageControl.onCommentSelected(comment);
            }
        }

        @Override
        public void onBubbleSelected(BubbleTagData bubbleTagData) {
            if (pageControl != null) {
                pageControl.onBubbleSelected(bubbleTagData);
            }
        }

        @Override
        public void onSignAdded(RectF bounds, String name, boolean isNew) {
            if (pageControl != null) {
                pageControl.onSignAdded(bounds, name, isNew);
            }
        }

        @Override
        public void setCommentSelected(boolean selected) {
            if (pageControl != null) {
                pageControl.setCommentSelected(selected);
            }
        }

        @Override
        public String getSignaturePath() {
            String path = pageControl != null ? pageControl.getSignaturePath() : null;
            return path != null ? path : AnnotationManager.getInstance().getSignaturePath();
        }

        @Override
        public String getInitialsPath() {
            String path = pageControl != null ? pageControl.getInitialsPath() : null;
            return path != null ? path : AnnotationManager.getInstance().getInitialsPath();
        }

        @Override
        public void onSignatureMissing() {
            if (pageControl != null) {
                pageControl.onSignatureMissing();
            }
        }

        @Override
        public void onInitialsMissing() {
            if (pageControl != null) {
                pageControl.onInitialsMissing();
            }
        }

        @Override
        public void onMemberChanged() {
            if (pageControl != null) {
                pageControl.onMemberChanged();
            }
        }

        @Override
        public int getBrandingColor() {
            return pageControl != null ? pageControl.getBrandingColor() : CommentSelectListener.super.getBrandingColor();
        }
    };

    private final ModelCallback modelCallback = new ModelCallback() {
        @Override
        public void updateValue(String elementName, int value, ApiCallbacks.Callback<Void> callback) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        @Override
        public void loadFont(String resName, String fontFamilyName, int flag, List<String> familyFonts,
                             List<String> familyNames, ApiCallbacks.Callback<Void> callback) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        @Override
        public void downloadFont(String resName, String fontFamilyName, int flag, List<String> familyFonts,
                                 List<String> familyNames, ApiCallbacks.Callback<Void> callback) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        @Override
        public void fetchImagePath(String imageId, String urlString, ApiCallbacks.Callback<String> callback) {
            if (presenter == null) {
                callback.onError(3000, "Page not loaded");
                return;
            }
            presenter.fetchResourcePath(imageId, urlString, callback);
        }
    };

    public AnnotationPageView(Context context) {
        super(context);
        annotationView = new AnnotationView(context);
        annotationView.setId(R.id.annotation_view);
        addView(annotationView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        annotationView.setPageControl(relay);
        annotationView.setModelCallback(modelCallback);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    protected PageElementContract createPresenter() {
        return new PageElementPresenter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Object tag = getTag();
        if (tag instanceof BinderPage) {
            page = (BinderPage) tag;
        } else if (tag instanceof BinderFile) {
            page = ((BinderFile) tag).getFirstPage();
        }
        if (page == null) {
            return;
        }
        annotationView.setPageSize(page.getWidth(), page.getHeight());
        presenter = createPresenter();
        presenter.setContext(getContext());
        presenter.attach(page);
        presenter.bindView(this);
        presenter.onStart();
        presenter.loadPreview();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (presenter != null) {
            presenter.onStop();
            presenter.unbindView();
            presenter.detach();
            presenter = null;
        }
        ready = false;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean isCommentable() {
        return true;
    }

    @Override
    public boolean isZooming() {
        if (page == null || page.getWidth() <= 0 || page.getHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float fit = Math.min(getWidth() / (float) page.getWidth(), getHeight() / (float) page.getHeight());
        return annotationView.getScale() > fit * 1.01f;
    }

    @Override
    public void setPrimary(boolean primary) {
        super.setPrimary(primary);
        annotationView.setPrimary(primary);
        if (primary) {
            refreshNeeded = false;
        }
    }

    @Override
    public void setPageControl(CommentSelectListener pageControl) {
        super.setPageControl(pageControl);
    }

    // PageElementView

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void showPreview(String path, int rotate, boolean isGif, boolean isRotated) {
        previewPath = path;
        annotationView.showBackgroundImage(path, rotate, isGif, false);
    }

    @Override
    public void onSignatureRemoved(SvgTag element) {
        if (element != null) {
            signedElements.remove(element.getId());
            AnnotationManager.getInstance().setElementSigned(element.getId(), false);
            annotationView.refreshSelectLayer();
        }
    }

    @Override
    public void onElementCreated(String id, String serverId) {
        annotationView.renameElement(id, serverId);
    }

    private void addElements(List<SvgTag> elements) {
        if (elements == null) {
            return;
        }
        for (SvgTag element : elements) {
            annotationView.addSvg(element.getId(), element.getSvgTagType(), element.getSvgTag());
        }
    }

    @Override
    public void onElementsLoaded(List<SvgTag> elements) {
        annotationView.deleteAllSvgs();
        // While signing, the page's fields are filled with the Sign tool.
        if (AnnotationManager.getInstance().getMode() == 2) {
            setAnnotationTool(ShapeDrawTool.Sign);
        }
        addElements(elements);
    }

    @Override
    public void onElementsAdded(List<SvgTag> elements) {
        addElements(elements);
        refreshNeeded |= !primary;
    }

    @Override
    public void onElementsChanged(List<SvgTag> changedElements) {
        addElements(changedElements);
        refreshNeeded |= !primary;
    }

    @Override
    public void onElementsRemoved(List<SvgTag> elements) {
        if (elements == null) {
            return;
        }
        for (SvgTag element : elements) {
            annotationView.deleteSvg(element.getId());
        }
        refreshNeeded |= !primary;
    }

    @Override
    public void onCommentsLoaded(List<PositionComment> elements) {
        comments = elements != null ? elements : new ArrayList<PositionComment>();
        if (positionCommentEnabled) {
            annotationView.showComments(comments);
        }
    }

    @Override
    public void onElementSigned(String result) {
        signedElements.add(result);
        AnnotationManager.getInstance().setElementSigned(result, true);
        annotationView.refreshSelectLayer();
    }

    @Override
    public void showEmptyState() {
        annotationView.showBackground(null);
    }

    @Override
    public void showConnectionError() {
        Toast.makeText(getContext(), R.string.No_network_connection_Please_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSizeWarning(boolean gifState) {
        if (gifState) {
            Toast.makeText(getContext(), R.string.Image_too_large_to_preview, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgress(int total, int progress) {
    }

    @Override
    public void onReady() {
        ready = true;
    }

    @Override
    public void onClose() {
        ready = true;
    }

    @Override
    public void onError(String error) {
        Log.e(TAG, "onError: {}", error);
    }

    // annotation commands

    @Override
    public ShapeDrawTool getAnnotationTool() {
        return currentTool;
    }

    @Override
    public void setAnnotationTool(ShapeDrawTool drawTool) {
        currentTool = drawTool;
        if (drawTool == null || drawTool == ShapeDrawTool.None) {
            annotationView.stopAnnotation(true);
        } else {
            annotationView.startAnnotationWithShapeDrawTool(drawTool);
            annotationView.setShapeDrawTool(drawTool);
        }
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        annotationView.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setColor(int color) {
        annotationView.setColor(color);
    }

    @Override
    public void setFillColor(Integer fillColor) {
        annotationView.setFillColor(fillColor);
    }

    @Override
    public void setFontSize(int fontSize) {
        annotationView.setFontSize(fontSize);
    }

    @Override
    public void setPageSize(long width, long height) {
        annotationView.setPageSize(width, height);
    }

    @Override
    public void reloadPage() {
        if (presenter != null) {
            presenter.loadPreview();
        }
    }

    @Override
    public void refresh(boolean force) {
        if (presenter != null) {
            presenter.refreshPreview();
        }
    }

    @Override
    public void setTextTagData(ShapeType tag) {
        annotationView.setTextTagData(tag);
    }

    @Override
    public void updateTextTag(TextTagData textTagData) {
        ShapeType style = new ShapeType();
        style.textColor = textTagData.fontColor;
        style.borderColor = textTagData.strokeColor;
        style.fontSize = textTagData.fontSize;
        style.fontFamily = textTagData.fontFamily != null ? textTagData.fontFamily : textTagData.fontName;
        style.fontStyle = (textTagData.bold ? Typeface.BOLD : 0) | (textTagData.italic ? Typeface.ITALIC : 0);
        annotationView.setTextTagData(style);
    }

    @Override
    public void setBubbleTagData(BubbleTagData data) {
        annotationView.handleBubbleSaved(data);
    }

    @Override
    public void undo() {
        UndoRedoManager.getInstance().undo();
        annotationView.refreshSelectLayer();
    }

    @Override
    public void redo() {
        UndoRedoManager.getInstance().redo();
        annotationView.refreshSelectLayer();
    }

    @Override
    public void deleteSelection() {
        annotationView.applyChanges();
    }

    @Override
    public void setSaveCallback(ApiCallbacks.Callback<Void> callback) {
        this.saveCallback = callback;
    }

    @Override
    public void commitChanges() {
        annotationView.saveAll(saveCallback);
    }

    @Override
    public void finishEditing() {
        annotationView.cancelEdits();
    }

    @Override
    public String getCurrentElementId() {
        return annotationView.getCurrentElementId();
    }

    @Override
    public void selectElement(String elementId) {
        annotationView.scrollToElement(elementId);
    }

    @Override
    public void addImage(String path) {
        annotationView.insertImage(path, ShapeDrawTool.Image);
    }

    /**
     * Fills the selected signature field with the signature, or places the signature on the page.
     */
    @Override
    public void setSignature(String path) {
        AnnotationManager.getInstance().setSignaturePath(path);
        if (annotationView.hasElements()) {
            annotationView.updateResource(path);
        } else {
            annotationView.insertImage(path, ShapeDrawTool.Signature);
        }
    }

    @Override
    public void addSignField(int fieldType, int left, int top, int width, int height) {
        annotationView.startDrawShape(left, top, left + width, top + height, fieldType);
    }

    @Override
    public void editSelection() {
        if (annotationView.hasElements()) {
            annotationView.onElementTapped();
        }
    }

    @Override
    public void bringSelectionToFront() {
        annotationView.bringSelectionToFront();
    }

    @Override
    public void setPositionCommentEnable(boolean enabled) {
        super.setPositionCommentEnable(enabled);
        annotationView.showComments(enabled ? comments : new ArrayList<PositionComment>());
    }

    @Override
    public boolean hasSignedElements() {
        return !signedElements.isEmpty();
    }

    @Override
    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    @Override
    public void reset() {
        annotationView.cancelEdits();
    }
}
