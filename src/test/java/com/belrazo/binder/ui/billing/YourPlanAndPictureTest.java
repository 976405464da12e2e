package com.belrazo.binder.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.settings.EmailChangePresenterImpl;
import com.belrazo.binder.ui.settings.EmailChangeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YourPlanAndPictureTest {
    private final List<String> calls = new ArrayList<>();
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
    public void yourPlanShowsTheServersPlansThenSelectsAndTitlesTheUsersOwn() {
        server.property("me", "", "org_type", "belrazo-business-pro-monthly")
                .answer("GET_PLAN_PACK_INFO", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":"
                        + "{\"plan_pack_info\":\"{\\\"plans\\\":[1]}\"}}");
        YourPlanPresenterImpl presenter = new YourPlanPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(YourPlanView.class, calls));
        assertEquals("[GET_PLAN_PACK_INFO]", server.types().toString());
        assertEquals("[showPlans({\"plans\":[1]}), selectPlan(belrazo-business-pro-monthly), "
                + "showPlanName(belrazo-business-pro-monthly)]", calls.toString());
    }

    @Test
    public void aFailedPlanFetchLeavesTheScreenUntouched() {
        server.answer("GET_PLAN_PACK_INFO", "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":500}}");
        YourPlanPresenterImpl presenter = new YourPlanPresenterImpl();
        presenter.attachView(ScriptedSdk.recorder(YourPlanView.class, calls));
        presenter.detachView();
        assertEquals("[]", calls.toString());
    }

    @Test
    public void aNewPictureIsSentInItsThreeSizesAndShownAtOnce() {
        EmailChangePresenterImpl presenter = new EmailChangePresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(EmailChangeView.class, calls));
        presenter.changeEmail("/p/small.png", "/p/medium.png", "/p/large.png");
        assertEquals("[UPDATE_ME_UPDATE_THUMBNAIL]", server.types().toString());
        String request = server.sent.get(0).toString().replace("\\/", "/");
        assertTrue(request, request.contains("/p/small.png") && request.contains("/p/large.png"));
        assertEquals("[onEmailChanged(/p/large.png)]", calls.toString());
    }

    @Test(expected = IllegalStateException.class)
    public void aReleasedPresenterRefusesAPicture() {
        EmailChangePresenterImpl presenter = new EmailChangePresenterImpl();
        presenter.attachData(null);
        presenter.release();
        presenter.changeEmail("a", "b", "c");
    }
}
