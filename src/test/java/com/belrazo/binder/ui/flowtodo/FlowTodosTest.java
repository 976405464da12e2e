package com.belrazo.binder.ui.flowtodo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.home.ScriptedSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The highlights' to-do tabs: one lists the open to-dos assigned to the user, the other those the
 * user created; a to-do tapped there opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowTodosTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("RETRIEVE_TIMELINE_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":[{\"id\":\"ub1\"}]}}")
                .property("me", "ub1", "inner_board_id", "B1")
                .property("B1", "", "assign_to_me_todo", new ArrayList<>(Arrays.asList("T1")))
                .property("B1", "", "created_by_me_todo", new ArrayList<>(Arrays.asList("T2")))
                .property("B1", "T1", "name", "Order the banners").property("B1", "T2", "name", "Book the hall"));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private FragmentActivity open(String type) throws Exception {
        FragmentActivity activity = SignedIn.start(FragmentActivity.class, new Intent()).get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FlowTodosFragment.newInstance(type)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String firstTodo(String type) throws Exception {
        RecyclerView list = open(type).findViewById(R.id.recyclerView);
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_flow_todo_name)).getText().toString();
    }

    @Test
    public void theTabsListTheToDosAssignedToTheUserAndThoseTheyCreated() throws Exception {
        assertEquals("Order the banners", firstTodo("type_assign_to_me"));
        assertEquals("Book the hall", firstTodo("type_create_by_me"));
    }

    @Test
    public void aTappedToDoOpensItsDetailsOnceWhileItsBinderKeepsChanging() throws Exception {
        server.property("B1", "T1", "binder_id", "B1")
                .answer("QUERY_OBJECT_BY_SEQUENCE", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"item_id\":\"T1\"}}");
        FragmentActivity activity = open("type_assign_to_me");
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        SignedIn.tap(list.getChildAt(0));
        // the to-do's binder comes up to date, then changes again
        String upToDate = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}";
        server.push("SUBSCRIBE_BOARD", upToDate);
        server.push("SUBSCRIBE_BOARD", upToDate);
        shadowOf(Looper.getMainLooper()).idle();

        int details = 0;
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (TodoDetailFragment.class.getName().equals(started.getStringExtra("primary_fragment_clazz"))) {
                details++;
            }
        }
        assertEquals(1, details);
    }
}
