package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.impl.SdkApiImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The key chain that the application hands to the SDK core, as the core asks it for the
 * passwords of its databases.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyChainStoreTest {

    private static MxBinderSdkCoreWrapper core() throws Exception {
        Field core = SdkApiImpl.class.getDeclaredField("core");
        core.setAccessible(true);
        return (MxBinderSdkCoreWrapper) core.get(BinderSdk.getSdk());
    }

    @Test
    public void theCoreKeepsADatabasePasswordEncryptedUntilItIsRemoved() throws Exception {
        MxBinderSdkCoreWrapper core = core();
        assertEquals("", core.GetDBPassFromKeyChain("db-1"));
        assertTrue(core.SetDBPassToKeyChain("db-1", "pass-1"));
        assertEquals("pass-1", core.GetDBPassFromKeyChain("db-1"));
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("isdk_lock", Context.MODE_PRIVATE)
                .getString("db-1", "");
        assertTrue(stored, stored.startsWith("a=") && !stored.contains("pass-1"));

        // the SDK removes a password from the key chain
        assertTrue(BinderSdk.getSdk().removeKeyChainPass("db-1"));
        assertEquals("", core.GetDBPassFromKeyChain("db-1"));
        assertFalse(core.RemoveDBPassFromKeyChain("db-1"));
        assertFalse(core.SetDBPassToKeyChain("db-2", ""));
    }
}
