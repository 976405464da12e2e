package com.belrazo.binder.ui.flow.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed2;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.files.signature.DeclineReasonFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.isdk.response.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * A file to sign, opened from its flow: the signee's Sign opens the signing screens for the file,
 * and Decline asks for a reason and sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureFlowTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().answerAtOnce("SUBSCRIBE_BOARD_FLOW")
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"pages\":[{\"id\":\"P1\"}],\"signee\":[{\"id\":\"E1\"}]}}")
                .property("B1", "F1", "base_object_type", 50).property("B1", "F1", "base_object", "S1")
                .property("B1", "F1", "board_id", "B1").property("B1", "", "access_type", 200)
                // it is my turn to sign
                .property("B1", "S1", "status", 20).property("B1", "S1", "my_signee", "E1")
                .property("B1", "E1", "actor", "M1").property("B1", "M1", "is_myself", true));
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void aFileIsSignedOrDeclined() throws Exception {
        Feed2 flow = new Feed2();
        flow.setObjectId("B1");
        flow.setId("F1");
        Activity binder = Robolectric.buildActivity(Activity.class).create().get();
        FragmentTypes.openFlowDetail(binder, flow, false);
        Intent intent = shadowOf(binder).getNextStartedActivity();
        assertEquals(SignatureDetailsFragment.class.getName(), intent.getStringExtra("primary_fragment_clazz"));
        FragmentActivity activity = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        server.push("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        server.sent.clear();
        // my buttons show, with their labels; the waiting button does not
        Button signButton = activity.findViewById(R.id.btn_sign);
        assertTrue(signButton.isShown());
        assertEquals("Sign", signButton.getText().toString());
        assertFalse(activity.findViewById(R.id.btn_waiting_to_sign).isShown());

        signButton.performClick();
        Intent sign = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignatureInitialsFragment.class.getName(), sign.getStringExtra("primary_fragment_clazz"));
        SignatureVo file = Parcels.unwrap(sign.getBundleExtra("primary_fragment_args").getParcelable("BinderFileVO"));
        assertEquals("S1", file.getId());

        activity.findViewById(R.id.btn_decline).performClick();
        Intent decline = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeclineReasonFragment.class.getName(), decline.getStringExtra("primary_fragment_clazz"));
        // the reason typed there comes back to the flow, which sends it
        Fragment details = activity.getSupportFragmentManager().getFragments().get(0);
        details.onActivityResult(125, Activity.RESULT_OK, new Intent().putExtra("KEY_DECLINE_REASON", "Wrong date"));
        Request declined = server.sent.get(server.sent.size() - 1);
        assertEquals("DECLINE_SIGNATURE_ELEMENTS", declined.getType());
        assertEquals("Wrong date", declined.toJson().getJSONObject("params").getString("message"));
    }
}
