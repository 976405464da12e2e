package com.belrazo.binder.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {

    @Test
    public void aLinkOpensInTheBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri link = Uri.parse("https://example.com/binder/1");

        assertTrue(FileOpener.openUrl(activity, link));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getData());
    }

    @Test
    public void aFileThatIsNotThereIsNotOpened() {
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.pdf");

        assertFalse(FileOpener.open(RuntimeEnvironment.getApplication(), missing.getPath()));
        assertFalse(FileOpener.open(RuntimeEnvironment.getApplication(), ""));
    }
}
