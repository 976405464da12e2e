package com.belrazo.binder.lifecycle;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tracker that the application registers at its start knows the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
public class AppForegroundTrackerTest {

    @Test
    public void resumedActivityIsTheCurrentOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, AppForegroundTracker.getInstance().getCurrentActivity());
    }
}
