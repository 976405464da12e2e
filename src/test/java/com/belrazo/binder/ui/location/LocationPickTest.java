package com.belrazo.binder.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.parceler.Parcels;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Sharing a location: the place under the map's pin is picked when the map is moved, and Send
 * returns it to the chat with the map's picture, which sends it to its binder as a location file.
 * The map and its place search are stood in: the searches fail and the picture is blank.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPickTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private static void settle() throws InterruptedException {
        // the nearby search waits on a worker thread for the searches that run on the main one
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theMovedMapsPlaceIsSentWithItsPicture() throws Exception {
        // the chat opens the screen in the app's stack activity
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra("primary_fragment_clazz", LocationFragment.class.getName());
        FragmentActivity activity = SignedIn.start(MXStackActivity.class, intent).get();

        ((MapView) activity.findViewById(R.id.mx_qq_map)).getMap().animateTo(new LatLng(48.85, 2.35));
        settle();
        assertEquals(activity.getString(R.string.this_location),
                ((TextView) activity.findViewById(R.id.tv_map_select_address)).getText().toString());

        activity.findViewById(R.id.btn_right_text).performClick();
        settle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PlaceInfo place = (PlaceInfo) shadowOf(activity).getResultIntent().getSerializableExtra("place");
        assertEquals(48.85, place.getLatitude(), 1e-6);
        assertEquals(2.35, place.getLongitude(), 1e-6);
        assertTrue(new File(place.getOriginalPath()).isFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedPlaceSearchStopsItsProgress() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra("primary_fragment_clazz", LocationFragment.class.getName());
        FragmentActivity activity = SignedIn.start(MXStackActivity.class, intent).get();
        settle();

        TextView search = (TextView) activity.findViewById(R.id.et_map_search);
        search.setText("coffee");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_progress_loading).getVisibility());
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.map_progress_loading).getVisibility());
    }

    @Test
    public void aPickedPlaceGoesToTheChatsBinder() throws Exception {
        server.property("me", "ub1", "board_id", "b1")
                .answer("CREATE_FILE", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"file_id\":\"f1\"}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(new UserBoard("me", "ub1"));
        ActivityController<BinderActivity> chat = SignedIn.start(BinderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BinderActivity.class).putExtra("UserBinderVO", Parcels.wrap(vo)));
        Bundle args = new Bundle();
        args.putString("REQUEST_FROM", "CHAT");
        find(chat.get().getSupportFragmentManager()).onAddFileAction(110, null, args);
        ShadowActivity.IntentForResult pick = shadowOf(chat.get()).getNextStartedActivityForResult();

        FragmentActivity picker = SignedIn.start(MXStackActivity.class, pick.intent).get();
        ((MapView) picker.findViewById(R.id.mx_qq_map)).getMap().animateTo(new LatLng(48.85, 2.35));
        settle();
        picker.findViewById(R.id.btn_right_text).performClick();
        settle();
        shadowOf(chat.get()).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();

        JSONObject created = server.last("CREATE_FILE", "geo_location").toJson();
        assertEquals("b1", created.getString("object_id"));
        JSONObject tag = created.getJSONObject("params").getJSONArray("tags").getJSONObject(0);
        assertEquals("geo_location", tag.getString("name"));
        JSONObject place = new JSONObject(tag.getString("string_value"));
        assertEquals(48.85, place.getDouble("latitude"), 1e-6);
        assertEquals(2.35, place.getDouble("longitude"), 1e-6);
        chat.pause().stop().destroy();
    }

    private static BinderFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            BinderFragment found = fragment instanceof BinderFragment ? (BinderFragment) fragment
                    : fragment == null ? null : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
