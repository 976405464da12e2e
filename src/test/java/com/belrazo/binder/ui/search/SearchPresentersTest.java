package com.belrazo.binder.ui.search;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.SearchEvent;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.search.binder.BinderSearchPresenterImpl;
import com.belrazo.binder.ui.search.binder.BinderSearchResultPresenter;
import com.belrazo.binder.ui.search.binder.BinderSearchResultView;
import com.belrazo.binder.ui.search.binder.BinderSearchView;
import com.belrazo.binder.ui.search.global.ContactSearchPresenterImpl;
import com.belrazo.binder.ui.search.global.ContactSearchView;
import com.belrazo.isdk.response.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchPresentersTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> received = new ArrayList<>();
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().property("me", "", "user_id", "me").install();
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void aSearchInABinderListsItsFeedsPagesFilesAndToDos() {
        Binder binder = new Binder();
        binder.setObjectId("board1");
        BinderSearchResultPresenter presenter = new BinderSearchResultPresenter(binder);
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(BinderSearchResultView.class, calls, received));
        server.answer("SEARCH_BOARD_CONTENT", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"feeds\":[{\"id\":\"f1\"}],"
                + "\"pages\":[{\"id\":\"p1\"},{\"id\":\"p2\"}],\"todos\":[{\"id\":\"t1\"}]}}");
        // the search box of the binder's search screen posts the keyword
        BusProvider.getBus().post(new SearchEvent("plan"));
        server.answer("SEARCH_BOARD_CONTENT", "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":500}}");
        BusProvider.getBus().post(new SearchEvent("budget"));
        presenter.release();
        BusProvider.getBus().post(new SearchEvent("ignored"));

        assertEquals("[SEARCH_BOARD_CONTENT, SEARCH_BOARD_CONTENT]", server.types().toString());
        List<String> names = new ArrayList<>();
        for (String call : calls) {
            names.add(call.substring(0, call.indexOf('(')));
        }
        assertEquals("[onSearchResult, showProgress, hideProgress, onSearchResult, "
                + "onSearchResult, showProgress, hideProgress, onSearchFailed]", names.toString());
        Object[] found = received.get(3);
        assertEquals("1 2 0 1 plan true", ((List<?>) found[0]).size() + " " + ((List<?>) found[1]).size() + " "
                + ((List<?>) found[2]).size() + " " + ((List<?>) found[3]).size() + " " + found[5] + " " + found[6]);
    }

    @Test
    public void theMentionsOfABinderAreCountedAsTheyAreAddedChangedAndRemoved() {
        Binder binder = new Binder();
        binder.setObjectId("board1");
        server.property("m2", "", "last_feed", "feed2").answerAtOnce("RETRIEVE_LIST").answer("RETRIEVE_LIST", "mentionmes",
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"mentionmes\":[{\"id\":\"m1\"},{\"id\":\"m2\"}]}}");
        BinderSearchPresenterImpl presenter = new BinderSearchPresenterImpl();
        presenter.attachData(binder);
        presenter.attachView(ScriptedSdk.recorder(BinderSearchView.class, calls));
        Request mentions = server.last("RETRIEVE_LIST", "mentionmes");
        server.answer(mentions, "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"mentionmes\":[{\"id\":\"m3\",\"operation\":\"ADD\"}]}}", true);
        server.answer(mentions, "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"mentionmes\":[{\"id\":\"m1\",\"operation\":\"UPDATE\"}]}}", true);
        server.answer(mentions, "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"mentionmes\":[{\"id\":\"m2\",\"operation\":\"DELETE\"}]}}", true);

        List<String> counts = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith("setMentionsCount")) {
                counts.add(call);
            }
        }
        // a change to a mention leaves the count as it is
        assertEquals("[setMentionsCount(2), setMentionsCount(3), setMentionsCount(2)]", counts.toString());
    }

    @Test
    public void theBookmarksOfABinderAreCountedAsTheyAreChangedAndRemoved() {
        Binder binder = new Binder();
        binder.setObjectId("board1");
        server.property("f3", "", "last_feed", "feed3").answerAtOnce("RETRIEVE_LIST").answer("RETRIEVE_LIST", "favorites",
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"favorites\":[{\"id\":\"f1\"},{\"id\":\"f2\"},{\"id\":\"f3\"}]}}");
        BinderSearchPresenterImpl presenter = new BinderSearchPresenterImpl();
        presenter.attachData(binder);
        presenter.attachView(ScriptedSdk.recorder(BinderSearchView.class, calls));
        Request favorites = server.last("RETRIEVE_LIST", "favorites");
        server.answer(favorites, "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"favorites\":[{\"id\":\"f1\",\"operation\":\"UPDATE\"},"
                + "{\"id\":\"f2\",\"operation\":\"UPDATE\"}]}}", true);
        server.answer(favorites, "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"favorites\":[{\"id\":\"f3\",\"operation\":\"DELETE\"}]}}", true);

        List<String> counts = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith("setBookmarksCount")) {
                counts.add(call);
            }
        }
        // a change to a bookmark leaves the count as it is
        assertEquals("[setBookmarksCount(3), setBookmarksCount(2)]", counts.toString());
    }

    @Test
    public void contactSearchAsksForMembersAndTeamsOfTheKeyword() {
        ContactSearchPresenterImpl presenter = new ContactSearchPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(ContactSearchView.class, calls));
        presenter.search("ann");
        assertEquals("[stopLoading(), showMembers([], ann), showTeams([], ann)]", calls.toString());
    }
}
