package com.belrazo.binder.lifecycle;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppForegroundTrackerTest {

    @Test
    public void resumedActivityIsTheCurrentOne() {
        AppForegroundTracker tracker = AppForegroundTracker.getInstance();
        tracker.setApplication(RuntimeEnvironment.getApplication());
        tracker.register();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, tracker.getCurrentActivity());
    }
}
