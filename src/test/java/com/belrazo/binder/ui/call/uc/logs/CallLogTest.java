package com.belrazo.binder.ui.call.uc.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.util.NavigationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls tab lists the user's calls that the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        // one finished call to Carl
        server = SignedIn.install(new ScriptedSdk()
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"call_logs\":[{\"id\":\"l1\"}]}}")
                .property("me", "l1", "status", 200).property("me", "l1", "peer_first_name", "Carl")
                .property("me", "l1", "peer_sip_address", "<sip:55501@pbx.example>"));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    /**
     * The calls tab (Recents) of a user of an org with a phone system, registered on it, shown as
     * the home pager shows it, with the calls that the server keeps.
     */
    public static MXStackActivity openRecents(ScriptedSdk server) {
        server.property("me", "", "sip_configuration", "{\"SipGtwyAddr\":\"pbx.example\"}")
                .property("me", "", "is_sip_registered", true).property("me", "", "org_id", "o1")
                .property("o1", "", "org_has_sip", true);
        NavigationUtils.startStackActivityWithFragment(RuntimeEnvironment.getApplication(), MXStackActivity.class,
                CallLogTabFragment.class, new Bundle());
        MXStackActivity screen = SignedIn.start(MXStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        Fragment tab = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            tab = f instanceof CallLogTabFragment ? f : tab;
        }
        // the calls' peers are looked up in the background; here at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the home pager shows the tab
        tab.setUserVisibleHint(true);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void theCallsTabListsTheCalls() throws Exception {
        MXStackActivity screen = openRecents(server);
        assertEquals("call_logs", server.last("RETRIEVE_LIST", "").toJson().getJSONObject("params").getString("property"));
        ListView list = screen.findViewById(R.id.calllog_list);
        assertEquals(1, list.getAdapter().getCount());
        List<String> texts = new ArrayList<>();
        texts(list.getAdapter().getView(0, null, list), texts);
        assertEquals("Carl", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).startsWith("55501"));
    }

    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
