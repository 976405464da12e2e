package com.belrazo.binder.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.filebrowser.DesktopBrowserFragment;
import com.belrazo.binder.ui.filebrowser.FileBrowserManager;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Files from a computer: the user's computers with the desktop agent are listed, and an online one,
 * tapped on its row or on its arrow, opens the browser of its files, where Back in a folder climbs
 * to its parent.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().property("me", "A1", "name", "Office PC")
                .property("me", "A1", "is_online", true));
        server.answerAtOnce("RETRIEVE_LIST")
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"agents\":[{\"id\":\"A1\"}]}}");
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theComputersAreListedAndAnOnlineOneOpensItsFiles() throws Exception {
        // as the binder's "add file from a computer" opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentTypes.getActivityClass(FragmentTypes.FILE_BROWSER))
                .putExtra("primary_fragment_clazz", AgentLoginFragment.class.getName());
        FragmentActivity activity = (FragmentActivity) SignedIn.start(
                (Class<Activity>) FragmentTypes.getActivityClass(FragmentTypes.FILE_BROWSER), intent).get();
        View cell = find(activity.getWindow().getDecorView(), "Office PC");
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        server.sent.clear();
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(fragments.size() - 1) instanceof DesktopBrowserFragment);
        // the browser asks the computer for its top folder
        assertEquals("AGENT_REQUEST_LIST_FOLDER", server.sent.get(0).getType());
        assertEquals("A1", server.sent.get(0).toJson().getString("item_id"));

        // back on the list, the row's arrow opens the same
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        server.sent.clear();
        SignedIn.tap(cell.findViewById(R.id.iv_cell_accessory));
        fragments = activity.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(fragments.size() - 1) instanceof DesktopBrowserFragment);
        assertEquals("A1", server.last("AGENT_REQUEST_LIST_FOLDER", "").toJson().getString("item_id"));
    }

    @Test
    public void backInAFolderOfABrowserOpenedAloneClimbsToItsParent() throws Exception {
        server.answer("RETRIEVE_LIST", "entries", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"entries\":[{\"id\":\"E1\"}]}}")
                .property("me", "E1", "name", "Reports").property("me", "E1", "type", 20);
        ClientDevice computer = new ClientDevice();
        computer.setObjectId("me");
        computer.setId("A1");
        FileBrowserManager.getInstance().setAuthProvider(DesktopSelection.getInstance());
        DesktopSelection.getInstance().setComputer(computer);
        // the browser as the only screen of its activity, as each cloud storage opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXFileBrowserActivity.class)
                .putExtra("primary_fragment_clazz", DesktopBrowserFragment.class.getName());
        FragmentActivity activity = SignedIn.start(MXFileBrowserActivity.class, intent).get();
        SignedIn.tap(SignedIn.shownRow((ListView) activity.findViewById(android.R.id.list), 0));
        ActionBarView bar = activity.findViewById(R.id.action_bar);
        assertEquals("Reports", bar.getTitle().toString());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("Office PC", bar.getTitle().toString());
    }
}
