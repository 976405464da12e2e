package com.belrazo.binder.ui.bookmark;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's bookmarks: the screen loads the bookmarked messages, shows them, and tells the tabs
 * that there are bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkListPresenterTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> received = new ArrayList<>();
    private final List<Object> posted = new ArrayList<>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void onEvent(BusEvent event) {
            posted.add(event.getType() + "=" + event.getData());
        }
    };
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().property("me", "", "user_id", "me").install();
        BusProvider.getBus().register(subscriber);
    }

    @After
    public void tearDown() throws Exception {
        BusProvider.getBus().unregister(subscriber);
        server.uninstall();
    }

    @Test
    public void theBookmarkedMessagesAreLoadedAndShown() throws Exception {
        server.property("f1", "", "last_feed", "9");
        BookmarkListPresenter presenter = new BookmarkListPresenter();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(BookmarkListView.class, calls, received));
        answerSubscription("{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"favorites\":[{\"id\":\"f1\"}]}}");

        List<String> names = new ArrayList<>();
        for (String call : calls) {
            names.add(call.substring(0, call.indexOf('(')));
        }
        assertEquals("[showProgress, setFeeds, notifyDataChanged, hideProgress]", names.toString());
        Feed shown = (Feed) ((List<?>) received.get(1)[0]).get(0);
        assertEquals("f1", shown.getObjectId());
        assertEquals("9", shown.getId());
        assertEquals("[202=true]", posted.toString());
        presenter.release();
    }

    /** The server's answer to the last request, which the list subscribed to under its id. */
    @SuppressWarnings("unchecked")
    private void answerSubscription(String body) throws Exception {
        Request request = server.sent.get(server.sent.size() - 1);
        Field field = ScriptedSdk.class.getDeclaredField("subscribers");
        field.setAccessible(true);
        Map<String, SdkApi.DetailedResponseListener> subscribers =
                (Map<String, SdkApi.DetailedResponseListener>) field.get(server);
        subscribers.get(request.getRequestId()).onDetailedResponse(new JsonResponse(body), request.getRequestId());
    }
}
