package com.belrazo.binder.ui.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.IntegrationActivity;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.files.signature.SignWelcomeFragment;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.meet.room.MeetRoomFragment;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.isdk.SdkApi;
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

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import id.thread.login.LoginActivity;

/**
 * Links and shares that reach the app from outside: a link opens the screen it names, or the
 * timeline, which handles it; what another app shares is uploaded to the binder that the user
 * picks.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLinksTest {
    private ScriptedSdk server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().property("me", "ub1", "board_id", "b1")
                .answer("GET_UPLOAD_FEED_ID", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"upload_feed_id\":\"u1\",\"upload_file_id\":\"f1\"}}"));
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.uninstall();
    }

    @Test
    public void aSharedTextGoesToThePickedBinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, "Plan")
                .putExtra(Intent.EXTRA_TEXT, "ship it").setType("text/plain").setPackage(app.getPackageName());
        // the share reaches the first screen, which hands it on to the timeline as the user is in
        String first = app.getPackageManager().resolveActivity(share, 0).activityInfo.name;
        assertEquals(LoginActivity.class.getName(), first);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, share).setup().get();
        main = SignedIn.start(MainActivity.class, shadowOf(login).getNextStartedActivity());

        Intent pick = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BinderListFragment.class.getName(), pick.getStringExtra("primary_fragment_clazz"));
        List<Uri> pending = SdkDelegate.getInstance().getPendingUris();
        File shared = new File(pending.get(0).getPath());
        assertEquals("Plan.txt", shared.getName());
        assertEquals("ship it", new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8));

        BinderItemVo picked = new BinderItemVo();
        picked.loadFrom(new UserBoard("me", "ub1"));
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("extra_open_in_binder", Parcels.wrap(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), opened.getComponent().getClassName());
        BinderItemVo binder = Parcels.unwrap(opened.getParcelableExtra("UserBinderVO"));
        assertEquals("ub1", binder.toEntity().getId());

        // the board is up to date: the binder shows its chat, which uploads the shared file
        ActivityController<BinderActivity> chat = Robolectric.buildActivity(BinderActivity.class, opened).setup();
        String upToDate = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}";
        server.answerSubscription("SUBSCRIBE_BOARD", upToDate);
        shadowOf(Looper.getMainLooper()).idle();
        server.answerSubscription("SUBSCRIBE_BOARD", upToDate);
        shadowOf(Looper.getMainLooper()).idle();
        Request upload = server.sent.get(server.types().indexOf("UPLOAD_ORIGINAL_FILE"));
        assertEquals("b1", upload.toJson().getString("object_id"));
        assertEquals(shared.getPath(), upload.toJson().getJSONObject("params").getString("path"));
        assertNull(SdkDelegate.getInstance().getPendingUris());
        chat.pause().stop().destroy();
    }

    @Test
    public void aLinkToJoinABinderAsksTheServerAboutItsInvitation() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://open?action=join&token=T7"));
        main = SignedIn.start(MainActivity.class, link);
        int asked = server.types().indexOf("QUERY_INVITE_INFO_BY_TOKEN");
        assertEquals("T7", server.sent.get(asked).toJson().getJSONObject("params").getString("token"));
    }

    @Test
    public void theAppsLinksOpenTheSigningOrTheTimeline() {
        Intent sign = new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://open?action=signature&token=S1"));
        IntegrationActivity entry = Robolectric.buildActivity(IntegrationActivity.class, sign).setup().get();
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(SignWelcomeFragment.class.getName(), opened.getStringExtra("primary_fragment_clazz"));
        assertEquals(sign.getDataString(), opened.getBundleExtra("primary_fragment_args").getString("key_view_token"));
        assertTrue(entry.isFinishing());

        Intent join = new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://open?action=join&token=T7"));
        entry = Robolectric.buildActivity(IntegrationActivity.class, join).setup().get();
        opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(join.getData(), opened.getData());
    }

    /** Nobody is signed in; the connection is made for a guest. */
    private static void signedOut() throws Exception {
        final SdkApi scripted = BinderSdk.getSdk();
        Field sdk = BinderSdk.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        sdk.set(null, Proxy.newProxyInstance(SdkApi.class.getClassLoader(), new Class<?>[]{SdkApi.class}, (proxy, method, args) -> {
            if (method.getName().equals("addStateListener")) {
                ((SdkApi.StateListener) args[0]).onStateChanged(SdkApi.ConnectionState.CONNECTED, null, null);
                return null;
            }
            return method.getName().equals("isOnline") ? (Object) false : method.invoke(scripted, args);
        }));
    }

    @Test
    public void aSignedOutUserJoinsAMeetFromItsLinkAsAGuestUnderTheNameTyped() throws Exception {
        // nobody is signed in; the link is no personal room
        signedOut();
        server.answer("CHECK_PERSONAL_ROOM", "{\"code\":\"RESPONSE_ERROR_NOT_FOUND\"}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://open?sessioncode=K1"));
        IntegrationActivity entry = Robolectric.buildActivity(IntegrationActivity.class, link).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();

        // the name is asked, and asked again while it is empty
        for (String name : new String[] {"", "Ann"}) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialogFragment ask = (AlertDialogFragment) login.getSupportFragmentManager().findFragmentByTag("join_meet_dialog");
            ((EditText) ask.getContentView().findViewById(R.id.editText)).setText(name);
            ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject join = server.last("JOIN_MEET", "").toJson().getJSONObject("params");
        assertEquals("K1", join.getString("meet_key"));
        assertEquals("Ann", join.getString("my_roster_name"));
        // nobody lets the guest in here, and the join gives up in time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void aGuestOfAPersonalRoomWhereUsersWaitReachesTheWaitingRoom() throws Exception {
        // the link is another user's personal room, where users wait already
        signedOut();
        String room = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"PR1\"}}";
        server.answer("CHECK_PERSONAL_ROOM", room).answer("SUBSCRIBE_PERSONAL_MEET_ROOM", room)
                .property("PR1", "", "is_personal_room", true).property("PR1", "", "owner", "u2");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://open?sessioncode=K2"));
        IntegrationActivity entry = Robolectric.buildActivity(IntegrationActivity.class, link).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment ask = (AlertDialogFragment) login.getSupportFragmentManager().findFragmentByTag("join_meet_dialog");
        ((EditText) ask.getContentView().findViewById(R.id.editText)).setText("Ann");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.answerSubscription("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"waiting_users\":[{\"id\":\"W1\"}]}}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent waiting = shadowOf(login).getNextStartedActivity();
        assertEquals(MeetRoomFragment.class.getName(), waiting.getStringExtra("primary_fragment_clazz"));
        assertEquals("K2", waiting.getBundleExtra("primary_fragment_args").getString("sessioncode"));
    }
}
