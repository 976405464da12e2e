package com.belrazo.binder;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.LoggerFactory;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogbackConfiguratorTest {

    @Test
    public void slf4jLinesReachLogcatFromDebugUp() {
        LogbackConfigurator.getInstance().configure();
        LoggerFactory.getLogger("Tagged").trace("hidden");
        LoggerFactory.getLogger("Tagged").debug("shown");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Tagged");
        assertEquals(1, items.size());
        assertEquals("shown", items.get(0).msg.trim());
    }
}
