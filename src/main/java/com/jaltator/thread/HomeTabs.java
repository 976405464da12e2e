package com.jaltator.thread;

import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.call.uc.logs.e;
import com.belrazo.binder.ui.contacts.z;
import com.belrazo.binder.ui.home.c_2;
import com.belrazo.binder.ui.settings.ah;
import com.belrazo.binder.ui.shelf.l;

/**
 * Tab order depends on the device type and three flags read each time a() runs.
 */
public class HomeTabs extends c_2 {
    @Override
    public void a() {
        boolean isTablet = com.belrazo.binder.ui.util.a_2.b(com.belrazo.binder.ui.app.b_2.C());
        boolean isArchived = MyProfileInteractorImpl.getInstance().isArchived();
        boolean ENABLE_CATEGORIES = com.belrazo.binder.ui.m.a_2.a().a(R.bool.enable_categories);
        boolean enablePortal = com.belrazo.binder.ui.m.a_2.a().a(R.bool.enable_portal);
        // index grows only when a tab is added, so keys run from 0 with no gaps. For example, a
        // phone that is archived with the portal off gets home 0, e 1, n.b_2 2, z 3, ah 4.
        int index = 0;
        if (isTablet) {
            a.put(index++, com.belrazo.binder.ui.home.a_2.class);
            a.put(index++, com.belrazo.binder.ui.n.b_2.class);
            if (enablePortal) {
                a.put(index++, com.belrazo.binder.ui.q.a_2.class);
            }
            if (ENABLE_CATEGORIES) {
                a.put(index++, l.class);
            }
            a.put(index++, z.class);
            a.put(index++, com.belrazo.binder.ui.calendar.c_2.class);
            // On tablets the calendar is always present and e is appended last.
            if (isArchived) {
                a.put(index++, e.class);
            }
        } else {
            a.put(index++, com.belrazo.binder.ui.home.a_2.class);
            if (isArchived) {
                a.put(index++, e.class);
            }
            a.put(index++, com.belrazo.binder.ui.n.b_2.class);
            if (enablePortal) {
                a.put(index++, com.belrazo.binder.ui.q.a_2.class);
            }
            a.put(index++, z.class);
            // On phones e and the calendar are mutually exclusive, and ah always closes the list.
            if (!isArchived) {
                a.put(index++, com.belrazo.binder.ui.calendar.c_2.class);
            }
            a.put(index++, ah.class);
        }
    }
}
