package com.belrazo.binder.ui.bookmark;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        server.answerSubscription("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"favorites\":[{\"id\":\"f1\"}]}}");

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
}
