package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.SessionRoster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The home presenter lets go of the users still waiting in the user's meet room once they have
 * waited ten minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePresenterTest {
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
    public void theWaitingUsersAreLetGoOnTheMainThread() throws Exception {
        List<String> calls = new ArrayList<>();
        HomePresenter presenter = new HomePresenter();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(MainView.class, calls));
        presenter.roomUsers.add(new SessionRoster(BinderSdk.getSdk(), "MR1", "R1"));
        calls.clear();

        // the cleanup fires on its timer's own thread
        Thread timer = new Thread(presenter.new RoomUsersCleanupTask());
        timer.start();
        timer.join();
        // the list and the view are left to the main thread, which the room's events also use
        assertEquals(1, presenter.roomUsers.size());
        assertEquals("[]", calls.toString());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, presenter.roomUsers.size());
        assertEquals("[showMembers([])]", calls.toString());
        presenter.detachView();
    }
}
