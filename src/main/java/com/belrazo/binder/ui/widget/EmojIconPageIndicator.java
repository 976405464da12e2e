package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The dots under a pager of emoji: one dot per page of the current section, the current page's
 * dot selected. The pager's adapter tells the sections through IconProvider.
 */
public class EmojIconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = "EmojIconPageIndicator";

    private ViewPager viewPager;

    public EmojIconPageIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public EmojIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public EmojIconPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            update(pager.getCurrentItem());
        }
    }

    private void update(int page) {
        removeAllViews();
        if (viewPager == null || !(viewPager.getAdapter() instanceof IconProvider)) {
            return;
        }
        IconProvider provider = (IconProvider) viewPager.getAdapter();
        int count = provider.getSectionPageCount(page);
        int current = page - provider.getSectionStartPosition(page);
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(provider.getPageIconResId(page));
            dot.setSelected(i == current);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        update(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
