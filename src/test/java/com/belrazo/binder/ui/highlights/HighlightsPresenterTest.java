package com.belrazo.binder.ui.highlights;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.isdk.response.Request;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages that mention the user: the screen shows them newest first, marks them read on
 * the tab, and keeps the newest one's time as the user's last look at them.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightsPresenterTest {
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
    public void theMentionsAreShownNewestFirstAndTheirTimeIsKept() throws Exception {
        server.property("m1", "", "last_feed", "1").property("m2", "", "last_feed", "2")
                .property("m1", "1", "updated_time", 100L).property("m2", "2", "updated_time", 300L)
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"mentionmes\":"
                        + "[{\"id\":\"m1\"},{\"id\":\"m2\"}]}}");
        HighlightsPresenter presenter = new HighlightsPresenter();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(HighlightsView.class, calls, received));

        List<String> shown = new ArrayList<>();
        for (Object feed : (List<?>) received.get(1)[0]) {
            shown.add(((Feed) feed).getObjectId());
        }
        assertEquals("showEntityList", calls.get(1).substring(0, calls.get(1).indexOf('(')));
        assertEquals("[m2, m1]", shown.toString());
        assertEquals("195=false", posted.get(0));

        Request tag = server.sent.get(server.sent.size() - 1);
        assertEquals("USER_CREATE_TAG", tag.getType());
        JSONObject kept = tag.toJson().getJSONObject("params").getJSONArray("tags").getJSONObject(0);
        assertEquals("highlights_access_timestamp", kept.getString("key"));
        assertEquals("300", kept.getString("value"));
        presenter.release();
    }
}
