package com.belrazo.binder.model.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.model.entity.Binder;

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
public class FeedServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();
    private CommentInteractor feeds;

    @Before
    public void setUp() {
        SdkSession.start(folder.getRoot());
        Binder binder = new Binder();
        binder.setObjectId("b1");
        feeds = new FeedService();
        feeds.initialize(binder, SdkSession.recorder(CommentInteractor.FeedListener.class, calls));
    }

    private String subscribeFeeds() throws Exception {
        Set<String> before = SdkSession.subscriptions();
        feeds.subscribeAllFeeds(SdkSession.recorder(ApiCallbacks.Callback.class, calls));
        return SdkSession.newSubscription(before);
    }

    @Test
    public void feedChangesReachTheListener() throws Exception {
        String id = subscribeFeeds();
        SdkSession.answer(id, "{\"code\": \"RESPONSE_SUCCESS\", \"data\": {\"feeds\": ["
                + "{\"id\": \"f1\", \"operation\": \"ADD\"}, {\"id\": \"f2\", \"operation\": \"UPDATE\"},"
                + " {\"id\": \"f1\", \"operation\": \"DELETE\"}]}}");
        assertEquals("[onCompleted([]), onFeedsUpdated([f2]), onFeedsCreated([f1]), onFeedsDeleted([f1])]",
                calls.toString());
    }

    @Test
    public void tooManyFeedsDropsTheRestOfTheAnswer() throws Exception {
        String id = subscribeFeeds();
        SdkSession.answer(id, "{\"code\": \"RESPONSE_SUCCESS\", \"data\": {\"event\": [{\"name\": \"BOARD_TOO_MANY_FEEDS\"}],"
                + " \"feeds\": [{\"id\": \"f1\", \"operation\": \"ADD\"}]}}");
        assertEquals("[onCompleted([]), onTooManyFeeds()]", calls.toString());
    }

    @Test
    public void textMessageIsSent() {
        feeds.sendTextMessage("hello", null, null, SdkSession.recorder(ApiCallbacks.Callback.class, calls));
        assertEquals("[onCompleted(null)]", calls.toString());
    }
}
