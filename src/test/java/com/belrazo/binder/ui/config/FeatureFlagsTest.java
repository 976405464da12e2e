package com.belrazo.binder.ui.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {

    @Test
    public void switchesComeFromTheBuildsResources() {
        FeatureFlags.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(FeatureFlags.getInstance().isEnabled(R.bool.enable_todo));
        assertFalse(FeatureFlags.getInstance().getBoolean(R.bool.disable_telephony));
        assertFalse(FeatureFlags.getInstance().isEnabled(R.bool.is_tablet));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsGetTheTabletSwitches() {
        FeatureFlags.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(FeatureFlags.getInstance().isEnabled(R.bool.is_tablet));
    }
}
