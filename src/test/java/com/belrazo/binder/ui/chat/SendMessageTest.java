package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.flow.meet.MeetFlowTest;
import com.belrazo.binder.ui.flow.signature.SignatureDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.core.audio.AudioPlayerManager;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A message typed in a chat goes to the server for the chat's board, and once the server has
 * added it to the board's feeds, the chat's feed shows it; what is tapped in the feed opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
    private static final String UP_TO_DATE = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}";
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().property("me", "", "user_id", "me").property("me", "ub1", "board_id", "b1").install();
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void aMessageSentInAChatShowsInItsFeed() throws Exception {
        ActivityController<BinderActivity> screen = openChat(server);
        BinderActivity activity = screen.get();

        EditText edit = activity.findViewById(R.id.et_chat_message);
        edit.setText("hello");
        activity.findViewById(R.id.btn_chat_send).performClick();
        JSONObject sent = last("CREATE_COMMENT").toJson();
        assertEquals("b1", sent.getString("object_id"));
        assertEquals("hello", sent.getJSONObject("data").getString("text"));
        assertEquals("", edit.getText().toString());

        server.property("b1", "f1", "type", 102).property("b1", "f1", "board_comment", "c1")
                .property("b1", "c1", "text", "hello");
        push("RETRIEVE_BOARD_FEEDS_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"feeds\":[{\"id\":\"f1\",\"operation\":\"ADD\"}]}}");
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.chat_list);
        assertEquals(1, list.getAdapter().getCount());
        List<String> texts = new ArrayList<>();
        collectTexts(list.getAdapter().getView(0, null, list), texts);
        assertTrue(texts.toString(), texts.contains("hello"));
        // the closed screen leaves the bus and the server
        screen.pause().stop().destroy();
    }

    @Test
    public void aFileAToDoAndAFlowTappedInTheFeedOpen() throws Exception {
        server.property("b1", "f1", "type", 200).property("b1", "f1", "file", "d1")
                .property("b1", "f2", "type", 600).property("b1", "f2", "todo", "t1")
                .property("b1", "f3", "type", 630).property("b1", "f3", "flow", "fl1")
                .property("b1", "fl1", "base_object_type", 50);
        for (String feed : new String[]{"f1", "f2", "f3"}) {
            server.property("b1", feed, "is_server_feed", true);
        }
        ActivityController<BinderActivity> screen = openChat(server);
        BinderActivity activity = screen.get();
        push("RETRIEVE_BOARD_FEEDS_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"feeds\":[{\"id\":\"f1\",\"operation\":\"ADD\"},"
                + "{\"id\":\"f2\",\"operation\":\"ADD\"},{\"id\":\"f3\",\"operation\":\"ADD\"}]}}");
        ShadowLooper.idleMainLooper();

        ListView list = activity.findViewById(R.id.chat_list);
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            SignedIn.tap(SignedIn.shownRow(list, i).findViewById(R.id.layout_info_container));
            opened.add(shadowOf(activity).getNextStartedActivity());
        }
        // the file's pages, the to-do's details and the details of the flow of a file to sign
        Bundle page = opened.get(0).getBundleExtra("primary_fragment_args");
        assertEquals("b1/d1", page.getString("binderId") + "/"
                + ((SignatureVo) Parcels.unwrap(page.getParcelable("entity"))).toEntity().getId());
        assertEquals(TodoDetailFragment.class.getName(), opened.get(1).getStringExtra("primary_fragment_clazz"));
        assertEquals(SignatureDetailsFragment.class.getName(), opened.get(2).getStringExtra("primary_fragment_clazz"));
        screen.pause().stop().destroy();
    }

    @Test
    public void aRecurringMeetInTheFeedShowsItsRepeat() throws Exception {
        server.property("b1", "f1", "type", 800).property("b1", "f1", "is_meet_feed", true).property("b1", "f1", "meet", "m1")
                .property("b1", "f1", "meet_topic", "Weekly sync").property("me", "m1", "rrule", "FREQ=WEEKLY;INTERVAL=1;BYDAY=MO")
                // and a meet in progress
                .property("b1", "f2", "type", 802).property("b1", "f2", "is_meet_feed", true).property("b1", "f2", "meet", "m2")
                .property("b1", "f2", "status", 20).property("me", "m2", "meet_session_key", "123456789");
        ActivityController<BinderActivity> screen = openChat(server);
        BinderActivity activity = screen.get();
        push("RETRIEVE_BOARD_FEEDS_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"feeds\":[{\"id\":\"f1\",\"operation\":\"ADD\"},"
                + "{\"id\":\"f2\",\"operation\":\"ADD\"}]}}");
        ShadowLooper.idleMainLooper();

        // the meet's row, as the chat's list shows it: the topic, time and repeat in the meet's info that a
        // scheduled meet shows, and nothing of the recording's info that it hides
        View row = SignedIn.shownRow((ListView) activity.findViewById(R.id.chat_list), 0);
        for (int id : new int[]{R.id.tv_meet_topic, R.id.tv_scheduled_time, R.id.tv_repeat}) {
            View text = row.findViewById(id);
            assertTrue(text.isShown() && text.getWidth() > 0 && text.getParent() == row.findViewById(R.id.layout_meet_sub_info));
        }
        assertEquals("Weekly sync", ((TextView) row.findViewById(R.id.tv_meet_topic)).getText().toString());
        TextView repeat = row.findViewById(R.id.tv_repeat);
        assertTrue(repeat.getText().toString(), repeat.getText().toString().startsWith("Repeat Every week on Monday"));
        assertFalse(row.findViewById(R.id.tv_record_title).isShown() || row.findViewById(R.id.btn_play_layout).isShown());
        // only the meet in progress can be joined
        assertFalse(row.findViewById(R.id.btn_action).isShown());
        assertTrue(SignedIn.shownRow((ListView) activity.findViewById(R.id.chat_list), 1).findViewById(R.id.btn_action).isShown());

        // Join takes me to the meet's join screen, whose Join joins the meet by its key (no personal room's)
        server.answer("CHECK_PERSONAL_ROOM", "{\"code\":\"RESPONSE_FAILED\"}")
                .answer("JOIN_MEET", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"mb1\",\"meet_key\":\"123456789\"}}");
        SignedIn.online();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SignedIn.tap(SignedIn.shownRow((ListView) activity.findViewById(R.id.chat_list), 1).findViewById(R.id.btn_action));
        ActivityController<MXStackActivity> join = SignedIn.start(MXStackActivity.class, shadowOf(activity).getNextStartedActivity());
        SignedIn.tap(join.get().findViewById(R.id.btn_join));
        ShadowLooper.idleMainLooper();
        assertEquals("123456789", server.last("JOIN_MEET", "").toJson().getJSONObject("params").getString("meet_key"));
        server.answerSubscription("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"MEET_STATE_UPTODATE\"}}");
        ShadowLooper.idleMainLooper();
        assertTrue(MeetManager.isMeetInProgress());
        // I leave it, so that it ends with the test
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        ShadowLooper.idleMainLooper();
        join.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    @Test
    public void anEmailWithAnAttachmentShowsItInTheFeedAndItOpens() throws Exception {
        server.property("b1", "f1", "type", 300).property("b1", "a1", "name", "minutes.pdf")
                .property("b1", "a1", "resource_file", "d2").property("b1", "d2", "name", "minutes.pdf")
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"email_attachment_files\":[{\"id\":\"a1\"}]}}");
        ActivityController<BinderActivity> screen = openChat(server);
        push("RETRIEVE_BOARD_FEEDS_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"feeds\":[{\"id\":\"f1\",\"operation\":\"ADD\"}]}}");
        ShadowLooper.idleMainLooper();

        // the attachment's row in the e-mail's attachments, below the divider that goes with them
        View row = SignedIn.shownRow((ListView) screen.get().findViewById(R.id.chat_list), 0);
        TextView name = row.findViewById(R.id.tv_attachment_name);
        assertTrue(name.isShown() && name.getWidth() > 0 && row.findViewById(R.id.attachment_divider).isShown());
        assertEquals("minutes.pdf", name.getText().toString());
        // a tap on it opens the attachment's file
        SignedIn.tap(name);
        Bundle page = shadowOf(screen.get()).getNextStartedActivity().getBundleExtra("primary_fragment_args");
        assertEquals("b1/d2", page.getString("binderId") + "/"
                + ((SignatureVo) Parcels.unwrap(page.getParcelable("entity"))).toEntity().getId());
        screen.pause().stop().destroy();
    }

    @Test
    public void aFlowReplyAndAToDoWithAFileShowTheFile() throws Exception {
        // a reply in a flow that refers to a deleted file, and a to-do that refers to the file
        server.property("b1", "f1", "type", 640).property("b1", "f1", "flow_reference", "r1").property("b1", "r1", "is_deleted", true)
                .property("b1", "f2", "type", 606).property("b1", "f2", "todo", "t1").property("b1", "f2", "todo_reference", "r2")
                .property("b1", "d1", "name", "plan.pdf")
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"reference_files\":[{\"id\":\"d1\",\"type\":\"FILE\"}]}}");
        ActivityController<BinderActivity> screen = openChat(server);
        push("RETRIEVE_BOARD_FEEDS_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"feeds\":[{\"id\":\"f1\",\"operation\":\"ADD\"},"
                + "{\"id\":\"f2\",\"operation\":\"ADD\"}]}}");
        ShadowLooper.idleMainLooper();

        ListView list = screen.get().findViewById(R.id.chat_list);
        for (int i = 0; i < 2; i++) {
            View row = SignedIn.shownRow(list, i);
            TextView name = row.findViewById(R.id.tv_attachment_name);
            assertTrue(name.isShown() && name.getWidth() > 0 && "plan.pdf".equals(name.getText().toString()));
            // only the reply's file is marked deleted
            assertEquals(i == 0, row.findViewById(R.id.tv_attachment_deleted).isShown());
        }
        screen.pause().stop().destroy();
    }

    @Test
    public void aMeetRecordingInTheFeedPlays() throws Exception {
        File recording = new File(RuntimeEnvironment.getApplication().getCacheDir(), "recording.mp4");
        new FileOutputStream(recording).close();
        server.property("b1", "f1", "type", 804).property("b1", "f1", "is_meet_feed", true).property("b1", "f1", "is_server_feed", true)
                .property("b1", "f1", "meet", "m1").property("me", "m1", "inner_board_id", "mb1")
                .property("mb1", "", "meet_record_resource", "rec1").property("mb1", "rec1", "url", recording.getPath());
        ActivityController<BinderActivity> screen = openChat(server);
        push("RETRIEVE_BOARD_FEEDS_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"feeds\":[{\"id\":\"f1\",\"operation\":\"ADD\"}]}}");
        ShadowLooper.idleMainLooper();

        // Play on the recording's row opens the recording in a player
        SignedIn.tap(SignedIn.shownRow((ListView) screen.get().findViewById(R.id.chat_list), 0).findViewById(R.id.btn_play_layout));
        Intent played = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertTrue(played.getData().toString(), played.getData().toString().endsWith("/recording.mp4"));
        screen.pause().stop().destroy();
    }

    @Test
    public void aVoiceMessagePlaysAndThenTheNextOneOfItsSender() throws Exception {
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.m4a");
        new FileOutputStream(voice).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // two voice messages of Ana, one after the other
        for (String feed : new String[]{"f1", "f2"}) {
            server.property("b1", feed, "type", 102).property("b1", feed, "board_comment", "c" + feed)
                    .property("b1", "c" + feed, "has_media", true).property("b1", feed, "resource", "r" + feed)
                    .property("b1", feed, "actor", "ana").property("b1", feed, "is_server_feed", true);
        }
        server.answer("RETRIEVE_PROPERTY", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"properties\":{\"content_path\":\""
                + voice.getPath() + "\"}}}");
        ActivityController<BinderActivity> screen = openChat(server);
        ListView list = showFeeds(screen, "f1", "f2");

        SignedIn.tap(SignedIn.shownRow(list, 0).findViewById(R.id.iv_play_btn));
        assertTrue(AudioPlayerManager.getInstance(null).isPlaying());
        assertEquals(R.drawable.ic_audio_stop, shownPicture(SignedIn.shownRow(list, 0).findViewById(R.id.iv_play_btn)));
        assertEquals(R.drawable.ic_audio_play, shownPicture(SignedIn.shownRow(list, 1).findViewById(R.id.iv_play_btn)));
        // at its end, Ana's next message plays
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.ic_audio_play, shownPicture(SignedIn.shownRow(list, 0).findViewById(R.id.iv_play_btn)));
        assertEquals(R.drawable.ic_audio_stop, shownPicture(SignedIn.shownRow(list, 1).findViewById(R.id.iv_play_btn)));
        screen.pause().stop().destroy();
        assertFalse(AudioPlayerManager.getInstance(null).isPlaying());
    }

    @Test
    public void myMessageIsCopiedEditedAndDeletedFromItsMenu() throws Exception {
        server.property("b1", "f1", "type", 102).property("b1", "f1", "board_comment", "c1").property("b1", "c1", "text", "hello")
                .property("b1", "f1", "actor", "m1").property("b1", "m1", "is_myself", true).property("b1", "f1", "is_server_feed", true)
                .property("b1", "f1", "created_time", System.currentTimeMillis()).property("b1", "", "access_type", 200);
        ActivityController<BinderActivity> screen = openChat(server);
        ListView list = showFeeds(screen, "f1");

        SignedIn.longPress(SignedIn.shownRow(list, 0).findViewById(R.id.tv_talk_content_flex));
        assertEquals("[Copy, Edit, Delete]", menuItems().toString());
        SignedIn.tap(SignedIn.shownRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1));
        EditText edit = screen.get().findViewById(R.id.et_chat_message);
        assertEquals("hello", edit.getText().toString());
        edit.setText("hello again");
        SignedIn.tap(screen.get().findViewById(R.id.btn_chat_send));
        JSONObject update = server.last("UPDATE_COMMENT", "").toJson().getJSONObject("data");
        assertEquals("c1/hello again", update.getString("comment_id") + "/" + update.getString("text"));
        assertFalse(server.types().contains("CREATE_COMMENT"));

        // Delete, once confirmed, deletes the message
        SignedIn.longPress(SignedIn.shownRow(list, 0).findViewById(R.id.tv_talk_content_flex));
        SignedIn.tap(SignedIn.shownRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2));
        assertFalse(server.types().contains("DELETE_COMMENT"));
        SignedIn.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(server.last("DELETE_COMMENT", "c1") != null);
        screen.pause().stop().destroy();
    }

    @Test
    public void aFileIsSharedOrCopiedToAnotherChatFromItsMenu() throws Exception {
        server.property("b1", "f1", "type", 200).property("b1", "f1", "file", "d1").property("b1", "f1", "is_server_feed", true)
                .property("b1", "", "access_type", 200)
                .answer("RETRIEVE_TIMELINE_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":[{\"id\":\"ub2\",\"real_board_id\":\"b2\"}]}}")
                .property("me", "ub2", "board_id", "b2").property("me", "ub2", "access_type", 200).property("me", "ub2", "name", "Second");
        ActivityController<BinderActivity> screen = openChat(server);
        ListView list = showFeeds(screen, "f1");

        SignedIn.longPress(SignedIn.shownRow(list, 0).findViewById(R.id.layout_info_container));
        List<String> items = menuItems();
        assertTrue(items.toString(), items.containsAll(Arrays.asList("Share", "Copy to")));
        SignedIn.tap(SignedIn.shownRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), items.indexOf("Copy to")));
        // the chats to copy to, where I pick the second chat and its top folder
        ActivityController<MXStackActivity> picker = SignedIn.start(MXStackActivity.class, shadowOf(screen.get()).getNextStartedActivity());
        SignedIn.tap(SignedIn.shownRow((ListView) picker.get().findViewById(android.R.id.list), 0));
        SignedIn.tap(picker.get().findViewById(R.id.btn_action));
        JSONObject copy = server.last("BOARD_COPY_FILE", "").toJson().getJSONObject("params");
        assertEquals("b2 [\"d1\"]", copy.getString("to_board_id") + " " + copy.getJSONArray("files"));
        picker.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    @Test
    public void myFileToSignAndMyToDoAreDeletedFromTheirMenus() throws Exception {
        // my file to sign, not signed yet, in a binder whose owner delegates, with me as a delegate; and my to-do
        server.property("b1", "f1", "type", 1200).property("b1", "f1", "feed_signature_file", "s1").property("b1", "s1", "status", 20)
                .property("b1", "s1", "creator", "m1").property("b1", "f2", "type", 740).property("b1", "f2", "flow", "fl1")
                .property("b1", "m1", "is_myself", true).property("b1", "", "access_type", 200).property("b1", "", "self_board_user", "m1")
                .property("b1", "m1", "is_owner_delegate", true).property("b1", "", "owner", "m1").property("b1", "m1", "board_user_group_id", "g1")
                .answer("GET_ORG_GROUP_CAP", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"group_cap\":{\"has_board_owner_delegate\":true}}}");
        for (String feed : new String[]{"f1", "f2"}) {
            server.property("b1", feed, "actor", "m1").property("b1", feed, "is_server_feed", true);
        }
        ActivityController<BinderActivity> screen = openChat(server);
        ListView list = showFeeds(screen, "f1", "f2");

        // Delete of the file to sign, once confirmed, deletes it
        SignedIn.longPress(SignedIn.shownRow(list, 0).findViewById(R.id.layout_info_container));
        assertEquals("[Delete]", menuItems().toString());
        SignedIn.tap(SignedIn.shownRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0));
        assertFalse(server.types().contains("DELETE_BOARD_SIGNATURE"));
        SignedIn.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("s1", server.last("DELETE_BOARD_SIGNATURE", "").toJson().getJSONObject("params").getString("signature_id"));
        // Delete of the to-do deletes it, as its details' Delete does
        SignedIn.longPress(SignedIn.shownRow(list, 1).findViewById(R.id.layout_info_container));
        assertEquals("[Delete]", menuItems().toString());
        SignedIn.tap(SignedIn.shownRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0));
        assertEquals("fl1", server.last("PURE_FLOW_REQUEST_DELETE", "").toJson().getJSONObject("params").getString("item_id"));
        screen.pause().stop().destroy();
    }

    @Test
    public void myFileToSignInAChatWithoutDelegatesOffersDelete() throws Exception {
        // my file to sign, not signed yet, in a binder whose owner delegates no one
        server.property("b1", "f1", "type", 1200).property("b1", "f1", "feed_signature_file", "s1").property("b1", "s1", "status", 20)
                .property("b1", "s1", "creator", "m1").property("b1", "m1", "is_myself", true).property("b1", "", "access_type", 200)
                .property("b1", "f1", "actor", "m1").property("b1", "f1", "is_server_feed", true);
        ActivityController<BinderActivity> screen = openChat(server);
        ListView list = showFeeds(screen, "f1");

        SignedIn.longPress(SignedIn.shownRow(list, 0).findViewById(R.id.layout_info_container));
        assertEquals("[Delete]", menuItems().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void aRepliesFileOpens() throws Exception {
        server.property("b1", "f1", "type", 640).property("b1", "f1", "flow_reference", "r1").property("b1", "f1", "flow", "fl1")
                .property("b1", "f1", "is_server_feed", true)
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"reference_files\":[{\"id\":\"d1\",\"type\":\"FILE\"}]}}");
        ActivityController<BinderActivity> screen = openChat(server);
        ListView list = showFeeds(screen, "f1");

        SignedIn.tap(SignedIn.shownRow(list, 0).findViewById(R.id.layout_flow_attachment));
        Bundle page = shadowOf(screen.get()).getNextStartedActivity().getBundleExtra("primary_fragment_args");
        assertEquals("b1/d1", page.getString("binderId") + "/"
                + ((SignatureVo) Parcels.unwrap(page.getParcelable("entity"))).toEntity().getId());
        screen.pause().stop().destroy();
    }

    @Test
    public void aMissedCallOrTheCallButtonCallsTheMember() throws Exception {
        // Bea's call that I missed, in our chat of two
        server.property("b1", "f1", "type", 803).property("b1", "f1", "is_meet_feed", true).property("b1", "f1", "is_server_feed", true)
                .property("b1", "f1", "actor", "bea").property("b1", "f1", "meet", "m1").property("me", "m1", "inner_board_id", "mb1")
                .property("mb1", "me1", "is_myself", true).property("mb1", "me1", "status", 10)
                .property("b1", "f1", "session", "s1").property("b1", "s1", "is_completed", true)
                .property("b1", "", "members_count", 2L).property("b1", "", "isconversation", true).property("b1", "me1", "is_myself", true).property("b1", "bea", "user_id", "bea1")
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"users\":[{\"id\":\"me1\"},{\"id\":\"bea\"}]}}")
                .answer("START_MEET", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"mb2\",\"meet_key\":\"987654321\"}}");
        ActivityController<BinderActivity> screen = openChat(server);
        ListView list = showFeeds(screen, "f1");
        SignedIn.online();
        server.sent.clear();
        SignedIn.tap(SignedIn.shownRow(list, 0).findViewById(R.id.layout_missed_call));
        // a call to Bea over the internet: a meet flagged as a call
        assertTrue(server.last("START_MEET", "").toJson().toString().contains("API_MXCallFlag"));
        server.answerSubscription("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"MEET_STATE_UPTODATE\"}}");
        ShadowLooper.idleMainLooper();
        assertTrue(MeetManager.isMeetInProgress());
        // I end it
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        ShadowLooper.idleMainLooper();

        // my organization allows no calls over the internet: the chat's call button starts a meet, and shows it
        server.property("me", "", "org_tags", "{\"B_Allow_Meet_Voip\":false}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SignedIn.tap(screen.get().findViewById(R.id.btn_call));
        SignedIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_meet_now));
        server.answerSubscription("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"MEET_STATE_UPTODATE\"}}");
        ShadowLooper.idleMainLooper();
        MeetFlowTest.assertMeetShown(screen.get(), "987 654 321");
        // I end it, so that it ends with the test
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        ShadowLooper.idleMainLooper();
        screen.pause().stop().destroy();
    }

    @Test
    public void inviteOpensTheInviteScreen() throws Exception {
        server.property("b1", "f1", "type", 100).property("b1", "f1", "is_server_feed", true).property("b1", "", "access_type", 200)
                .property("me", "ub1", "access_type", 200).property("b1", "", "members_count", 3L);
        ActivityController<BinderActivity> screen = openChat(server);
        ListView list = showFeeds(screen, "f1");
        SignedIn.tap(SignedIn.shownRow(list, 0).findViewById(R.id.tv_add_members));
        // the invite screen, whose invitees come back to the conversation (its request 124)
        ShadowActivity.IntentForResult invite = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(InviteActivity.class.getName(), invite.intent.getComponent().getClassName());
        assertEquals(124, invite.requestCode & 0xffff);
        assertEquals(4, invite.intent.getBundleExtra("primary_fragment_args").getInt("invite_type"));
        screen.pause().stop().destroy();
    }

    @Test
    public void typingIsToldAndTheMembersNamedAreSent() throws Exception {
        server.property("b1", "bm1", "first_name", "Ana").property("b1", "bm1", "user_id", "ana1");
        ActivityController<BinderActivity> screen = openChat(server);
        server.answer(server.last("RETRIEVE_LIST", "users"), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"users\":[{\"id\":\"bm1\"}]}}", false);
        ShadowLooper.idleMainLooper();
        EditText edit = screen.get().findViewById(R.id.et_chat_message);
        edit.setText("hi @Ana");
        assertTrue(server.types().contains("BOARD_SEND_TYPING_INDICATION"));
        SignedIn.tap(screen.get().findViewById(R.id.btn_chat_send));
        JSONObject sent = server.last("CREATE_COMMENT", "").toJson().getJSONObject("data");
        assertEquals("[\"ana1\"]", sent.getJSONArray("mentioned_user_ids").toString());
        screen.pause().stop().destroy();
    }

    /** The chat's feed once the server has added the feeds to it. */
    private ListView showFeeds(ActivityController<BinderActivity> screen, String... feeds) {
        List<String> added = new ArrayList<>();
        for (String feed : feeds) {
            added.add("{\"id\":\"" + feed + "\",\"operation\":\"ADD\"}");
        }
        server.push("RETRIEVE_BOARD_FEEDS_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"feeds\":[" + String.join(",", added) + "]}}");
        ShadowLooper.idleMainLooper();
        return screen.get().findViewById(R.id.chat_list);
    }

    /** The items of the menu that shows. */
    private static List<String> menuItems() {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            collectTexts(SignedIn.shownRow(items, i), texts);
        }
        texts.removeAll(Collections.singleton(""));
        return texts;
    }

    private static int shownPicture(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the chat of the user's binder "ub1"; the board is up to date: the conversation shows its chat, whose
     * feed then subscribes.
     */
    public static ActivityController<BinderActivity> openChat(ScriptedSdk server) throws Exception {
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(new UserBoard("me", "ub1"));
        ActivityController<BinderActivity> screen = Robolectric.buildActivity(BinderActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), BinderActivity.class).putExtra("UserBinderVO", Parcels.wrap(vo))).setup();
        server.answerSubscription("SUBSCRIBE_BOARD", UP_TO_DATE);
        ShadowLooper.idleMainLooper();
        server.answerSubscription("SUBSCRIBE_BOARD", UP_TO_DATE);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private Request last(String type) {
        Request found = null;
        for (Request request : server.sent) {
            if (request.getType().equals(type)) {
                found = request;
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private SdkApi.DetailedResponseListener subscriber(Request request) throws Exception {
        Field field = ScriptedSdk.class.getDeclaredField("subscribers");
        field.setAccessible(true);
        return ((Map<String, SdkApi.DetailedResponseListener>) field.get(server)).get(request.getRequestId());
    }

    /** A change that the server pushes to the last subscription of the type. */
    private void push(String type, String body) throws Exception {
        Request request = last(type);
        subscriber(request).onResponse(new JsonResponse(body), request.getRequestId());
    }
}
