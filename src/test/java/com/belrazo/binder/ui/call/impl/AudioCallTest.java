package com.belrazo.binder.ui.call.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.call.CallEntry;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.AudioCall;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio call to a member of a chat: a meet flagged as a call starts with my audio, and the peer
 * is invited to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {
    private ScriptedSdk server;

    /** The server starts the meet of a call, mb1 (key k1), with the user as its host, and its audio. */
    public static ScriptedSdk answerCalls(ScriptedSdk server) {
        return server.answer("START_MEET", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"mb1\",\"meet_key\":\"k1\"}}")
                .answer("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"MEET_STATE_UPTODATE\"}}")
                .property("mb1", "", "myself_roster", "r1").property("mb1", "r1", "id", "r1")
                .property("mb1", "r1", "is_myself", true).property("mb1", "r1", "is_host", true)
                .property("mb1", "", "audio_conf_server_url", "https://audio.example");
    }

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(answerCalls(new ScriptedSdk()).property("b1", "m2", "user_id", "u2"));
    }

    @After
    public void tearDown() throws Exception {
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        ShadowLooper.idleMainLooper();
        server.uninstall();
    }

    /** Bob, member m2 of chat b1. */
    private static BoardMember peer() {
        BoardMember member = new BoardMember();
        member.setObjectId("b1");
        member.setId("m2");
        return member;
    }

    @Test
    public void aCallToAChatMemberStartsAMeetAndInvitesThem() throws Exception {
        CallEntry.CallOptions options = new CallEntry.CallOptions();
        options.binder = new UserBoard("me", "ub1");
        final List<Object> results = new ArrayList<>();
        MeetManager.getInstance().startAudioCall(null, new UserImpl(peer()), options,
                new ApiCallback<AudioCall>() {
                    @Override
                    public void onCompleted(AudioCall session) {
                        results.add(session);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        results.add(errorCode);
                    }
                });
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof AudioCall);
        JSONObject meet = server.last("START_MEET", "").toJson().getJSONObject("params");
        assertEquals("API_MXCallFlag", meet.getJSONArray("tags").getJSONObject(0).getString("key"));
        JSONObject invite = server.last("MEET_INVITE_IN_MEET", "").toJson();
        assertEquals("mb1", invite.getString("target_id"));
        assertEquals("u2", invite.getJSONObject("params").getJSONArray("user_ids").getString(0));
    }
}
