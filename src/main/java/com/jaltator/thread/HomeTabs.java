package com.jaltator.thread;

import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.calendar.MeetListFragment;
import com.belrazo.binder.ui.call.uc.logs.CallLogTabFragment;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.contacts.ContactsTabFragment;
import com.belrazo.binder.ui.feed.HighlightsFragment;
import com.belrazo.binder.ui.home.TimelineFragment;
import com.belrazo.binder.ui.portal.PortalFragment;
import com.belrazo.binder.ui.settings.MoreFragment;
import com.belrazo.binder.ui.shelf.ShelfFragment;
import com.belrazo.binder.ui.util.AppUtils;

/**
 * Tab order depends on the device type and three flags read each time removeAll() runs.
 */
public class HomeTabs extends com.belrazo.binder.ui.home.HomeTabs {
    @Override
    public void removeAll() {
        fragmentClasses.clear();
        boolean isTablet = AppUtils.isTablet(SdkDelegate.getContext());
        boolean isArchived = MyProfileInteractorImpl.getInstance().isArchived();
        boolean ENABLE_CATEGORIES = FeatureFlags.getInstance().isEnabled(R.bool.enable_categories);
        boolean enablePortal = FeatureFlags.getInstance().isEnabled(R.bool.enable_portal);
        // index grows only when a tab is added, so keys run from 0 with no gaps. For example, a
        // phone that is archived with the portal off gets timeline 0, call log 1, highlights 2, contacts 3, more 4.
        int index = 0;
        if (isTablet) {
            fragmentClasses.put(index++, TimelineFragment.class);
            fragmentClasses.put(index++, HighlightsFragment.class);
            if (enablePortal) {
                fragmentClasses.put(index++, PortalFragment.class);
            }
            if (ENABLE_CATEGORIES) {
                fragmentClasses.put(index++, ShelfFragment.class);
            }
            fragmentClasses.put(index++, ContactsTabFragment.class);
            fragmentClasses.put(index++, MeetListFragment.class);
            // On tablets the calendar is always present and the call log is appended last.
            if (isArchived) {
                fragmentClasses.put(index++, CallLogTabFragment.class);
            }
        } else {
            fragmentClasses.put(index++, TimelineFragment.class);
            if (isArchived) {
                fragmentClasses.put(index++, CallLogTabFragment.class);
            }
            fragmentClasses.put(index++, HighlightsFragment.class);
            if (enablePortal) {
                fragmentClasses.put(index++, PortalFragment.class);
            }
            fragmentClasses.put(index++, ContactsTabFragment.class);
            // On phones the call log and the calendar are mutually exclusive, and More always closes the list.
            if (!isArchived) {
                fragmentClasses.put(index++, MeetListFragment.class);
            }
            fragmentClasses.put(index++, MoreFragment.class);
        }
    }
}
