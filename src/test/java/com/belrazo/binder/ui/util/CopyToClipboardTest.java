package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.settings.BinderEmailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The binder's email screen copies the binder's address to the clipboard and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyToClipboardTest {

    @Test
    public void theCopiedAddressIsOnTheClipboard() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("binder_email", "plan@chat.example");
        Intent intent = FragmentTypes.createStackIntent(app, BinderEmailFragment.class.getName(), args);
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();

        screen.findViewById(R.id.btn_copy_to_clipboard).performClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("plan@chat.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.Copied_Successfully), ShadowToast.getTextOfLatestToast());
    }
}
