package com.belrazo.binder.model.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.ui.home.ScriptedSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BinderModelImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();
    private String boardSubscription;

    @Before
    public void setUp() throws Exception {
        SdkSession.start(folder.getRoot());
        BinderInteractor binder = new BinderModelImpl();
        binder.setListeners(SdkSession.recorder(BinderInteractor.BinderListener.class, calls));
        Set<String> before = SdkSession.subscriptions();
        binder.switchBinderById("b1", SdkSession.recorder(ApiCallbacks.Callback.class, calls));
        boardSubscription = SdkSession.newSubscription(before);
    }

    @Test
    public void boardStatesAndEventsReachTheListener() throws Exception {
        SdkSession.answer(boardSubscription, "{\"code\": \"RESPONSE_SUCCESS\", \"data\": {\"state\": \"BOARD_STATE_READY\"}}");
        SdkSession.answer(boardSubscription, "{\"code\": \"RESPONSE_SUCCESS\", \"data\": {\"state\": \"BOARD_STATE_UPTODATE\","
                + " \"event\": [{\"name\": \"BOARD_UPDATED\"}, {\"name\": \"BOARD_DELETED\"}]}}");
        assertEquals("[setLoading(false), onUpToDate(), onCompleted(UPTODATE), onBoardUpdated(), onBoardDeleted()]",
                calls.toString());
    }

    @Test
    public void errorThatEndsTheBoardIsFatal() throws Exception {
        SdkSession.answer(boardSubscription, "{\"code\": \"RESPONSE_FAILED\", \"error\": {\"detail_code\": 1002, \"description\": \"gone\"}}");
        assertEquals("[onFatalError(1002, gone), onError(1002, gone)]", calls.toString());
    }

    @Test
    public void binderNameIsTheBoardsName() throws Exception {
        ScriptedSdk server = new ScriptedSdk()
                .property("b2", "", "name", "Design review")
                .property("b2", "", "email_address", "b2@example.com")
                .install();
        try {
            BinderInteractor binder = new BinderModelImpl();
            binder.switchBinderById("b2", null);
            assertEquals("Design review", binder.getBinderName());
        } finally {
            server.uninstall();
        }
    }
}
