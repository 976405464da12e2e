package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBarViewTest {

    @Test
    public void configurationSetsUpTheBarFromAClean() {
        ActionBarView bar = new ActionBarView(RuntimeEnvironment.getApplication());
        final Object uploadTag = "upload";
        bar.setActionBarConfiguration(new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle("Files");
                actionBar.showLeftBackButton(0);
                actionBar.showRightTextButton(R.string.app_name, uploadTag);
                actionBar.setRightButtonEnabled(false);
            }
        });
        assertEquals("Files", bar.getTitle().toString());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_left_text).getVisibility());
        View right = bar.findViewById(R.id.btn_right_text);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertSame(uploadTag, right.getTag());

        final View[] clicked = new View[1];
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        right.setEnabled(true);
        right.performClick();
        assertSame(right, clicked[0]);

        // The next screen's configuration starts from a reset bar.
        bar.setActionBarConfiguration(new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showRightImageButton(R.drawable.mx_action_bar_back);
            }
        });
        assertEquals("", bar.getTitle().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.btn_left_text).getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_right_image).getVisibility());
        assertEquals(null, right.getTag());
    }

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
