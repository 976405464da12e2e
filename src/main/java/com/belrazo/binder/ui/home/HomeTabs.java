/*
 * Keeps the ordered list of home tab fragment classes, keyed by position, and answers the pager's
 * position-based queries for count, class, title, icon and new instances. removeAll must run
 * first, because it computes the layout. On tablets it fixes the order itself from profile, flag
 * and subscription checks; on phones it copies TabRegistry's primary tabs, which number at most
 * five. setFragment stores each instantiated fragment's tag by position, and getTagName maps a
 * class back to that tag. Classes with no matching branch get icon 0 and an empty title.
 */
package com.belrazo.binder.ui.home;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.calendar.MeetListFragment;
import com.belrazo.binder.ui.call.uc.logs.CallLogTabFragment;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.contacts.ContactsTabFragment;
import com.belrazo.binder.ui.contract.FragmentPageSource;
import com.belrazo.binder.ui.feed.HighlightsFragment;
import com.belrazo.binder.ui.portal.PortalFragment;
import com.belrazo.binder.ui.settings.MoreFragment;
import com.belrazo.binder.ui.shelf.ShelfFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.webapp.WebAppFragment;
import com.belrazo.core.subscription.SubscriptionRepository;

public class HomeTabs implements FragmentPageSource {

    /**
     * Keys run from 0 to count minus 1 with no gaps, because removeAll assigns them with a running
     * index.
     */
    protected SparseArray<Class<? extends Fragment>> fragmentClasses = new SparseArray<>(
            5 /* initial capacity */);
    /**
     * Only setFragment fills this, and removeAll does not clear it, so a tag from an earlier
     * layout stays until a fragment is recorded again at that position.
     */
    protected SparseArray<String> tagNames = new SparseArray<>(5 /* initial capacity */);

    @Override
    public void removeAll() {
        fragmentClasses.clear();
        boolean isTablet = AppUtils.isTablet(SdkDelegate.getContext());
        // The calls tab is gated on the profile's isArchived result.
        boolean isCallsEnabled = MyProfileInteractorImpl.getInstance().isArchived();
        boolean isCategoriesEnabled = FeatureFlags.getInstance()
                .isEnabled(R.bool.enable_categories);
        boolean isPortalEnabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_portal);
        boolean isWebAppEnabled = SubscriptionRepository.getInstance().getFeatureCheck()
                .isEnabled();

        // Example: with portal and categories enabled but calls and web app off, the order is
        // Timeline 0, Highlights 1, Portal 2, Meet 3, Shelf 4, Contacts 5. Tablets get no More
        // tab.
        if (isTablet) {
            // Tabs on tablet
            int index = 0;
            fragmentClasses.put(index++, TimelineFragment.class);
            fragmentClasses.put(index++, HighlightsFragment.class);
            if (isPortalEnabled) {
                fragmentClasses.put(index++, PortalFragment.class);
            }
            if (isCallsEnabled) {
                fragmentClasses.put(index++, CallLogTabFragment.class);
            }
            if (isWebAppEnabled) {
                fragmentClasses.put(index++, WebAppFragment.class);
            }
            fragmentClasses.put(index++, MeetListFragment.class);
            if (isCategoriesEnabled) {
                fragmentClasses.put(index++, ShelfFragment.class);
            }
            fragmentClasses.put(index++, ContactsTabFragment.class);
        } else {
            // Tabs on phone
            int index = 0;
            // buildTabs must come before getPrimaryTabs because it clears and refills the registry
            // list; tabs past the fifth are not added as pages here.
            TabRegistry.getInstance().buildTabs();
            for (TabRegistry.TabInfo tabInfo : TabRegistry.getInstance().getPrimaryTabs()) {
                fragmentClasses.put(index++, tabInfo.getFragmentClass());
            }
        }
    }

    @Override
    public Fragment getFragment(int position) {
        Class<? extends Fragment> clazz = fragmentClasses.get(position);
        // The shelf page is built through its own factory with false. Other classes are created
        // reflectively with no arguments. A position with no class gives null.
        if (ShelfFragment.class == clazz) {
            return ShelfFragment.newInstance(false);
        }
        return clazz != null ? Fragment.instantiate(SdkDelegate.getContext(), clazz.getName())
                : null;
    }

    @Override
    public String getTagName(Class<? extends Fragment> clazz) {
        // The scan runs in position order, and the first position holding the class supplies the
        // tag. The result is null when the class is absent or no tag was recorded for its
        // position.
        for (int i = 0, count = fragmentClasses.size(); i < count; i++) {
            int key = fragmentClasses.keyAt(i);
            if (fragmentClasses.get(key) == clazz) {
                return tagNames.get(key);
            }
        }
        return null;
    }

    @Override
    public int getIconRes(int position) {
        // Stays 0 for an unmatched class or for a position with no class.
        int res = 0;
        Class<? extends Fragment> clazz = fragmentClasses.get(position);
        if (clazz == TimelineFragment.class) {
            res = R.drawable.tab_timeline;
        } else if (clazz == HighlightsFragment.class) {
            res = R.drawable.tab_flow;
        } else if (clazz == CallLogTabFragment.class) {
            res = R.drawable.tab_call;
        } else if (clazz == WebAppFragment.class) {
            // The web app and portal tabs share one icon.
            res = R.drawable.tab_portal;
        } else if (clazz == ContactsTabFragment.class) {
            res = R.drawable.tab_contacts;
        } else if (clazz == ShelfFragment.class) {
            res = R.drawable.tab_categories;
        } else if (clazz == PortalFragment.class) {
            res = R.drawable.tab_portal;
        } else if (clazz == MeetListFragment.class) {
            res = R.drawable.tab_calendar;
        } else if (clazz == MoreFragment.class) {
            res = R.drawable.tab_more;
        }
        return res;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass(int position) {
        return fragmentClasses.get(position);
    }

    @Override
    public CharSequence getTitle(int position) {
        CharSequence title = "";
        Class<? extends Fragment> clazz = fragmentClasses.get(position);
        if (clazz == TimelineFragment.class) {
            title = SdkDelegate.getString(R.string.Timeline);
        } else if (clazz == HighlightsFragment.class) {
            title = SdkDelegate.getString(R.string.HighLights);
        } else if (clazz == CallLogTabFragment.class) {
            title = SdkDelegate.getString(R.string.Call);
        } else if (clazz == WebAppFragment.class) {
            title = SdkDelegate.getString(R.string.Embedded_App);
        } else if (clazz == ContactsTabFragment.class) {
            title = SdkDelegate.getString(R.string.Contacts);
        } else if (clazz == ShelfFragment.class) {
            title = SdkDelegate.getString(R.string.Categories);
        } else if (clazz == PortalFragment.class) {
            title = SdkDelegate.getString(R.string.Portal);
        } else if (clazz == MeetListFragment.class) {
            title = SdkDelegate.getString(R.string.Meet);
        } else if (clazz == MoreFragment.class) {
            title = SdkDelegate.getString(R.string._More);
        }
        return title;
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    @Override
    public void setFragment(int position, Fragment fragment) {
        // A null fragment leaves any earlier tag at this position in place.
        if (fragment != null) {
            tagNames.put(position, fragment.getTag());
        }
    }

    @Override
    public int getWeight(int position) {
        // Every position gets the same custom tab layout resource, whatever the position.
        return R.layout.tab_custom;
    }

}
