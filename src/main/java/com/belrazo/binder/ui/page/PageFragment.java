/*
 * Shows one page or file as a fragment. Its arguments hold only the position and a parcelable with
 * id and object id; onCreate rebuilds a bare BinderFile or BinderPage from them, and onCreateView
 * picks a PageView by page type through PageViewFactory inside a full-size RelativeLayout. Nearly
 * every public method forwards to that view and does nothing, or returns false or null, without
 * it. A PagePresenter exists only when a feed-watching page control was set before onCreate; it
 * listens from onViewCreated to onDestroyView, is released in onDestroy, and turns feed changes
 * into onFeedsChanged calls.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.ShapeType;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;
import com.belrazo.binder.ui.page.web.WebPageView;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.ui.pager.CorePageVO;

import java.util.List;

public class PageFragment extends Fragment implements PageContract.PageListener {
    private static final String TAG = "g";
    /**
     * May be null. Its value at onCreate decides whether a presenter is built, and createRootView
     * hands it to the new view.
     */
    private CommentSelectListener pageControl;
    /**
     * Null before createRootView runs, and stays null if the factory gives no view; every
     * forwarding method checks it first.
     */
    public PageView pageView;
    /**
     * Built only in onCreate and only when pageControl asked to watch feeds; set back to null
     * after release in onDestroy.
     */
    private PageContract.Presenter presenter;
    /**
     * Holds only the id and object id copied from the arguments; null when the arguments held
     * neither CoreFileVO nor CorePageVO.
     */
    private Entity entity;

    /**
     * Only the id and object id go into the arguments, wrapped in a parcelable, so the fragment
     * can be rebuilt from its arguments. An entity that is neither BinderFile nor BinderPage stores
     * nothing under "entity", and onCreate then leaves entity null.
     */
    public static PageFragment newInstance(Entity entity, int position) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        // getPosition reads this back, with -1 when it is missing.
        args.putInt("position", position);
        if(entity instanceof BinderFile) {
            CoreFileVO coreFile = new CoreFileVO();
            coreFile.setId(entity.getId());
            coreFile.setObjectId(entity.getObjectId());
            args.putParcelable("entity", coreFile);
        } else if(entity instanceof BinderPage) {
            CorePageVO corePage = new CorePageVO();
            corePage.setId(entity.getId());
            corePage.setObjectId(entity.getObjectId());
            args.putParcelable("entity", corePage);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rebuilt entity carries only the id and object id set here; createRootView later asks
        // it for its page type.
        Parcelable p = getArguments().getParcelable("entity");
        if(p instanceof CoreFileVO) {
            entity = new BinderFile();
            entity.setId(((CoreFileVO)p).getId());
            entity.setObjectId(((CoreFileVO)p).getObjectId());
        } else if(p instanceof CorePageVO) {
            entity = new BinderPage();
            entity.setId(((CorePageVO)p).getId());
            entity.setObjectId(((CorePageVO)p).getObjectId());
        }

        // Feed watching depends on pageControl already being set when onCreate runs; a control set
        // later through setPageControl never creates a presenter for this fragment.
        if(pageControl != null && pageControl.shouldWatchFeeds()) {
            presenter = new PagePresenter();
            presenter.setEntity(entity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(pageView != null) {
            pageView.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pageView != null) {
            pageView.onResume();
            // setUserVisibleHint only reaches the view once it exists, so a hint given before
            // onCreateView would be lost; resending the stored hint here brings the view up to
            // date.
            pageView.setUserVisibleHint(getUserVisibleHint());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(pageView != null) {
            pageView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing frees the presenter's loader and unsubscribes its flow controller; nulling it
        // keeps a later call from touching a released presenter.
        if(presenter != null) {
            presenter.release();
            presenter = null;
        }
        if(pageView != null) {
            pageView.onDestroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole hierarchy is built in code; no layout resource is inflated for the root.
        return createRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting the listener also makes the presenter fetch the flow, so feed watching starts
        // only once a view is there to react.
        if(presenter != null) {
            presenter.setListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(presenter != null) {
            // Only the listener is dropped; the presenter keeps its subscriptions until onDestroy,
            // and feed events in between are ignored because it checks for a null listener.
            presenter.clearListener();
        }
        Log.w(TAG, "onDestroyView");
    }

    @Override
    public void onEntitiesAdded(List<Feed> feeds) {
        // Added and removed feeds both end in the same onFeedsChanged call; the list itself is not
        // passed on.
        if(pageControl != null) {
            pageControl.onFeedsChanged();
        }
    }

    @Override
    public void onEntitiesRemoved(List<Feed> feeds) {
        if(pageControl != null) {
            pageControl.onFeedsChanged();
        }
    }

    /**
     * With no view, this and the two is-methods below report false rather than asking anything.
     */
    public boolean isEditable() {
        if(pageView != null) {
            return pageView.isEditable();
        } else {
            return false;
        }
    }

    public boolean isSelectable() {
        if(pageView != null) {
            return pageView.isSelectable();
        } else {
            return false;
        }
    }

    public boolean isCommentable() {
        if(pageView != null) {
            return pageView.isCommentable();
        } else {
            return false;
        }
    }

    public Entity getEntity() {
        return entity;
    }

    public int getPosition() {
        // Returns -1 both when there are no arguments and when no position was stored.
        return super.getArguments() == null ? -1 : super.getArguments().getInt("position", -1);
    }

    private View createRootView() {
        // Uses getContext, so this runs only while the fragment is attached.
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Stays at 1 when the entity is a BinderFile without a first page, or is neither type.
        int pageType = 1; // default type
        if(entity instanceof BinderPage) {
            Log.i(TAG, "createRootView(), it is a page.");
            // Asking a rebuilt BinderPage for its type relies on the id and object id restored in
            // onCreate.
            pageType = ((BinderPage)entity).getPageType();
        } else if(entity instanceof BinderFile) {
            Log.i(TAG, "createRootView(), it is a file.");
            BinderPage p = ((BinderFile)entity).getFirstPage();
            if(p != null) {
                pageType = p.getPageType();
            }
        }
        Log.i(TAG, "createRootView(), page type = " + pageType);

        // Runs on each onCreateView, so a recreated view replaces the old pageView reference.
        pageView = createPageView(pageType);

        if(pageView == null) {
            Log.e(TAG, "createRootView mPageContainer is null!");
        } else {
            // The control and the entity are given before the view is added, so they are in place
            // when it attaches; UnknownPageView reads this tag in onAttachedToWindow.
            pageView.setPageControl(pageControl);
            pageView.setTag(entity);
            rootView.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return rootView;
    }

    protected PageView createPageView(int pageType) {
        // Protected so a subclass can return another view for a type; createRootView copes with a
        // null result.
        return PageViewFactory.getInstance().createPageView(getContext(), pageType);
    }

    public void reset() {
        if(pageView != null) {
            // Same effect as resetView below.
            pageView.reset();
        }
    }

    public void setEditable(boolean editable) {
        if(pageView != null) {
            pageView.setEditable(editable);
        }
    }

    public void lock() {
        if(pageView != null) {
            pageView.lock();
        }
    }

    public void unlock() {
        if(pageView != null) {
            pageView.unlock();
        }
    }

    public void setSelectable(boolean selectable) {
        if(pageView != null) {
            pageView.setSelectable(selectable);
        }
    }

    public void hideOverlay() {
        if(pageView != null) {
            pageView.hideOverlay();
        }
    }

    public void showOverlay() {
        if(pageView != null) {
            pageView.showOverlay();
        }
    }

    public void setDimensions(int pageWidth, int pageHeight, int objectWidth, int objectHeight, int degree) {
        if(pageView != null) {
            pageView.setDimensions(pageWidth, pageHeight, objectWidth, objectHeight, degree);
        }
    }

    public ShapeDrawTool getAnnotationTool() {
        return pageView != null ? pageView.getAnnotationTool() : null;
    }

    public void setAnnotationTool(ShapeDrawTool drawTool) {
        // The tool is re-applied only when it differs from the current one, except Image, which is
        // applied again even if already chosen.
        if(pageView != null && (pageView.getAnnotationTool() != drawTool ||
                drawTool == ShapeDrawTool.Image)) {
            pageView.setAnnotationTool(drawTool);
        }

        // Choosing Text or AudioBubble always resets the text style to black, no text and size 50,
        // even when the tool did not change.
        if(drawTool == ShapeDrawTool.Text || drawTool == ShapeDrawTool.AudioBubble) {
            ShapeType currentTagData = new ShapeType();
            currentTagData.textColor = Color.BLACK;
            currentTagData.text = null;
            currentTagData.fontSize = 50.0f;
            setTextTagData(currentTagData);
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        if(pageView != null) {
            pageView.setStrokeWidth(strokeWidth);
        }
    }

    public void setColor(int color) {
        if(pageView != null) {
            pageView.setColor(color);
        }
    }

    /**
     * The colours of the annotation tools: the pen colour first, then, when given, the fill
     * colour.
     */
    public void setColors(int[] colors) {
        if (pageView != null && colors != null && colors.length > 0) {
            pageView.setColor(colors[0]);
            // A one-entry array changes only the pen colour; the fill colour is left as it was.
            if (colors.length > 1) {
                pageView.setFillColor(colors[1]);
            }
        }
    }

    public void setFontSize(int fontSize) {
        if (pageView != null) {
            pageView.setFontSize(fontSize);
        }
    }

    /**
     * Plays the page's video as the presenter of a meet does: videoStatus and the position.
     */
    public void applyPageEdit(BinderPage page, int videoStatus, long timestamp) {
        if (pageView != null) {
            pageView.applyPageEdit(page, videoStatus, timestamp);
        }
    }

    public void setPageSize(long width, long height) {
        if (pageView != null) {
            pageView.setPageSize(width, height);
        }
    }

    public void reloadPage() {
        if (pageView != null) {
            pageView.reloadPage();
        }
    }

    public void refresh(boolean force) {
        if (pageView != null) {
            pageView.refresh(force);
        }
    }

    /**
     * Kept so that a view created later in createRootView gets it, and also pushed to the current
     * view.
     */
    public void setPageControl(CommentSelectListener listener) {
        Log.w(TAG, "setPageControl pageControl=" + listener);
        // Stored even without a view, so createRootView can hand it over later.
        pageControl = listener;
        if(pageView != null) {
            pageView.setPageControl(listener);
        }
    }

    public void setTextTagData(ShapeType tag) {
        if(pageView != null) {
            pageView.setTextTagData(tag);
        }
    }

    public void clearAnnotations() {
        if(pageView != null) {
            pageView.clearAnnotations();
        }
    }

    public void setTextElement(String elementId) {
        if(pageView != null) {
            pageView.setTextElement(elementId);
        }
    }

    public void setCommentText(String text) {
        if(pageView != null) {
            pageView.setCommentText(text);
        }
    }

    public void setBubbleTagData(BubbleTagData data) {
        if(pageView != null) {
            pageView.setBubbleTagData(data);
        }
    }

    /**
     * Fills the caller's two-entry array with the view's screen position; the array is left
     * untouched when there is no view.
     */
    public void fillLocationOnScreen(int[] location) {
        if(pageView != null) {
            pageView.getLocationOnScreen(location);
        }
    }

    public void undo() {
        if(pageView != null) {
            pageView.undo();
        }
    }

    public void redo() {
        if(pageView != null) {
            pageView.redo();
        }
    }

    public void deleteSelection() {
        if(pageView != null) {
            pageView.deleteSelection();
        }
    }

    public void commitChanges() {
        if(pageView != null) {
            pageView.commitChanges();
        }
    }

    public void setSaveCallback(ApiCallbacks.Callback<Void> callback) {
        if(pageView != null) {
            pageView.setSaveCallback(callback);
        }
    }

    public void resetView() {
        if(pageView != null) {
            // Same effect as reset above.
            pageView.reset();
        }
    }

    public void markPrimary(boolean isPrimary) {
        if(pageView != null) {
            pageView.setPrimary(isPrimary);
        }
    }

    public void setDimmed(boolean isDimmed) {
        if(pageView != null) {
            // Dimmed pages draw at half opacity, others fully opaque.
            pageView.setAlpha(isDimmed ? 0.5f : 1.0f);
        }
    }

    public void setScrollPosition(long x, long y) {
        if(pageView != null) {
            pageView.setScrollPosition(x, y);
        }
    }

    public void finishEditing() {
        if(pageView != null) {
            pageView.finishEditing();
        }
    }

    public boolean isWebPage() {
        // False while no view exists, since instanceof is false for null.
        return pageView instanceof WebPageView;
    }

    public boolean isAnnotationPage() {
        return pageView instanceof com.belrazo.binder.ui.page.annotation.AnnotationPageView;
    }

    public String getCurrentElementId() {
        return pageView != null ? pageView.getCurrentElementId() : null;
    }

    public void selectElement(String elementId) {
        if(pageView != null) {
            pageView.selectElement(elementId);
        }
    }

    public void onPageHidden() {
        if(pageView != null) {
            pageView.onPageHidden();
        }
    }

    public void onPageShown() {
        if(pageView != null) {
            pageView.onPageShown();
        }
    }

    public PageView getPageView() { return pageView; }

    /**
     * The page control as the pager hands it; the same as setPageControl.
     */
    public void setPageViewListener(CommentSelectListener listener) {
        setPageControl(listener);
    }

    public void setActive(boolean active) {
        // Being active and being marked primary are the same call to the view.
        markPrimary(active);
    }

    public boolean hasSignedElements() {
        return pageView != null && pageView.hasSignedElements();
    }

    public boolean isRefreshNeeded() {
        return pageView != null && pageView.isRefreshNeeded();
    }

    public boolean isZooming() {
        return pageView != null && pageView.isZooming();
    }

    public boolean isPageLocked() {
        return pageView != null && pageView.isLocked();
    }

    public void addImage(String path) {
        if(pageView != null) {
            pageView.addImage(path);
        }
    }

    public void setSignature(String path) {
        if(pageView != null) {
            pageView.setSignature(path);
        }
    }

    public void addSignField(int fieldType, int left, int top, int width, int height) {
        if(pageView != null) {
            pageView.addSignField(fieldType, left, top, width, height);
        }
    }

    public void updateTextTag(TextTagData textTagData) {
        if(pageView != null) {
            pageView.updateTextTag(textTagData);
        }
    }

    public void startEdit() {
        if(pageView != null) {
            // Starts editing the view's current selection, not a new element.
            pageView.editSelection();
        }
    }

    public void bringToFront() {
        if(pageView != null) {
            pageView.bringSelectionToFront();
        }
    }

    public void setPositionCommentEnabled(boolean enabled) {
        if(pageView != null) {
            pageView.setPositionCommentEnable(enabled);
        }
    }

    public void setDocument(BinderFile document) {
        if(pageView != null) {
            // Forwards as notifyFileUpdated; UnknownPageView reacts only when the file equals the
            // entity it shows.
            pageView.notifyFileUpdated(document);
        }
    }

    /**
     * The pager tells the page whether its screen is the one shown.
     */
    public void setFragmentVisible(boolean visible) {
        setUserVisibleHint(visible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The super call keeps the hint even without a view, which lets onResume send it later.
        super.setUserVisibleHint(isVisibleToUser);
        if(pageView != null) {
            pageView.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void showPositionComment(BinderPage page, int boxId, long commentId) {
        if(pageView != null) {
            // Does nothing when there is no view.
            pageView.showPositionComment(page, boxId, commentId);
        }
    }
}
