package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBarViewTest {

    @Test
    public void showRightButtonBringsBackTheLastRightView() {
        ActionBarView bar = new ActionBarView(RuntimeEnvironment.getApplication());
        View custom = new View(RuntimeEnvironment.getApplication());
        bar.setRightCustomizeLayout(custom);
        bar.hideRightButton();
        bar.showRightButton();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.right_customize_layout).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.btn_right_text).getVisibility());

        bar.clearRightCustomize();
        bar.showRightButton();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_right_text).getVisibility());
    }

    @Test
    public void aStackedScreenKeepsItsContentBelowTheBar() {
        View screen = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_stack, null);
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        int barHeight = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.mx_action_bar_height);
        assertEquals(barHeight, screen.findViewById(R.id.action_bar).getMeasuredHeight());
        assertEquals(800 - barHeight, screen.findViewById(R.id.layout_stack).getMeasuredHeight());
    }
}
