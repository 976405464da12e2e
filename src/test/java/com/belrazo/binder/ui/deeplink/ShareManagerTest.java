package com.belrazo.binder.ui.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.model.entity.BinderFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * A file screen shares the public link of what the user picked with the apps that send texts; a
 * link that is not there yet is told instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    @Test
    public void theLinkGoesToTheAppsThatSendTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ShareManager share = DeepLinkManager.getInstance();
        share.reset();
        share.setActivity(activity);
        share.setFolder(new BinderFolder());
        share.shareLink("https://x.example/v/123", ShareManager.TYPE_FILES);

        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://x.example/v/123", send.getStringExtra(Intent.EXTRA_TEXT));

        share.share(true, false, "", ShareManager.TYPE_PAGES);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(com.belrazo.sdk.R.string.Pages_are_not_ready_for_sharing_Please_try_again),
                ShadowToast.getTextOfLatestToast());

        // After a reset nothing is shared, as no screen is there to share from.
        share.reset();
        share.shareLink("https://x.example/v/123", ShareManager.TYPE_FILES);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
