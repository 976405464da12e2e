package com.belrazo.meetsdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyManagerTest {

    @Before
    public void setUp() {
        System.setProperty("http.proxyHost", "proxy.example");
        System.setProperty("http.proxyPort", "3128");
        ProxyPreferences.getInstance().setContext(RuntimeEnvironment.getApplication());
        ProxyManager.getInstance().configure("http://board.example/", "salt1");
    }

    @After
    public void tearDown() {
        ProxyManager.getInstance().clearCredentials();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void storesTheProxyCredentialsEncryptedAndReadsThemBack() {
        ProxyManager.getInstance().reset();
        assertNotNull(ProxyManager.getInstance().getProxy());
        assertEquals("proxy.example", ProxyManager.getInstance().getProxy().proxy);
        assertEquals(3128, ProxyManager.getInstance().getProxy().port);
        assertFalse(ProxyManager.getInstance().getProxy().authorization);

        ProxyManager.getInstance().setCredentials("alice", "s3cret");
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE)
                .getString("proxy.example:3128_pass:", null);
        assertNotNull(stored);
        assertFalse(stored.contains("s3cret"));

        ProxyManager.getInstance().reset();
        assertTrue(ProxyManager.getInstance().getProxy().authorization);
        assertEquals("alice", ProxyManager.getInstance().getProxy().name);
        assertEquals("s3cret", ProxyManager.getInstance().getProxy().pass);
    }

    @Test
    public void credentialsStoredUnderAnotherSaltAreDropped() {
        ProxyManager.getInstance().reset();
        ProxyManager.getInstance().setCredentials("alice", "s3cret");

        ProxyManager.getInstance().configure("http://board.example/", "salt2");
        ProxyManager.getInstance().reset();
        assertFalse(ProxyManager.getInstance().getProxy().authorization);
        assertNull(ProxyManager.getInstance().getProxy().pass);
    }
}
