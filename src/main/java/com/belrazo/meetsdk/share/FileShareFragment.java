/*
 * Shows a shared file's pages in a MeetBinderPager and relays page-view events from those pages to
 * a FileShareListener. onCreateView builds the pager with a SharePagerAdapter that reports back to
 * this fragment as its PageViewListener. It also gives the pager a PagerParams whose Binder
 * carries only the object id. Selection, drawing, bubble, stroke and undo/redo callbacks are
 * forwarded to the listener when one is set, and many other callbacks do nothing. Page-size,
 * reload, refresh and edit requests go to the adapter's primary PageFragment. The object id, page
 * id and file-share flag survive recreation through the saved-instance bundle; objectId and
 * fileShare are read in onCreateView, so set them before the view is created.
 */
package com.belrazo.meetsdk.share;

import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.annotation.element.ElementInfo;
import com.belrazo.binder.model.api.FileOpener;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.ShapeType;
import com.belrazo.binder.ui.annotation.pageview.listener.PageViewListener;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.PagerParams;
import com.belrazo.binder.ui.pager.PagerView;
import com.belrazo.core.R;
import com.belrazo.meetsdk.filepresenting.AnnotationSession;
import com.belrazo.meetsdk.session.SessionManager;
import com.belrazo.util.Log;

import java.util.Date;
import java.util.List;

public class FileShareFragment extends Fragment implements PageViewListener {
    private static final String logTag = "d";
    protected MeetBinderPager pager;
    protected SharePagerAdapter pagerAdapter;
    protected View rootView;
    protected PagerParams pageModel;
    protected String objectId;
    protected String pageId;
    /**
     * Held apart from the pager so setSwipeEnabled works before the view exists; onCreateView
     * copies it into the new pager, and onFileOpen reads it.
     */
    private boolean swipeEnabled = false;

    private boolean fileShare;
    /**
     * Cleared in onDestroyView, after which the callbacks that check it for null stop forwarding.
     */
    private FileShareListener listener;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setFileShare(boolean fileShare) {
        this.fileShare = fileShare;
    }

    public void setListener(FileShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Restored values replace anything passed to the setters, and the keys must match those
        // written in onSaveInstanceState; with no saved state the setter values stay.
        if (savedInstance != null) {
            objectId = savedInstance.getString("objectId");
            pageId = savedInstance.getString("pageId");
            fileShare = savedInstance.getBoolean("is_file_share");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The cast requires the layout from getLayoutId to hold a MeetBinderPager with id pager.
        pager = (MeetBinderPager) rootView.findViewById(R.id.pager);
        pager.setPageSwitchEnabled(swipeEnabled);
        pager.setOffscreenPageLimit(0);
        // Passing this fragment makes it the PageViewListener for every page the adapter builds,
        // which is how the callbacks below are reached.
        pagerAdapter = new SharePagerAdapter(getChildFragmentManager(), this);
        // setup pager component model
        pageModel = new PagerParams();
        // objectId is read here, so it must already be set, by setter or restored state, when the
        // view is created.
        Binder mockBinder = new Binder();
        mockBinder.setObjectId(objectId);
        pageModel.setBinder(mockBinder);
        pager.setTag(pageModel);
        pager.setAdapter(pagerAdapter);
        // Of these pager callbacks only onReset acts, and only by logging.
        pager.setOnCorePagerListener(new PagerView.PagerViewListener() {
            @Override
            public void onReset() {
                Log.w(logTag, "notifyPagerEmpty");
            }

            @Override
            public void onItemsLoaded(List<Entity> entities) {

            }

            @Override
            public void onFolderSelected(BinderFile entity) {

            }

            @Override
            public boolean hasMore() {
                return false;
            }

            @Override
            public void onPositionChanged(int position) {

            }
        });
        pager.setOnPageContainerListener(new BinderPager.PageContainerListener() {
            @Override
            public void onTouchStart(MotionEvent event) {
            }

            @Override
            public void onTouchEnd(MotionEvent event) {
            }

            @Override
            public void onFileOpen(String url, String type) {
                FileOpener.openFile(FileShareFragment.this.getActivity(), Uri.parse(url), type, true);
                // When swiping is enabled, opening a file also forwards a laser-pointer move for
                // the current pageId with the fixed arguments shown.
                if (swipeEnabled) {
                    FileShareFragment.this.listener.forwardLaserPointerMove(pageId, 10, 0L);
                }
            }

            @Override
            public void onPageMessage(String url) {
                FileOpener.openUrl(FileShareFragment.this.getActivity(), Uri.parse(url));
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Assumes every adapter page is a BinderPage. A null page is passed on to the listener
                // unchanged.
                BinderPage pageEntity = (BinderPage) pagerAdapter.getPage(position);
                if (listener != null) {
                    listener.onPageSelected(pageEntity);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The share session is attached with each new view, only in file-share mode and while a
        // session exists; onDestroyView detaches under the same condition.
        if (fileShare && getMeetService() != null) {
            getMeetService().attachShareSession(this);
        }
        return rootView;
    }

    public void setSwipeEnabled(boolean enabled) {
        // Can be called before onCreateView: the flag is stored and applied when the pager is
        // built.
        if (pager != null)
            pager.setPageSwitchEnabled(enabled);
        swipeEnabled = enabled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("objectId", this.objectId);
        outState.putString("pageId", this.pageId);
        outState.putBoolean("is_file_share", this.fileShare);
    }

    @Override
    public void onDestroyView() {
        // The view tree is released first, then the listener is dropped so later callbacks stop
        // forwarding; the share session is detached only under the same condition used to attach
        // it, so if the session ended in between, the detach is skipped.
        releaseView(rootView);
        clearListener();
        super.onDestroyView();
        if (fileShare && getMeetService() != null) {
            getMeetService().detachShareSession(this);
        }
    }

    private void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Walks the view tree depth-first, unhooking background drawable callbacks and clearing
     * ImageView drawables, then empties each ViewGroup. AdapterView subclasses are neither walked
     * nor emptied, since AdapterView throws UnsupportedOperationException from removeAllViews.
     */
    private void releaseView(View view) {
        if (null == view) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }

        boolean isAdapterView = (view instanceof AdapterView);
        if ((view instanceof ViewGroup) && (!isAdapterView)) {
            // Children are removed only after the loop, so the count and indices stay stable while
            // recursing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseView(((ViewGroup) view).getChildAt(i));
            }

            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Subclasses may return another layout, which still needs a MeetBinderPager with id pager.
     */
    protected int getLayoutId() {
        return R.layout.fragment_filesharing_view;
    }


    public PageFragment getCurrentPageFragment() {
        // Null until onCreateView creates the adapter; after that, the adapter's primary fragment
        // cast to PageFragment.
        if (pagerAdapter == null) {
            return null;
        } else {
            return (PageFragment) pagerAdapter.getPrimaryFragment();
        }
    }

    @Override
    public void onDocumentClicked(BinderFile document) {

    }

    @Override
    public void setShapeDrawTool(ShapeDrawTool tool) {

    }

    @Override
    public boolean shouldHandleUrl(String code) {
        return false;
    }

    @Override
    public String formatDate(Date date) {
        return null;
    }

    @Override
    public String getSignaturePath() {
        // Needs the fragment attached, since getActivity is dereferenced. Mode 0 is
        // Context.MODE_PRIVATE, and the result is null when the key was never stored.
        SharedPreferences preferences = this.getActivity().getApplicationContext()
                .getSharedPreferences("belrazo_cfg", 0);
        return (null != preferences) ? preferences.getString("KEY_SIGNATURE_PATH", null) : null;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public void onPageClicked(float pageX, float pageY) {
    }

    /**
     * ***********
     * BEGIN Annotation related callbacks
     * ************
     */
    @Override
    public void onShapeAdded(ShapeType shapeType, float pageX, float pageY) {
    }

    @Override
    public void onPenStyleChanged(Integer color, float size) {
    }

    @Override
    public void onShapeBoundsChanged(RectF outerBounds, ShapeDrawTool drawTool, boolean needNormalization) {
        // Shape bound changes are reported as drawn annotations, with the bounds, tool and
        // normalization flag passed unchanged.
        if (listener != null) {
            listener.onAnnotationDrawn(outerBounds, drawTool, needNormalization);
        }
    }

    @Override
    public void onDrawStarted() {
        // The draw lifecycle maps onto the listener as: start to onPresentingStarted, finish to
        // onAnnotationEnded, cancel to onPresentingStopped.
        if (listener != null) {
            listener.onPresentingStarted();
        }
    }

    @Override
    public void onSessionStateChanged(boolean isSessionStarted) {

    }

    @Override
    public void onDrawFinished() {
        if (listener != null) {
            listener.onAnnotationEnded();
        }
    }

    @Override
    public void onDrawCancelled() {
        if (listener != null) {
            listener.onPresentingStopped();
        }
    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onPageRendered() {

    }

    @Override
    public void onToolChanged() {

    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void onEditBegin() {

    }

    @Override
    public void onEditEnd() {

    }

    @Override
    public void onTextAdded(String text, float pageX, float pageY, Integer fontSize, float fontStyle, Integer fontType, float opacity, Typeface fontColor) {

    }

    @Override
    public void onTextEditDone() {

    }

    @Override
    public void onSvgTagClicked(SvgTag tag) {
    }

    @Override
    public void onBubbleSelected(BubbleTagData tagData) {
        // Selecting a bubble reports an annotation start, and playing an audio bubble reports an
        // update, both with the same tag data.
        if (listener != null) {
            listener.onAnnotationStarted(tagData);
        }
    }

    @Override
    public void playAudioBubble(BubbleTagData tagData) {
        if (listener != null) {
            listener.onAnnotationUpdated(tagData);
        }
    }

    @Override
    public void openImagePicker() {
        if (listener != null) {
            listener.onAddImageRequested();
        }
    }

    /**
     * The selection's menu closes: the meet hears that nothing is selected, and hides it.
     */
    @Override
    public void dismissPopup() {
        onSelectionChanged(false, null);
    }

    @Override
    public void requestSignature() {
        if (listener != null) {
            listener.onSignatureRequested();
        }
    }

    @Override
    public void onSelectionChanged(boolean disableAll, RectF boundingRect) {
        // Also reached from dismissPopup with false and a null rectangle.
        if (listener != null) {
            listener.onSelectionChanged(disableAll, boundingRect);
        }
    }

    @Override
    public void onStrokeAdded(String stroke, long toolType, long transNum) {
        // Strokes are relayed as laser-pointer moves with the stroke, tool type and transaction
        // number unchanged; removals below are relayed as laser-pointer clears by annotation id.
        if (listener != null) {
            listener.onLaserPointerMoved(stroke, toolType, transNum);
        }
    }

    @Override
    public void onAnnotationRemoved(String annoID) {

        if (listener != null) {
            listener.onLaserPointerCleared(annoID);
        }
    }

    @Override
    public void onPageRequest(String action, String pageId, String objectId, long startIndex, String json, String requestId) {

    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void onPositionCommentClicked(PositionComment positionComment) {

    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public void onLongPress() {

    }

    @Override
    public void onElementClicked(ElementInfo info) {

    }

    /**
     * ***********
     * END Annotation related callbacks
     * ************
     */

    /**
     * *********
     * BEGIN core PageView callbacks
     * *********
     */

    public void onPageSizeChanged(BinderPage page, long width, long height) {
        // The page argument is not used; the size goes to whichever PageFragment is primary now,
        // and nothing happens if there is none.
        if (getCurrentPageFragment() != null)
            getCurrentPageFragment().setPageSize(width, height);
    }

    public void onPageChanged(BinderPage page) {
        // Reloads the current primary page regardless of which page changed.
        if (getCurrentPageFragment() != null)
            getCurrentPageFragment().reloadPage();
    }

    public void refreshCurrentPage() {
        if (getCurrentPageFragment() != null)
            getCurrentPageFragment().refresh(true);
    }

    /**
     * ****
     * END core PageView callbacks
     * *********
     */

    public Entity getCurrentPage() {
        // pager and pagerAdapter are set together in onCreateView, so the -1 that getCurrentItem
        // returns without a pager is not passed on; before the view exists this returns null.
        int currPos = getCurrentItem();
        if (pagerAdapter != null)
            return pagerAdapter.getPage(currPos);
        return null;
    }

    public BinderPage getCurrentEntity() {
        // Comes from the listener, not from the pager, so it can differ from getCurrentPage; null
        // once the listener is cleared in onDestroyView.
        if (listener != null)
            return listener.getSharingPage();
        else
            return null;
    }

    protected int getCurrentItem() {
        if (pager != null) {
            return pager.getCurrentItem();
        }
        return -1;
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        // Undo and redo availability are forwarded as setToolEnabled and setToolLocked
        // respectively.
        if (listener != null) {
            listener.setToolEnabled(enabled);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        if (listener != null) {
            listener.setToolLocked(enabled);
        }
    }

    private AnnotationSession getMeetService() {
        // Null when SessionManager has no session, so callers treat a missing meet session as
        // having no share service.
        if (SessionManager.getInstance().getSession() == null) {
            return null;
        } else {
            return SessionManager.getInstance().getSession().getFilePresentingProvider();
        }
    }

    public void applyPageEdit(BinderPage page, int width, long height) {
        // No-op when no primary page fragment exists; otherwise the edit and its size go to that
        // fragment.
        if (getCurrentPageFragment() != null) {
            getCurrentPageFragment().applyPageEdit(page, width, height);
        }
    }

}
