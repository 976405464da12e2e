/*
 * Holds the pager's entity list and builds a PageFragment for each position on demand, with
 * FragmentStatePagerAdapter creating and dropping fragments as the user moves. setPages replaces
 * the list and triggers a refresh, during which getItemPosition keeps a fragment only while its
 * entity is still at the index it was built for. setPrimaryItem tracks the visible fragment,
 * switches the visibility hints, hands that fragment the comment listener and tells
 * PrimaryItemListener; BinderPager reads this fragment to decide how touches are handled.
 */
package com.belrazo.binder.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends FragmentStatePagerAdapter {

    private static final String LOG_TAG = "a";

    /**
     * The last distinct fragment passed to setPrimaryItem; null until the first call.
     */
    private Fragment primaryFragment;
    /**
     * Only changed in place and never reassigned, so a list returned by getPages reflects later
     * updates.
     */
    protected final List<Entity> pages = new ArrayList<>();
    protected CommentSelectListener pageViewListener;
    private PrimaryItemListener primaryItemListener;

    //==============================================================================================
    // Public methods
    //==============================================================================================

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPrimaryItemListener(PrimaryItemListener listener) {
        primaryItemListener = listener;
    }

    public void setPages(List<Entity> allPages) {
        Log.d(LOG_TAG, "reload allPages=" + allPages);
        // A null list is ignored and the current pages stay; any other list is copied, so later
        // changes to the caller's list do not reach the adapter.
        if (allPages == null) {
            Log.e(LOG_TAG, "reload(), no pages");
            return;
        }
        pages.clear();
        pages.addAll(allPages);
        super.notifyDataSetChanged();
    }

    public List<Entity> getPages() {
        return pages;
    }

    public Entity getPage(int position) {
        // Out-of-range positions, including negative ones, give null instead of throwing.
        if (pages.size() <= position || position < 0) {
            return null;
        }
        return pages.get(position);
    }

    public int getPagePosition(Entity page) {
        Log.d(LOG_TAG, "getPagePosition page=" + page);
        if (page == null) {
            return -1;
        }
        synchronized (pages) {
            // Linear search with equals that returns the first match.
            for (int i = 0; i < pages.size(); i++) {
                Entity p = pages.get(i);
                if (p != null && p.equals(page)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Gives the 1-based index of a page counted from its document's first page. For example, in
     * [A, p1, p2, p3] with p1 first, p3 gives 3. The result is 1 when the page is not a BinderPage, has
     * no document, or its first page is not listed.
     */
    public int getPageIndexInGroup(Entity page) {
        if (page == null) {
            return -1;
        }
        synchronized (pages) {
            // find page's document, then find first page of this document in these pages
            // then loop to find the index of this page in these document pages
            int index = 0;
            if (page instanceof BinderPage) {
                BinderFile pageDocument = ((BinderPage) page).getFile();
                if (pageDocument != null) {
                    BinderPage firstPage = pageDocument.getFirstPage();
                    int start = getPagePosition(firstPage);
                    if (start != -1) {
                        // index counts entries from the first page up to and including the match;
                        // when the page is never found, it ends as the number of entries from that
                        // first page to the end of the list.
                        for (int i = start; i < pages.size(); i++) {
                            index++;
                            Entity p = pages.get(i);
                            if (p != null && p.equals(page)) {
                                break;
                            }
                        }
                    }
                }
            }
            return Math.max(index, 1);
        }
    }

    @Override
    public Fragment getItem(int i) {
        // A position with no entity gets an empty Fragment, so the pager still has an item; each
        // PageFragment is given its position, which getItemPosition compares later.
        Entity page = getPage(i);
        if (page == null) {
            Log.e(LOG_TAG, "getItem(), no page at {}", i);
            return new Fragment();
        }

        PageFragment pageFragment = PageFragment.newInstance(page, i);
        pageFragment.setPageViewListener(pageViewListener);
        return pageFragment;
    }

    //==============================================================================================
    // Override methods
    //==============================================================================================
    @Override
    public int getItemPosition(Object object) {
        // A fragment is kept only when its entity is still listed at the index it was created
        // with. For example, after one entity is inserted before it, the fragment built at index 3
        // whose entity is now at 4 returns POSITION_NONE and is rebuilt; objects that are not a
        // PageFragment are always rebuilt.
        if (!(object instanceof PageFragment)) {
            return POSITION_NONE;
        }
        PageFragment cf = (PageFragment) object;
        Entity page = cf.getEntity();
        if (page == null) {
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        int currentPosition = pages.indexOf(page);
        int fragmentPosition = cf.getPosition();
        if (currentPosition != -1 && fragmentPosition == currentPosition) {
            return POSITION_UNCHANGED;
        }

        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object == null) {
            return;
        }
        Fragment fragment = (Fragment) object;
        // The hand-over below runs only when the primary fragment changes, not on every call for
        // the same object.
        if (!fragment.equals(primaryFragment)) {
            if (primaryFragment != null) {
                primaryFragment.setUserVisibleHint(false);
            }
            fragment.setUserVisibleHint(true);
            primaryFragment = fragment;

            if (primaryFragment instanceof PageFragment) {
                PageFragment pageFragment = (PageFragment) primaryFragment;
                pageFragment.setPageViewListener(pageViewListener);
                // The page listener is told the page became active only when the fragment has
                // signed elements or needs a refresh.
                if (pageFragment.hasSignedElements() || pageFragment.isRefreshNeeded()) {
                    pageViewListener.onPageActivated();
                }
                ((PageFragment) primaryFragment).setActive(true);
            }

            if (primaryItemListener != null) {
                primaryItemListener.onPrimaryItemChanged();
            }
        }
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    //==============================================================================================
    // Other methods
    //==============================================================================================
    public void setPageViewListener(CommentSelectListener listener) {
        this.pageViewListener = listener;
    }

    //==============================================================================================
    // Interface
    //==============================================================================================
    public interface PrimaryItemListener {
        void onPrimaryItemChanged();
    }
}
