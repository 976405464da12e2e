/*
 * Supplies six ViewPager pages: empty spacer views at positions 0 and 5 around four story layouts
 * at positions 1 to 4. Each page is inflated when the pager asks for it and recycled when it is
 * destroyed.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.ViewBinder;

public class StoryPagerAdapter extends PagerAdapter {
    private Context context;

    /**
     * Indexed by position minus one, so positions 1 to 4 use entries 0 to 3.
     */
    private int[] layoutIds = new int[]{
            R.layout.layout_story_page0,
            R.layout.layout_story_page1,
            R.layout.layout_story_page2,
            R.layout.layout_story_page3};

    public StoryPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The first and last pages are empty spacer views
        View view;
        if (position == 0 || position == 5) {
            view = new View(context);
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            // -2 is WRAP_CONTENT, used for both dimensions.
            lp.width = -2;
            lp.height = -2;
            view.setLayoutParams(lp);
        } else {
            int layoutId = layoutIds[position - 1];
            view = LayoutInflater.from(context).inflate(layoutId, null);
            ViewBinder.bind(this, view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        AppUtils.recycleView(view);
        container.removeView(view);
    }

    @Override
    public int getCount() {
        // Four story pages plus two spacers; the count must match layoutIds and the spacer
        // positions in instantiateItem.
        return 6;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison matches
        // them.
        return view == object;
    }
}
