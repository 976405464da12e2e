package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.GridView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.isdk.response.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pictures picked in the grid of the picker that a binder's add-file menu opens come back as the picker's result
 * and go to the server as an image file of the binder's board.
 */
@RunWith(RobolectricTestRunner.class)
public class PickMediaTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().property("me", "", "user_id", "me").property("me", "ub1", "board_id", "b1").install();
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private static BinderFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BinderFragment) {
                return (BinderFragment) fragment;
            }
            BinderFragment inner = fragment == null ? null : find(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static View shown(View view) {
        assertTrue(view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    @Test
    public void aPickedPictureGoesToTheBinder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(new UserBoard("me", "ub1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BinderActivity.class)
                .putExtra("UserBinderVO", Parcels.wrap(vo));
        ActivityController<BinderActivity> screen = Robolectric.buildActivity(BinderActivity.class, intent).setup();
        BinderActivity activity = screen.get();
        ShadowLooper.idleMainLooper();

        find(activity.getSupportFragmentManager()).onAddFileAction(300, null, new Bundle());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        // the picker's grid shows the phone's pictures; the tapped one is sent back
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        MultiImagePickerActivity picker = Robolectric.buildActivity(MultiImagePickerActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gridView);
        // the pictures are queried off the main thread
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        File picture = new File((String) grid.getAdapter().getItem(0));
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the cell's thumbnail is loaded off the main thread too
        for (int i = 0; i < 100 && (grid.getChildCount() == 0 || grid.getChildAt(0).getHeight() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        grid.performItemClick(shown(grid.getChildAt(0)), 0, 0);
        shown(picker.findViewById(R.id.buttonOk)).performClick();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();

        Request created = null;
        for (Request request : server.sent) {
            if (request.getType().equals("CREATE_FILE")) {
                created = request;
            }
        }
        JSONObject json = created.toJson();
        assertEquals("b1", json.getString("object_id"));
        JSONObject params = json.getJSONObject("params");
        assertEquals("image", params.getString("type"));
        assertEquals(picture.getPath(), params.getString("path"));
        assertEquals(40, params.getInt("width"));
        // the closed screen leaves the bus
        screen.pause().stop().destroy();
    }

    @Test
    public void aTurnedPickerStillShowsThePictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        ActivityController<MultiImagePickerActivity> picker = Robolectric.buildActivity(MultiImagePickerActivity.class).setup();
        for (int i = 0; i < 100 && ((GridView) picker.get().findViewById(R.id.gridView)).getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // the turned screen gets the loader's pictures again, still readable
        picker.recreate();
        ShadowLooper.idleMainLooper();
        GridView grid = picker.get().findViewById(R.id.gridView);
        assertFalse(((CursorAdapter) grid.getAdapter()).getCursor().isClosed());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
