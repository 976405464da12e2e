/*
 * Adapts the home screen's page source to a ViewPager. The source comes from AppManager's home
 * screen provider, and every count, title, class and new fragment is read from it rather than
 * stored here. The constructor rebuilds the source with removeAll before any page exists.
 * instantiateItem records each fragment's tag by position, so getFragmentForClass can later find
 * an existing fragment through the fragment manager.
 */
package com.belrazo.binder.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.ui.app.AppManager;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        // This runs before the pager asks for a count, so getCount and getItem see the freshly
        // built tab layout (HomeTabs clears and refills its class list here).
        AppManager.getInstance().getHomeScreenProvider().getHomeScreen().removeAll();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses a fragment the manager already holds for this position, or else
        // calls getItem. Either way, the resulting fragment's tag is then stored at that position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        AppManager.getInstance()
                .getHomeScreenProvider()
                .getHomeScreen()
                .setFragment(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return AppManager.getInstance()
                .getHomeScreenProvider()
                .getHomeScreen()
                .getFragment(position);
    }

    @Override
    public int getCount() {
        return AppManager.getInstance().getHomeScreenProvider().getHomeScreen().getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppManager.getInstance().getHomeScreenProvider().getHomeScreen().getTitle(position);
    }

    public Class<? extends Fragment> getFragmentClassAt(int position) {
        return AppManager.getInstance()
                .getHomeScreenProvider()
                .getHomeScreen()
                .getFragmentClass(position);
    }

    /**
     * Finds a page only after instantiateItem has recorded a tag for its position; a page that was
     * never instantiated is not found through this lookup.
     */
    public Fragment getFragmentForClass(Class<? extends Fragment> clazz) {
        String tag = AppManager.getInstance()
                .getHomeScreenProvider()
                .getHomeScreen()
                .getTagName(clazz);
        return fragmentManager.findFragmentByTag(tag);
    }
}
