package com.belrazo.binder.ui.search.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.ListItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The global search of the main screen: a typed word finds a binder on the server, which opens. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {
    private ScriptedSdk server;

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    /** The search, opened from the main screen's search button. */
    private static Activity openSearch(MainActivity main) {
        SignedIn.tap(main.findViewById(R.id.global_search_button));
        Intent opened = shadowOf(main).getNextStartedActivity();
        return SignedIn.start(GlobalSearchActivity.class, opened).get();
    }

    @Test
    public void myToDosGoBackToTheSearch() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
        FragmentActivity search = (FragmentActivity) openSearch(SignedIn.start(MainActivity.class, new Intent()).get());
        ListView tags = (ListView) search.findViewById(R.id.lv_search_tags);
        // the third tag, scrolled to
        View todos = SignedIn.shownRow(tags, 2);
        assertTrue(SignedIn.withText(todos, "My To-Dos") != null);
        SignedIn.tap(todos);
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EmbeddedTodoFragment);

        Button back = search.findViewById(R.id.action_bar).findViewById(R.id.btn_left_text);
        assertEquals("Back", back.getText().toString());
        SignedIn.tap(back);
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchMemberTabsFragment);
    }

    @Test
    public void aTypedWordFindsABinderThatOpens() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("SEARCH_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":[{\"id\":\"ub1\"}]}}")
                .property("me", "ub1", "name", "Launch plan"));
        ActivityController<MainActivity> home = SignedIn.start(MainActivity.class, new Intent());
        MainActivity main = home.get();
        Activity search = openSearch(main);

        ((EditText) search.findViewById(R.id.search_input)).setText("plan");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject asked = server.sent.get(server.types().lastIndexOf("SEARCH_BOARD")).toJson().getJSONObject("params");
        assertEquals("plan", asked.getString("keyword"));

        ListView results = (ListView) search.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (results.getAdapter().getItem(i) instanceof ListItem && ((ListItem) results.getAdapter().getItem(i)).data instanceof UserBoard) {
                row = i;
            }
        }
        // the first tap opens the row to the binder's own matches, the next opens the binder
        results.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        results.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();

        // the binder opens over the main screen, which the search hands it to
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        home.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        Intent binder = shadowOf(main).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), binder.getComponent().getClassName());
        BinderItemVo vo = Parcels.unwrap(binder.getParcelableExtra("UserBinderVO"));
        assertEquals("ub1", vo.toEntity().getId());
    }

    @Test
    public void anOpenedBinderRowFoldsItsMatchesAway() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("SEARCH_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":[{\"id\":\"ub1\"}]}}")
                .answer("SEARCH_BOARD_CONTENT", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"todos\":[{\"id\":\"t1\"},{\"id\":\"t2\"}]}}")
                .property("me", "ub1", "name", "Launch plan").property("me", "ub1", "board_id", "B1"));
        Activity search = openSearch(SignedIn.start(MainActivity.class, new Intent()).get());
        ((EditText) search.findViewById(R.id.search_input)).setText("plan");
        shadowOf(Looper.getMainLooper()).idle();

        ListView results = (ListView) search.findViewById(android.R.id.list);
        int rows = results.getAdapter().getCount();
        int row = -1;
        for (int i = 0; i < rows; i++) {
            if (results.getAdapter().getItem(i) instanceof ListItem && ((ListItem) results.getAdapter().getItem(i)).data instanceof UserBoard) {
                row = i;
            }
        }
        SignedIn.tap(SignedIn.shownRow(results, row));
        // the binder opens, and its two to-dos that hold the word are listed under it
        server.push("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows + 2, results.getAdapter().getCount());

        SignedIn.tap(SignedIn.shownRow(results, row).findViewById(R.id.iv_expand));
        assertEquals(rows, results.getAdapter().getCount());
        // and unfolds them again
        SignedIn.tap(SignedIn.shownRow(results, row).findViewById(R.id.iv_expand));
        assertEquals(rows + 2, results.getAdapter().getCount());
    }
}
