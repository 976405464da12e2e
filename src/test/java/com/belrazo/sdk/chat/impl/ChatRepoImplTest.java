package com.belrazo.sdk.chat.impl;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.sdk.common.BaseRepo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list that the SDK's chat repository keeps: the timeline's changes reach its listener as
 * created, updated and deleted chats.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRepoImplTest {
    private final List<String> calls = new ArrayList<>();
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().property("me", "ub1", "board_id", "B1").install();
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private void push(String operation) {
        server.push("RETRIEVE_TIMELINE_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":["
                + "{\"id\":\"ub1\",\"operation\":\"" + operation + "\"}]}}");
    }

    @Test
    public void eachChangeOfAChatReachesTheListenerAsItsOperation() {
        ChatRepoImpl repo = new ChatRepoImpl();
        repo.setOnChangedListener(ScriptedSdk.recorder(BaseRepo.OnRepoChangedListener.class, calls));
        calls.clear();
        push("ADD");
        push("UPDATE");
        push("DELETE");
        repo.cleanup();
        List<String> operations = new ArrayList<>();
        for (String call : calls) {
            operations.add(call.substring(0, call.indexOf('(')) + " " + call.contains("mId='B1'"));
        }
        assertEquals("[onCreated true, onUpdated true, onDeleted true]", operations.toString());
    }
}
