package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.ShapeType;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;

/**
 * The view of one page or file in a pager. The base shows a page without annotations: its
 * annotation commands do nothing, and the annotated page views override them. The fragment sets
 * the page or file as the view's tag.
 */
public abstract class PageView extends FrameLayout {
    protected CommentSelectListener pageControl;
    protected PagerViewListener listener;
    protected boolean editable = false;
    protected boolean selectable = true;
    protected boolean locked = false;
    protected boolean primary = false;
    protected boolean userVisible = false;
    protected boolean positionCommentEnabled = false;

    /**
     * Told of what a page asks of the screen beyond annotation: full screen and downloads.
     */
    public interface PagerViewListener {
        void onEnterFullScreen();

        void onExitFullScreen();

        void onDownloadRequested(String url, String suggestedName, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);
    }

    /**
     * Inflates the layout of getLayoutRes, so subclasses find their views right after super().
     */
    public PageView(Context context) {
        super(context);
        int layout = getLayoutRes();
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this, true);
        }
    }

    /**
     * The layout of the page, 0 for none.
     */
    protected abstract int getLayoutRes();

    public void setPageControl(CommentSelectListener pageControl) {
        this.pageControl = pageControl;
    }

    public CommentSelectListener getPageControl() {
        return pageControl;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyWebView();
    }

    /**
     * Releases the web view of pages that show one.
     */
    public void destroyWebView() {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return userVisible;
    }

    public void onPageShown() {
        setUserVisibleHint(true);
    }

    public void onPageHidden() {
        setUserVisibleHint(false);
    }

    public boolean isEditable() {
        return editable && !locked;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isCommentable() {
        return false;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Whether the page is zoomed in, so that a swipe pans it rather than turning the page.
     */
    public boolean isZooming() {
        return false;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void reset() {
    }

    public void hideOverlay() {
    }

    public void showOverlay() {
    }

    public void setDimensions(int pageWidth, int pageHeight, int objectWidth, int objectHeight, int degree) {
    }

    /**
     * The size of the page as another participant shares it.
     */
    public void setPageSize(long width, long height) {
    }

    /**
     * Loads the page's image again.
     */
    public void reloadPage() {
    }

    /**
     * Redraws the page from what was loaded last.
     */
    public void refresh(boolean force) {
    }

    public void setFontSize(int fontSize) {
    }

    /**
     * The presenter of a meet played or stopped the video of a page at the given position; pages
     * with media follow it.
     */
    public void applyPageEdit(BinderPage page, int videoStatus, long timestamp) {
    }

    public void setFillColor(Integer fillColor) {
    }

    public void setScrollPosition(long x, long y) {
        scrollTo((int) x, (int) y);
    }

    public void notifyFileUpdated(BinderFile file) {
    }

    public void setValidatingPassword(BinderFile file) {
    }

    public void setPositionCommentEnable(boolean enabled) {
        positionCommentEnabled = enabled;
    }

    public void showPositionComment(BinderPage page, int boxId, long commentId) {
    }

    public ShapeDrawTool getAnnotationTool() {
        return null;
    }

    public void setAnnotationTool(ShapeDrawTool drawTool) {
    }

    public void setStrokeWidth(float strokeWidth) {
    }

    public void setColor(int color) {
    }

    public void setTextTagData(ShapeType tag) {
    }

    public void updateTextTag(TextTagData textTagData) {
    }

    public void setBubbleTagData(BubbleTagData data) {
    }

    public void clearAnnotations() {
    }

    public void setTextElement(String elementId) {
    }

    public void setCommentText(String text) {
    }

    public void undo() {
    }

    public void redo() {
    }

    public void deleteSelection() {
    }

    public void commitChanges() {
    }

    public void setSaveCallback(ApiCallbacks.Callback<Void> callback) {
    }

    public void finishEditing() {
    }

    public String getCurrentElementId() {
        return null;
    }

    public void selectElement(String elementId) {
    }

    public void addImage(String path) {
    }

    public void setSignature(String path) {
    }

    /**
     * Places a new signing field of the type (60 signature ... 100 checkbox) in the given view
     * rectangle.
     */
    public void addSignField(int fieldType, int left, int top, int width, int height) {
    }

    /**
     * Runs the action of the selected element (edit its text, check it, sign it).
     */
    public void editSelection() {
    }

    /**
     * Moves the selected element above the others.
     */
    public void bringSelectionToFront() {
    }

    public boolean hasSignedElements() {
        return false;
    }

    public boolean isRefreshNeeded() {
        return false;
    }
}
