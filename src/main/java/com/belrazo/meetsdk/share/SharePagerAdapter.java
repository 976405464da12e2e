/*
 * Supplies the pager's page fragments. Each position's entity, looked up through the inherited
 * getPage, becomes a ScreenSharePageFragment, and the PageViewListener passed in is kept in the
 * inherited field.
 */
package com.belrazo.meetsdk.share;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.pageview.listener.PageViewListener;
import com.belrazo.binder.ui.pager.PageAdapter;
import com.belrazo.util.Log;

public class SharePagerAdapter extends PageAdapter {

    private static final String logTag = "b";

    public SharePagerAdapter(FragmentManager fm, PageViewListener pageViewListener) {
        super(fm);
        this.pageViewListener = pageViewListener;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(logTag, "getItem position=" + position);
        Fragment fragment;
        Entity entity = getPage(position);
        // A position without an entity still yields a fragment, an empty one, after an error is
        // logged.
        if (entity == null) {
            Log.e(logTag, "getItem fail to get Page!");
            fragment = new Fragment();
        } else {
            if (entity instanceof BinderPage) {
                BinderPage pageEntity = (BinderPage) entity;
                // Remembers the latest BinderPage whose isTypeEighty check passes, as fragments
                // are built.
                if (pageEntity.isTypeEighty()) {
                    lastDocPage = pageEntity;
                }
            }
            fragment = ScreenSharePageFragment.newInstance2(entity, position);
        }

        return fragment;
    }

    private BinderPage lastDocPage;
}
