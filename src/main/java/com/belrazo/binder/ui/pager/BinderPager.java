/*
 * Shows a binder's pages as a swipeable pager, fed by a PageAdapter and a presenter. init sizes
 * the edge zones and creates a PagerPresenterImpl; attaching to a window hands the presenter the
 * PagerParams tag and this view and subscribes to the event bus, while detaching destroys the
 * presenter and unsubscribes. Presenter results arrive through the PagerView methods, several of
 * which call loadPages, which expands the current document into its pages, pushes the list to the
 * adapter and coreListener, and restores the current position. Touch interception decides when a
 * swipe may change pages, using the edge zones, the primary PageFragment's lock and zoom state,
 * and the current page's type.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.event.BusHolder;
import com.belrazo.binder.ui.event.UiEvent;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

public class BinderPager extends ViewPager implements PagerView {
    private static final String TAG = BinderPager.class.getSimpleName();

    /**
     * Cleared on each intercepted ACTION_DOWN by disablePageChangeNotify, set to true by
     * setCurrentItem(int) and setCurrentItemImmediately, and set to the passed flag by
     * setCurrentItem(int, boolean).
     */
    private boolean changedByCode = true;
    /**
     * Created by init through createPresenter, then destroyed and set to null in
     * onDetachedFromWindow; each use checks for null first.
     */
    protected PagerPresenter presenter;

    private PagerViewListener coreListener;
    private PageContainerListener containerListener;
    /**
     * Reused across gestures: written on ACTION_DOWN, reset to 0,0 on ACTION_UP, and read on
     * ACTION_MOVE to measure horizontal travel.
     */
    private Point touchDownPoint = new Point();
    /**
     * When false, onInterceptTouchEvent returns false at once, so every touch goes to the page
     * instead of switching pages.
     */
    private boolean pageSwitchEnabled = true;
    /**
     * Given in dp here. init converts it to pixels in place, so it holds pixels after
     * construction. For example, at density 2.0, 25 dp becomes 50 px.
     */
    private int leftEdge = 25; // dp
    /**
     * Set by init to the screen width in pixels minus leftEdge, for example 1080 - 50 = 1030.
     */
    private int rightEdge = 0;

    /**
     * Both constructors run init, so the edge zones and the presenter exist before the view is
     * attached.
     */
    public BinderPager(Context context) {
        super(context);
        init(context);
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnCorePagerListener(PagerViewListener l) {
        coreListener = l;
    }

    public void setOnPageContainerListener(PageContainerListener l) {
        containerListener = l;
    }

    /**
     * Subscribes this view to the Otto bus so onSubscribeEvent receives UiEvents; paired with
     * unregisterEventBus on detach.
     */
    protected void registerEventBus() {
        BusHolder.getBus().register(this);
    }

    protected void unregisterEventBus() {
        BusHolder.getBus().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter is created only in init and dropped in onDetachedFromWindow, so after a
        // detach and reattach this does nothing.
        bindPresenter();
        registerEventBus();
    }

    /**
     * The presenter gets the view tag as its container parameters only when the tag is a
     * PagerParams; this view is registered with the presenter either way, as long as a presenter
     * exists.
     */
    public void bindPresenter() {
        if (presenter != null) {
            Object t = getTag();
            if (t instanceof PagerParams) {
                PagerParams p = (PagerParams) t;
                presenter.attachContainer(p);
            }
            presenter.onItemAdded(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The presenter is released before the bus unsubscription and before the superclass
        // detach.
        if (presenter != null) {
            presenter.detachView();
            presenter.destroy();
            presenter = null;
        }
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onSubscribeEvent(UiEvent e) {
        switch (e.getType()) {
            case 501:
                if (containerListener != null) {
                    containerListener.onTouchStart((MotionEvent) e.data);
                }
                break;
            case 502:
                if (containerListener != null) {
                    Map m = (Map) e.data;
                    containerListener.onFileOpen((String) m.get("url"), (String) m.get("fileName"));
                }
                break;
            case 503:
                if (containerListener != null) {
                    containerListener.onPageMessage((String) e.data);
                }
                break;
            case 504:
                if (containerListener != null) {
                    containerListener.onTouchEnd((MotionEvent) e.data);
                }
                break;
        }
    }

    public void disablePageChangeNotify() {
        changedByCode = false;
    }

    public void setPageSwitchEnabled(boolean enabled) {
        pageSwitchEnabled = enabled;
    }

    /**
     * Keeps the pager on its page while locked, e.g. while the user draws on it.
     */
    public void setScrollLocked(boolean locked) {
        setPageSwitchEnabled(!locked);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void setListItems(List<Entity> pages) {
        // coreListener is told first, then the adapter replaces its list; PageAdapter.setPages
        // ignores a null list.
        Log.d(TAG, "setListItems pages=" + pages);
        if (coreListener != null) {
            coreListener.onItemsLoaded(pages);
        }
        PageAdapter adapter = (PageAdapter) getAdapter();
        if (adapter != null) {
            adapter.setPages(pages);
        }
    }

    @Override
    public void showItem(Entity pageOrDocument) {
        Log.d(TAG, "jumpTo page=" + pageOrDocument);
        PageAdapter adapter = (PageAdapter) getAdapter();
        if (adapter == null) {
            return;
        }

        // getPagePosition matches with equals and returns -1 when nothing matches, so an entity
        // that is not listed sends the pager to the first page.
        int pos = adapter.getPagePosition(pageOrDocument);
        if (pos == -1) {
            pos = 0;
        }
        setCurrentItem(pos, true);

        // no onPageSelected notification.
        if (pos == 0 && coreListener != null) {
            coreListener.onPositionChanged(pos);
        }
    }

    @Override
    public <T> void removeItems(List<T> items) {
        loadPages(true);
    }

    @Override
    public <T> void addItems(List<T> items) {
        // Reloads without the unload check unless isReloadBlocked, which a subclass may override
        // to return true.
        if (!isReloadBlocked()) {
            loadPages(false);
        }
    }

    @Override
    public <T> void updateItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        // Only the first item is inspected. It is reported as a selected folder only when it is a
        // BinderFile.
        T entity = items.get(0);
        if (coreListener != null && entity instanceof BinderFile) {
            coreListener.onFolderSelected((BinderFile) entity);
        }
    }

    @Override
    public void refreshAll() {
        loadPages(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getAdapter().getCount() == 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
            }
        }

        // An IllegalArgumentException from the superclass is printed and the event is reported as
        // handled.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no primary fragment, with switching disabled, or while the page is locked or
        // zooming, nothing is intercepted and the page gets every touch.
        if (getPrimaryFragment() == null) {
            return false;
        }
        if (pageSwitchEnabled == false || getPrimaryFragment().isPageLocked() || getPrimaryFragment().isZooming()) {
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each down clears changedByCode and records where the touch began. A down inside an
            // edge zone is taken at once unless the current page is non-swipeable; for example,
            // with leftEdge 50 and rightEdge 1030, a down at x = 30 or x = 1050 is intercepted.
            disablePageChangeNotify();

            touchDownPoint.x = (int) ev.getX();
            touchDownPoint.y = (int) ev.getY();
            if (touchDownPoint.x < leftEdge || touchDownPoint.x > rightEdge) {
                return !isCurrentPageTransient();
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchDownPoint.x = 0;
            touchDownPoint.y = 0;
        }

        // With one pointer on a scrollable page, a move is intercepted once it has travelled at
        // least the system touch slop horizontally from the down point; vertical travel is not
        // counted. Otherwise the superclass decides.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (isPageScrollable() && ev.getPointerCount() == 1) {
                ViewConfiguration vc = ViewConfiguration.get(getContext());
                int mTouchSlop = vc.getScaledTouchSlop();

                Point p = new Point();
                p.x = (int) ev.getX();
                p.y = (int) ev.getY();
                int distance = Math.abs(p.x - touchDownPoint.x);
                return distance >= mTouchSlop;
            }
        }

        // Exceptions from the superclass are printed and the event is left to the child by
        // returning false.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return false;
    }

    protected boolean isPageScrollable() {
        // A page counts as not scrollable when its type is non-swipeable or locked, or when the
        // primary fragment is zooming; with no adapter, or no primary fragment, it counts as
        // scrollable. A position with no page gives null, which passes both type checks.
        PageAdapter adapter = (PageAdapter) getAdapter();
        int position = super.getCurrentItem();
        if (adapter != null) {
            Entity page = adapter.getPage(position);
            if (isNonSwipeablePage(page)) {
                return false;
            }
            if (isLockedPage(page)) {
                return false;
            }

            PageFragment fragment = (PageFragment) adapter.getPrimaryFragment();
            if (fragment != null) {
                return !fragment.isZooming();
            }
        }
        return true;
    }

    protected PageFragment getPrimaryFragment() {
        Log.d(TAG, "getPrimaryFragment ");
        PageAdapter adapter = (PageAdapter) getAdapter();
        if (adapter != null) {
            return (PageFragment) adapter.getPrimaryFragment();
        }
        return null;
    }

    @Override
    public void setCurrentItem(int position) {
        Log.d(TAG, "setCurrentItem position=" + position);
        // Uses the superclass's one-argument overload, then marks the change as made by code.
        super.setCurrentItem(position);
        changedByCode = true;
    }

    public void setCurrentItemImmediately(int position) {
        Log.d(TAG, "setCurrentItem position=" + position);
        // Same as setCurrentItem(int) but jumps without animation.
        super.setCurrentItem(position, false);
        changedByCode = true;
    }

    public void refreshPages() {
        loadPages(false);
    }

    @Override
    public void setCurrentItem(int position, boolean changedByCode) {
        Log.d(TAG, "setCurrentItem position=" + position + " changedByCode=" + changedByCode);
        this.changedByCode = changedByCode;
        super.setCurrentItem(position);
    }

    /**
     * Edge zones come from the screen width, not the view width: the width goes to dp and back to
     * px, e.g. 1080 px at 480 dpi is 360 dp, which is 1080 px again at density 3. leftEdge 25 dp
     * becomes 75 px, so rightEdge is 1005.
     */
    protected void init(Context context) {
        Log.d(TAG, "init(context) ");
        int widthDp = getPageWidthDp(context);
        int widthPx = dpToPx(context, widthDp);

        leftEdge = dpToPx(context, leftEdge);
        rightEdge = widthPx - leftEdge;

        createPresenter();
    }

    /**
     * Runs from the constructors through init, so an override in a subclass executes before that
     * subclass's own field initializers.
     */
    protected void createPresenter() {
        presenter = new PagerPresenterImpl();
    }

    /**
     * get the screen width in dp
     */
    protected int getPageWidthDp(Context context) {
        // Divides pixels by the density scale, e.g. 1080 px at 480 dpi gives 1080 / (480 / 160) =
        // 360 dp.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels
                / (getDensityDpi(context) / (float) DisplayMetrics.DENSITY_DEFAULT));
        return width;
    }

    protected int getDensityDpi(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    protected int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 25 dp at density 2.625 is
        // 65.625 + 0.5, which gives 66.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Page types 20 and 60 block scrolling in isPageScrollable, and they also let edge-zone downs
     * pass to the page.
     */
    protected boolean isNonSwipeablePage(Entity entity) {
        if (entity instanceof BinderPage) {
            int type = ((BinderPage) entity).getPageType();
            if (type == 20 || type == 60) {
                return true;
            }
        }

        return false;
    }

    /**
     * Type 90 blocks scrolling in isPageScrollable, but unlike the non-swipeable types it still
     * lets edge-zone downs be intercepted.
     */
    protected boolean isLockedPage(Entity entity) {
        if (entity instanceof BinderPage) {
            int type = ((BinderPage) entity).getPageType();
            if (type == 90) {
                return true;
            }
        }

        return false;
    }

    /**
     * addItems skips its reload when this returns true.
     */
    protected boolean isReloadBlocked() {
        return false;
    }

    protected void loadPages(final boolean unloadCheck) {
        if (presenter != null) {
            PageAdapter adapter = (PageAdapter) getAdapter();
            // The current entity is captured before the request because the callback replaces the
            // adapter's list; it is null when the list is empty or the index is out of range.
            final Entity current = adapter.getPage(getCurrentItem());
            presenter.loadPages(new AsyncCallbacks.Callback<List<Entity>>() {

                @Override
                public void onCompleted(List<Entity> result) {
                    onLoaded(result);
                }

                public void onLoaded(List<Entity> pages) {
                    // When the current page belongs to a document, that document's entry in the
                    // new list is replaced in place by its pages: [A, D, B] with D's pages p1, p2
                    // becomes [A, D, p1, p2, B] and then [A, p1, p2, B]. Only the first matching
                    // document is expanded, and the loop breaks right after the list changes,
                    // since the iterator cannot go on over a modified list.
                    if (current != null && current instanceof BinderPage) {
                        BinderFile currentDoc = ((BinderPage) current).getFile();
                        if (currentDoc != null) {
                            List<BinderPage> docPages = currentDoc.fetchPages();
                            if (docPages != null && !docPages.isEmpty()) {
                                int i = 0;
                                for (Entity e : pages) {
                                    if (e instanceof BinderFile) {
                                        if (TextUtils.equals(currentDoc.getId(), e.getId())) {
                                            pages.addAll(i + 1, docPages);
                                            pages.remove(i);
                                            break;
                                        }
                                    }
                                    i++;
                                }
                            }
                        }
                    } else if (current != null && current instanceof BinderFile) {
                        // Same expansion when the current entry is itself a document, so its pages
                        // are shown in place of the single file entry.
                        List<BinderPage> docPages = ((BinderFile) current).fetchPages();
                        if (docPages != null && !docPages.isEmpty()) {
                            int i = 0;
                            for (Entity e : pages) {
                                if (e instanceof BinderFile) {
                                    if (TextUtils.equals(((BinderFile) current).getId(), e.getId())) {
                                        pages.addAll(i + 1, docPages);
                                        pages.remove(i);
                                        break;
                                    }
                                }
                                i++;
                            }
                        }
                    }

                    setListItems(pages);

                    // Starts true, so with unloadCheck set and no current entry or no list, the
                    // position is left alone and onReset is not called.
                    boolean skipUpdate = true;
                    if (unloadCheck) {
                        // look for the current page, or its document, in the reloaded list;
                        // stop here if it is gone and the listener has more to load
                        if (current != null && pages != null) {
                            boolean found = false;
                            if (current instanceof BinderPage) {
                                for (int i = 0; i < pages.size(); i++) {
                                    Entity e = pages.get(i);
                                    if (e instanceof BinderPage) {
                                        // Pages match by reference or by equal ids, and the
                                        // current page also counts as found when its document is
                                        // still listed unexpanded.
                                        if (e == current || e.getId().equals(current.getId())) {
                                            found = true;
                                            break;
                                        }
                                    } else if (e instanceof BinderFile) {
                                        BinderFile doc = ((BinderPage) current).getFile();
                                        if (doc != null && (e == doc || e.getId().equals(doc.getId()))) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            } else if (current instanceof BinderFile) {
                                for (int i = 0; i < pages.size(); i++) {
                                    Entity e = pages.get(i);
                                    if (e instanceof BinderFile) {
                                        if (e == current || e.getId().equals(current.getId())) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (!found && coreListener != null && coreListener.hasMore()) {
                                return;
                            }
                            skipUpdate = false;
                        }
                    } else {
                        skipUpdate = false;
                    }

                    // Restores the entry that was current before the reload, without animation and
                    // through the superclass so changedByCode stays as it was. A document that is
                    // no longer listed, for example one just expanded, is located by its first
                    // page instead.
                    if (current != null && !skipUpdate) {
                        int pos = ((PageAdapter) getAdapter()).getPagePosition(current);
                        if (pos == -1) {
                            if (current instanceof BinderFile) {
                                BinderPage firstPage = ((BinderFile) current).getFirstPage();
                                if (firstPage != null) {
                                    pos = ((PageAdapter) getAdapter()).getPagePosition(firstPage);
                                }
                            }
                        }

                        if (pos != -1) {
                            BinderPager.super.setCurrentItem(pos, false);
                        }
                    }

                    // A non-empty list reports the current index; an empty list reports a reset
                    // only when the position step ran. An early return above reports nothing.
                    if (coreListener != null) {
                        if (pages != null && !pages.isEmpty()) {
                            coreListener.onPositionChanged(getCurrentItem());
                        } else if (!skipUpdate) {
                            coreListener.onReset();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // The error is logged with its code and message; for code 400 with that exact
                    // message, coreListener.hasMore is also called.
                    if (coreListener != null && errorCode == 400 && "item object not found".equals(errorMsg)) {
                        coreListener.hasMore();
                    }
                    Log.e(TAG, "reload(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    public void notifyFragmentVisibility(boolean isTab) {
        getPrimaryFragment().setFragmentVisible(isTab);
    }

    public void refreshPresenter() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * The pages are the screen's own from now on (a signature file's), not the binder's list.
     */
    public void stopReload() {
        if (presenter != null) {
            presenter.stopReload();
        }
    }

    private boolean isCurrentPageTransient() {
        // True only when the current page exists and has a non-swipeable type, which lets
        // edge-zone downs on such a page go to the page instead of the pager.
        PageAdapter adapter = (PageAdapter) getAdapter();
        int position = super.getCurrentItem();
        if (adapter != null) {
            Entity page = adapter.getPage(position);
            return page != null && isNonSwipeablePage(page);
        }

        return false;
    }

    /**
     * Receives the events that onSubscribeEvent takes from the bus; it is set through
     * setOnPageContainerListener.
     */
    public interface PageContainerListener {
        void onTouchStart(MotionEvent event);

        void onFileOpen(String url, String name);

        void onTouchEnd(MotionEvent event);

        void onPageMessage(String message);
    }
}
