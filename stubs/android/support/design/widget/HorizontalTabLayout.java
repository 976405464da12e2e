package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the app maker's own tab layout for the bottom tab bar of phones, which no
 * registry serves: a TabLayout whose every tab shows its icon and title above a badge
 * ({@code tv_badge}).
 */
public class HorizontalTabLayout extends TabLayout {

    public HorizontalTabLayout(Context context) {
        super(context);
    }

    public HorizontalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Tab newTab() {
        return super.newTab().setCustomView(com.belrazo.binder.R.layout.tab_badge_item_libs);
    }
}
