package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.todo.list.TodoListAdapter;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A binder's to-do tab lists the user's open to-dos (those assigned to them), and a tapped one
 * opens its details; a mention typed in its to-do bar offers the members that it names. A to-do
 * list without sections shows every to-do.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoTabTest {
    private static final String UP_TO_DATE = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}";
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("RETRIEVE_TIMELINE_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":[{\"id\":\"ub1\"}]}}")
                .property("me", "ub1", "board_id", "B1").property("me", "ub1", "inner_board_id", "B1")
                .property("B1", "", "assign_to_me_todo", new ArrayList<>(Arrays.asList("T1", "T2")))
                .property("B1", "T1", "name", "Order the banners").property("B1", "T1", "todo_type", "old_todo")
                .property("B1", "T2", "name", "Book the hall").property("B1", "T2", "todo_type", "old_todo")
                .property("B1", "T2", "is_completed", true));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void theOpenToDosAreListedAndATappedOneOpens() throws Exception {
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(new UserBoard("me", "ub1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BinderActivity.class)
                .putExtra("UserBinderVO", Parcels.wrap(vo));
        BinderActivity activity = SignedIn.start(BinderActivity.class, intent).get();
        server.push("SUBSCRIBE_BOARD", UP_TO_DATE);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_todo).performClick();
        // the tab hands the binder to its list once the list is there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = activity.findViewById(R.id.todo_list);
        // the open to-dos under their count; the completed one is not listed
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Order the banners", ((TextView) row.findViewById(R.id.task_title_textview)).getText().toString());
        list.performItemClick(row, 1, 1);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TodoDetailFragment.class.getName(), opened.getStringExtra("primary_fragment_clazz"));
        MemberItemVo todo = Parcels.unwrap(opened.getBundleExtra("primary_fragment_args").getParcelable("BinderTodoVO"));
        assertEquals("T1", todo.toEntity().getId());
    }

    @Test
    public void aMentionTypedInTheToDoBarOffersTheMembersItNames() throws Exception {
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"users\":[{\"id\":\"bm1\"},{\"id\":\"bm2\"}]}}")
                .property("B1", "bm1", "first_name", "Ana").property("B1", "bm2", "first_name", "Ben")
                .property("B1", "", "access_type", 200);
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(new UserBoard("me", "ub1"));
        BinderActivity activity = SignedIn.start(BinderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BinderActivity.class).putExtra("UserBinderVO", Parcels.wrap(vo))).get();
        server.push("SUBSCRIBE_BOARD", UP_TO_DATE);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_todo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the to-do bar's binder is up to date: its members load
        server.push("SUBSCRIBE_BOARD", UP_TO_DATE);
        shadowOf(Looper.getMainLooper()).idle();

        AutoMentionedTextView input = activity.findViewById(R.id.et_input);
        assertTrue(input.isShown());
        input.append("Call @an");
        // the people list's filter runs on a worker thread and publishes on the main one
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, input.getAdapter().getCount());
        assertEquals("Ana", ((Member) input.getAdapter().getItem(0)).getFirstName());
    }

    @Test
    public void aListWithoutSectionsShowsEveryToDo() {
        TodoListAdapter adapter = new TodoListAdapter(RuntimeEnvironment.getApplication(), false, 0, null);
        BinderTodo first = new BinderTodo();
        first.setObjectId("B1");
        first.setId("T1");
        BinderTodo second = new BinderTodo();
        second.setObjectId("B1");
        second.setId("T2");
        adapter.addAll(Arrays.asList(first, second));
        adapter.notifyDataSetChanged();

        // no count headers: the open and the completed to-do, one row each
        assertEquals(2, adapter.getCount());
        assertEquals("Order the banners", adapter.getTodo(0).getName());
        assertEquals("Book the hall", adapter.getTodo(1).getName());
    }
}
