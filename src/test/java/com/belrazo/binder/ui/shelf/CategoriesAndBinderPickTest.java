package com.belrazo.binder.ui.shelf;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.selectbinder.SelectBinderPresenterImpl;
import com.belrazo.binder.ui.selectbinder.SelectBinderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesAndBinderPickTest {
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
    public void theCategoryManagerListsOnlyTheUsersOwnCategories() {
        // c1 is the user's own category, c2 a team's and c3 the personal one
        server.property("me", "c1", "category_type", 10).property("me", "c2", "category_type", 20)
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"categories\":"
                        + "[{\"id\":\"c1\"},{\"id\":\"c2\"},{\"id\":\"c3\"}]}}");
        CategoryManagerPresenterImpl presenter = new CategoryManagerPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(CategoryListView.class, calls, received));
        List<?> shown = (List<?>) received.get(received.size() - 1)[0];
        assertEquals(1, shown.size());
        assertEquals("c1", ((BoardCategory) shown.get(0)).getId());
    }

    @Test
    public void theCategoryManagerShowsTheBinderCountOfTheLatestList() {
        server.property("me", "c1", "category_type", 10).answer("RETRIEVE_LIST",
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"categories\":[{\"id\":\"c1\",\"boards_count\":2}]}}");
        CategoryManagerPresenterImpl presenter = new CategoryManagerPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(CategoryListView.class, calls, received));
        // a binder is filed into c1 meanwhile, and the list is opened again
        server.answer("RETRIEVE_LIST",
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"categories\":[{\"id\":\"c1\",\"boards_count\":3}]}}");
        presenter.attachView(ScriptedSdk.recorder(CategoryListView.class, calls, received));
        List<?> shown = (List<?>) received.get(received.size() - 1)[0];
        assertEquals(3, ((BoardCategory) shown.get(0)).getRank());
    }

    @Test
    public void pickingABinderListsTheUsersBindersAndCreatesANewOne() {
        server.answer("RETRIEVE_TIMELINE_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":"
                + "[{\"id\":\"b1\",\"board_id\":\"in1\",\"real_board_id\":\"r1\"}]}}")
                .answer("CREATE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"id\":\"b2\"}}");
        SelectBinderPresenterImpl presenter = new SelectBinderPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(SelectBinderView.class, calls, received));
        Collection<?> binders = (Collection<?>) received.get(2)[0];
        assertEquals("r1", ((UserBoard) binders.iterator().next()).getBoardId());

        presenter.createBinder("Plans");
        server.answer("CREATE_BOARD", "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":403}}");
        presenter.createBinder("Plans again");
        assertEquals("[RETRIEVE_TIMELINE_V1, CREATE_BOARD, CREATE_BOARD]", server.types().toString());
        assertEquals("b2", ((UserBoard) received.get(5)[0]).getId());
        List<String> names = new ArrayList<>();
        for (String call : calls) {
            names.add(call.substring(0, call.indexOf('(')));
        }
        assertEquals("[showProgress, hideProgress, showBinders, showProgress, hideProgress, onBinderCreated, "
                + "showProgress, hideProgress, showError]", names.toString());
        assertEquals("showError(403, )", calls.get(calls.size() - 1));
    }
}
