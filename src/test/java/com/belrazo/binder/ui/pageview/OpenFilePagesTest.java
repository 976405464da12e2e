package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opening a file's pages: a binder file opens in the page screen (PagerActivity with
 * SignDocumentFragment), which holds the file and its pager and subscribes to the binder whose
 * pages it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenFilePagesTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        SdkDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        server = new ScriptedSdk().install();
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void aBinderFileOpensOnItsPages() {
        Binder binder = new Binder();
        binder.setObjectId("b1");
        BinderFile file = new BinderFile();
        file.setObjectId("b1");
        file.setId("d1");
        SignatureVo vo = new SignatureVo();
        vo.loadFrom(file);
        Bundle extras = new Bundle();
        extras.putParcelable("entity", Parcels.wrap(vo));
        Intent intent = PagerActivity.createIntent(RuntimeEnvironment.getApplication(), binder, null,
                PagerActivity.ViewMode.VIEW, false, false, extras);
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        SignDocumentFragment pages = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignDocumentFragment) {
                pages = (SignDocumentFragment) fragment;
            }
        }
        assertNotNull(pages);
        assertTrue(pages.getEntity() instanceof BinderFile);
        assertEquals("d1", pages.getEntity().getId());
        assertEquals("b1", pages.getEntity().getObjectId());
        assertNotNull(pages.getView().findViewById(R.id.pager));
        // the pages come from the binder, which the screen subscribes to
        assertTrue(server.types().contains("SUBSCRIBE_BOARD"));
    }
}
