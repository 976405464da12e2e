/*
 * Holds the single shared list of phone home tabs. It is built from the same profile, flag and
 * subscription checks HomeTabs uses for tablets, and it is split into up to five primary tabs plus
 * an overflow remainder. buildTabs must be called before the getters, since it clears and refills
 * the list. The getters return new lists, so callers never hold the registry's own list. Each
 * TabInfo bundles an icon, an optional settings icon, a title, a fragment class, an optional
 * navigation action and a priority used for comparison.
 */
package com.belrazo.binder.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.calendar.MeetListFragment;
import com.belrazo.binder.ui.call.uc.logs.CallLogTabFragment;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.contacts.ContactsTabFragment;
import com.belrazo.binder.ui.feed.HighlightsFragment;
import com.belrazo.binder.ui.portal.PortalFragment;
import com.belrazo.binder.ui.settings.MoreFragment;
import com.belrazo.binder.ui.shelf.ShelfFragment;
import com.belrazo.binder.ui.webapp.WebAppFragment;
import com.belrazo.core.subscription.SubscriptionRepository;

import java.util.ArrayList;
import java.util.List;

public class TabRegistry {

    private static final TabRegistry INSTANCE = new TabRegistry();

    private final List<TabInfo> tabs = new ArrayList<>();

    /**
     * The contacts action forwards its arguments, while the meet and categories actions ignore
     * them and pass fixed flags.
     */
    private static final TabAction contactsAction = new TabAction() {
        @Override
        public void execute(Context context, Bundle args) {
            Navigator.navigateToContacts(context, args);
        }
    };
    private static final TabAction meetAction = new TabAction() {
        @Override
        public void execute(Context context, Bundle args) {
            Navigator.navigateToCalendar(context, false);
        }
    };
    private static final TabAction categoriesAction = new TabAction() {
        @Override
        public void execute(Context context, Bundle args) {
            Navigator.navigateToCategories(context, true);
        }
    };

    private TabRegistry() {
    }

    public static TabRegistry getInstance() {
        return INSTANCE;
    }

    void buildTabs() {

        // These are the same checks HomeTabs.removeAll uses on tablets, so both layouts gate the
        // same tabs.
        boolean isCallsEnabled = MyProfileInteractorImpl.getInstance().isArchived();
        boolean isCategoriesEnabled =
                FeatureFlags.getInstance().isEnabled(R.bool.enable_categories);
        boolean isPortalEnabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_portal);
        boolean isWebAppEnabled = SubscriptionRepository.getInstance().getFeatureCheck().isEnabled();

        // Clearing first keeps repeated calls from adding the tabs twice.
        tabs.clear();

        tabs.add(new TabInfo(R.drawable.tab_timeline, SdkDelegate.getString(R.string.Timeline),
                TimelineFragment.class, null));

        tabs.add(new TabInfo(R.drawable.tab_flow, SdkDelegate.getString(R.string.HighLights),
                HighlightsFragment.class, null));

        if (isCallsEnabled) {
            tabs.add(new TabInfo(R.drawable.tab_call, SdkDelegate.getString(R.string.Call),
                    CallLogTabFragment.class, null));
        }

        if (isPortalEnabled) {
            tabs.add(new TabInfo(R.drawable.tab_portal, SdkDelegate.getString(R.string.Portal),
                    PortalFragment.class, null));
        }

        if (isWebAppEnabled) {
            // The web app tab reuses the portal icon and title string.
            tabs.add(
                    new TabInfo(R.drawable.tab_portal, SdkDelegate.getString(R.string.Portal),
                            WebAppFragment.class, null));
        }

        tabs.add(new TabInfo(R.drawable.tab_contacts, SdkDelegate.getString(R.string.Contacts),
                ContactsTabFragment.class, contactsAction));

        // Only Meet and Categories carry a settings icon and a nonzero priority, 100 and 200;
        // every other tab has 0 for both.
        tabs.add(new TabInfo(R.drawable.tab_calendar, R.drawable.setting_meet, SdkDelegate.getString(R.string.Meet),
                MeetListFragment.class, meetAction, 100));

        if (isCategoriesEnabled) {
            tabs.add(new TabInfo(R.drawable.tab_categories, R.drawable.setting_categories, SdkDelegate.getString(R.string.Categories),
                    ShelfFragment.class, categoriesAction, 200));
        }

        // The More tab takes the fifth slot when there are at least five tabs, else goes last
        if (tabs.size() >= 5) {
            // Example: with calls, portal and web app off and categories on, the list is Timeline,
            // Highlights, Contacts, Meet, Categories, which is 5 tabs. More goes to index 4,
            // before Categories, so Categories falls into overflow. With categories also off,
            // there are 4 tabs and More is appended as the fifth.
            tabs.add(4, new TabInfo(R.drawable.tab_more, SdkDelegate.getString(R.string._More),
                    MoreFragment.class, null));
        } else {
            tabs.add(new TabInfo(R.drawable.tab_more, SdkDelegate.getString(R.string._More),
                    MoreFragment.class, null));
        }
    }

    /**
     * Get the first 5 tabs.
     */
    List<TabInfo> getPrimaryTabs() {
        if (tabs.size() > 5) {
            // With 7 tabs this copies indices 0 to 4; with 5 or fewer, it copies the whole list.
            return new ArrayList<>(tabs.subList(0, 5));
        }
        return new ArrayList<>(tabs);
    }

    /**
     * Get the remaining tabs after the first 5.
     */
    public List<TabInfo> getOverflowTabs() {
        int size = tabs.size();
        if (size > 5) {
            // With 7 tabs this copies indices 5 and 6; with 5 or fewer, an empty list comes back.
            return new ArrayList<>(tabs.subList(5, size));
        }
        return new ArrayList<>(0);
    }

    public interface TabAction {
        void execute(Context context, Bundle args);
    }

    /**
     * As a non-static inner class, each instance keeps a reference to its registry. Because
     * Comparable is raw, compareTo casts its argument and throws ClassCastException for anything
     * that is not a TabInfo.
     */
    public class TabInfo implements Comparable {
        private Class<? extends Fragment> fragmentClass;
        private int iconRes;
        private int settingsIconRes;
        private CharSequence title;
        private TabAction action;
        private int priority;

        @Override
        public int compareTo(Object o) {
            return compareByPriority((TabInfo) o);
        }

        TabInfo(int iconRes, CharSequence title,
                Class<? extends Fragment> fragmentClass, TabAction action) {
            // A missing settings icon is stored as 0, and a missing priority is also 0.
            this(iconRes, 0, title, fragmentClass, action);
        }

        TabInfo(int iconRes, int settingsIconRes, CharSequence title,
                Class<? extends Fragment> fragmentClass, TabAction action) {
            this(iconRes, settingsIconRes, title, fragmentClass, action, 0);
        }

        TabInfo(int iconRes, int settingsIconRes, CharSequence title,
                Class<? extends Fragment> fragmentClass, TabAction action, int priority) {
            this.iconRes = iconRes;
            this.settingsIconRes = settingsIconRes;
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.action = action;
            this.priority = priority;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        /**
         * @return returns the 0 if no settings version of the tab icon is available.
         */
        public int getSettingsIconRes() {
            return settingsIconRes;
        }

        public CharSequence getTitle() {
            return title;
        }

        public TabAction getAction() {
            return action;
        }

        /**
         * Compare tabs by their priority.
         * Tabs with higher priority should be placed
         * above / before the tabs with lower priority.
         *
         * @param another an other tab
         * @return the comparison integer
         */
        public int compareByPriority(TabInfo another) {
            // Example: this tab at 200 against another at 100 gives 100 minus 200, which is -100,
            // so the priority 200 tab sorts first in ascending order.
            return another.priority - priority;
        }
    }
}
