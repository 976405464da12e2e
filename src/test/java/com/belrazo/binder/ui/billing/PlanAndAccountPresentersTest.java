package com.belrazo.binder.ui.billing;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.settings.JoinBusinessOrgPresenterImpl;
import com.belrazo.binder.ui.settings.JoinBusinessOrgView;
import com.belrazo.binder.ui.settings.UsageContract;
import com.belrazo.binder.ui.settings.UsagePresenterImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlanAndAccountPresentersTest {
    private static final String FAILED = "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":403}}";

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

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String call : calls) {
            names.add(call.substring(0, call.indexOf('(')));
        }
        return names;
    }

    @Test
    public void thePlanScreenShowsTheServersPlansAndTheUsersOwn() {
        // a user of the free business plan, not yet in an organization
        server.property("me", "", "org_type", "belrazo-business-free")
                .answer("GET_PLAN_PACK_INFO", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":"
                        + "{\"plan_pack_info\":\"{\\\"plans\\\":[]}\"}}");
        PlanPresenterImpl presenter = new PlanPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(PlanView.class, calls));
        presenter.selectPlan("belrazo-business-free");
        presenter.requestBusinessProInfo();
        presenter.startUpgrade();
        assertEquals("[GET_PLAN_PACK_INFO, USER_SEND_ABOUT_BUSINESS_PRO_EMAIL]", server.types().toString());
        assertEquals("[showProgress(), hideProgress(), loadPlans({\"plans\":[]}), setPackSelectable(true), "
                + "selectPlanRadio(belrazo-business-free), showPlanSummary(belrazo-business-free), hideUpgradeButton(), "
                + "showUpgradeButton(), showUpgradeConfirmation(), showCreateOrgResult(false)]", calls.toString());
    }

    @Test
    public void anUnpaidIndividualPlanIsNotSelectableAndAFailedRequestIsReported() {
        // no plan on record counts as the individual plan
        server.answer("USER_SEND_ABOUT_BUSINESS_PRO_EMAIL", FAILED)
                .answer("GET_PLAN_PACK_INFO", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":"
                        + "{\"plan_pack_info\":\"{}\"}}");
        PlanPresenterImpl presenter = new PlanPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(PlanView.class, calls));
        presenter.selectPlan("belrazo-business-pro-monthly");
        presenter.requestBusinessProInfo();
        assertEquals("[showProgress, hideProgress, loadPlans, setPackSelectable, selectPlanRadio, showPlanSummary, "
                + "hideUpgradeButton, showMoreInfoButton, onBusinessProInfoFailed]", names().toString());
        assertEquals("setPackSelectable(false)", calls.get(3));
        assertEquals("selectPlanRadio(belrazo-business-single)", calls.get(4));
    }

    @Test
    public void joiningAnOrganizationNeedsAVerifiedEmail() {
        JoinBusinessOrgPresenterImpl presenter = new JoinBusinessOrgPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(JoinBusinessOrgView.class, calls));
        presenter.joinOrg("org1");
        // a refused join closes the screen just as an accepted one does
        server.property("me", "", "is_email_verified", true).answer("GROUP_ACCEPT", FAILED);
        presenter.joinOrg("org1");
        presenter.declineOrg("org2");
        assertEquals(2, server.sent.size());
        assertEquals("[showEmailVerification(), showProgress(), hideProgress(), onJoinDone(), showProgress(), "
                + "hideProgress(), onJoinDone()]", calls.toString());
    }

    @Test
    public void aPasswordChangeIsSentAndItsRefusalShown() {
        UsagePresenterImpl presenter = new UsagePresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(UsageContract.UsageView.class, calls));
        presenter.updateUsageField("old-secret", "new-secret1");
        server.answer("CHANGE_PASSWORD", FAILED);
        presenter.updateUsageField("old-secret", "new-secret2");
        assertEquals("[CHANGE_PASSWORD, CHANGE_PASSWORD]", server.types().toString());
        assertEquals("[showProgress(), hideProgress(), showLoading(), showProgress(), hideProgress(), "
                + "showPasswordChangeError(403, )]", calls.toString());
    }
}
