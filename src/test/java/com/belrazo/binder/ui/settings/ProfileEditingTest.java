package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.list.CellItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The user's own profile from the settings screen: the password is changed, and the name and
 * the picture are changed on the profile's editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditingTest {
    private ScriptedSdk server;
    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("GET_PASSWORD_RULE", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"rule\":{\"character\":8}}}"));
        settings = SignedIn.start(ProfileActivity.class, new Intent()).get();
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    /** Taps the settings row of the type and starts the screen that it opens. */
    private Activity openRow(int type) throws Exception {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof CellItem && ((CellItem) row).getItemType() == type) {
                list.performItemClick(null, i, i);
            }
        }
        return next(settings);
    }

    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return SignedIn.start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).get();
    }

    private JSONObject params(String type) throws Exception {
        return server.sent.get(server.types().lastIndexOf(type)).toJson().getJSONObject("params");
    }

    private void changePassword(Activity screen, String old, String password) {
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(password);
        ((EditText) screen.findViewById(R.id.et_new_pwd_confirm)).setText(password);
        assertTrue(screen.findViewById(R.id.btn_right_text).isEnabled());
        screen.findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePasswordIsChangedAndTheScreenCloses() throws Exception {
        Activity screen = openRow(7);
        changePassword(screen, "old secret", "new secret");

        assertEquals("old secret", params("CHANGE_PASSWORD").getString("old_password"));
        assertEquals("new secret", params("CHANGE_PASSWORD").getString("new_password"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongOldPasswordIsToldAndTheScreenStays() throws Exception {
        server.answer("CHANGE_PASSWORD", "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":400}}");
        Activity screen = openRow(7);
        changePassword(screen, "wrong one", "new secret");

        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.Failed_Password_Not_Match),
                ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRuleOfTwoDigitsTakesAPasswordWhoseDigitsStandApart() throws Exception {
        server.answer("GET_PASSWORD_RULE", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"rule\":{\"character\":8,\"digit\":2}}}");
        Activity screen = openRow(7);
        changePassword(screen, "old secret", "new1secret2");

        assertEquals("new1secret2", params("CHANGE_PASSWORD").getString("new_password"));
    }

    private Activity openEditor() throws Exception {
        settings.findViewById(R.id.rl_profile_me).performClick();
        Activity profile = next(settings);
        profile.findViewById(R.id.btn_right_text).performClick();
        return next(profile);
    }

    @Test
    public void theNameIsEditedOnTheProfile() throws Exception {
        Activity editor = openEditor();
        ((EditText) editor.findViewById(R.id.edt_first_name)).setText("Ann");
        ((EditText) editor.findViewById(R.id.edt_last_name)).setText("Lee");
        editor.findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ann", params("UPDATE_ME").getString("first_name"));
        assertEquals("Lee", params("UPDATE_ME").getString("last_name"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheAvatar() throws Exception {
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity editor = openEditor();
        editor.findViewById(R.id.avatar_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.choose_picture));
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(editor.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the crop screen writes the square picture where it was asked to
        Intent crop = shadowOf(editor).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Uri.fromFile(picture), crop.getData());
        Files.copy(picture.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject avatar = params("UPDATE_ME_UPDATE_THUMBNAIL");
        for (String size : new String[]{"thumbnail_path", "thumbnail2x_path", "thumbnail4x_path"}) {
            assertTrue(size, new File(avatar.getString(size)).isFile());
        }
    }
}
