package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the app maker's own tab layout for the side tab bar of tablets, which no registry
 * serves: a TabLayout whose every tab shows its icon and title above a badge ({@code tv_badge});
 * its tabs stand in a row, as a TabLayout lays them out.
 */
public class VerticalTabLayout extends TabLayout {

    public VerticalTabLayout(Context context) {
        super(context);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Tab newTab() {
        return super.newTab().setCustomView(com.belrazo.binder.R.layout.tab_badge_item_libs);
    }
}
