package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.isdk.ProxyConfig;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.impl.SdkApiImpl;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A change of the system's proxy, as the application follows it: the SDK core reconnects through
 * the new proxy, and the screens hear once that it is connected again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyChangeTest {
    private final List<Integer> events = new ArrayList<>();
    private final Object busListener = new Object() {
        @Subscribe
        public void onEvent(BusEvent event) {
            events.add(event.getType());
        }
    };

    @After
    public void clearTheProxy() {
        BusProvider.getBus().unregister(busListener);
        setSystemProxy(null, null);
    }

    /** The proxy properties as the system sets them for every scheme. */
    private static void setSystemProxy(String host, String port) {
        for (String scheme : new String[]{"http", "https"}) {
            if (host == null) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            } else {
                System.setProperty(scheme + ".proxyHost", host);
                System.setProperty(scheme + ".proxyPort", port);
            }
        }
    }

    private static Object sdkField(String name) throws Exception {
        Field field = SdkApiImpl.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(BinderSdk.getSdk());
    }

    private static void systemProxyChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PROXY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void coreConnects() throws Exception {
        ((MxBinderSdkCoreWrapper) sdkField("core")).onResponse(
                "{\"code\":\"RESPONSE_SUCCESS\",\"state\":\"CONNECTED\"}", "connection");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCoreReconnectsThroughANewProxyAndTheScreensHearOnceItIsBack() throws Exception {
        BusProvider.getBus().register(busListener);
        BinderSdk.getSdk().start();
        setSystemProxy("proxy.example", "3128");
        systemProxyChanged();

        ProxyConfig proxy = (ProxyConfig) sdkField("proxyConfig");
        assertEquals("host=[proxy.example], port=[3128], userName=[null], http=[true], https=[false], "
                + "socket5=[false], authorization=[false]", proxy.toString());
        coreConnects();
        coreConnects();
        assertEquals(1, Collections.frequency(events, 167));

        // the same proxy again changes nothing; none at all takes the core off the proxy
        systemProxyChanged();
        assertSame(proxy, sdkField("proxyConfig"));
        setSystemProxy(null, null);
        systemProxyChanged();
        assertNull(sdkField("proxyConfig"));
    }
}
