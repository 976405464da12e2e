package com.belrazo.binder.ui.flow.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgSelectLayer;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.files.FilesTabTest;
import com.belrazo.binder.ui.files.signature.DeclineReasonFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.pageview.PagerActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;


/**
 * A file to sign, opened from its flow: the signee's Sign opens the signing screens for the file,
 * whose pages show the signee's own fields as theirs to sign, and Decline asks for a reason and
 * sends it. From the chat's Files tab, the file opens for signing: its fields are signed on the pad
 * or with the signature drawn there, page after page, and Finish submits it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureFlowTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().answerAtOnce("SUBSCRIBE_BOARD_FLOW")
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"pages\":[{\"id\":\"P1\"},{\"id\":\"P2\"}],\"signee\":[{\"id\":\"E1\"}],\"elements\":[{\"id\":\"T1\"},{\"id\":\"T2\"},{\"id\":\"T3\"}],\"signatures\":[{\"id\":\"S1\"}]}}")
                .property("B1", "F1", "base_object_type", 50).property("B1", "F1", "base_object", "S1")
                .property("B1", "F1", "board_id", "B1").property("B1", "", "access_type", 200)
                // it is my turn to sign
                .property("B1", "S1", "status", 20).property("B1", "S1", "my_signee", "E1")
                .property("B1", "E1", "actor", "M1").property("B1", "M1", "is_myself", true)
                // both signees sign this file
                .property("B1", "E1", "current_signature", "S1").property("B1", "E2", "current_signature", "S1")
                // its first page holds a signature field of mine and another signer's, its second page another of mine
                .property("B1", "P1", "page_type", 10).property("B1", "P1", "width", 600L).property("B1", "P1", "height", 800L)
                .property("B1", "P2", "page_type", 10).property("B1", "P2", "width", 600L).property("B1", "P2", "height", 800L)
                .answer("RETRIEVE_LIST", "\"item_id\":\"P1\"", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"elements\":[{\"id\":\"T1\"},{\"id\":\"T2\"}]}}")
                .answer("RETRIEVE_LIST", "\"item_id\":\"P2\"", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"elements\":[{\"id\":\"T3\"}]}}")
                .property("B1", "T1", "svg_tag_type", 60L).property("B1", "T2", "svg_tag_type", 60L).property("B1", "T3", "svg_tag_type", 60L)
                .property("B1", "T1", "svg_tag", "<image x=\"50\" y=\"50\" width=\"200\" height=\"60\" data-type=\"60\" data-owner=\"M1\"/>")
                .property("B1", "T2", "svg_tag", "<image x=\"50\" y=\"300\" width=\"200\" height=\"60\" data-type=\"60\" data-owner=\"M2\"/>")
                .property("B1", "T3", "svg_tag", "<image x=\"50\" y=\"600\" width=\"200\" height=\"60\" data-type=\"60\" data-owner=\"M1\"/>")
                .property("B1", "T1", "element_signature_signee", "E1").property("B1", "T3", "element_signature_signee", "E1")
                .property("B1", "T2", "element_signature_signee", "E2").property("B1", "E2", "actor", "M2"));
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void aFileIsSignedOrDeclined() throws Exception {
        BinderFlow flow = new BinderFlow();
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
        server.sent.clear();
        // my buttons show, with their labels; the waiting button does not
        Button signButton = activity.findViewById(R.id.btn_sign);
        assertTrue(signButton.isShown());
        assertEquals("Sign", signButton.getText().toString());
        assertFalse(activity.findViewById(R.id.btn_waiting_to_sign).isShown());

        SignedIn.tap(signButton);
        Intent sign = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignatureInitialsFragment.class.getName(), sign.getStringExtra("primary_fragment_clazz"));
        SignatureVo file = Parcels.unwrap(sign.getBundleExtra("primary_fragment_args").getParcelable("BinderFileVO"));
        assertEquals("S1", file.getId());

        SignedIn.tap(activity.findViewById(R.id.btn_decline));
        Intent decline = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeclineReasonFragment.class.getName(), decline.getStringExtra("primary_fragment_clazz"));
        // the reason typed there comes back to the flow, which sends it
        Fragment details = activity.getSupportFragmentManager().getFragments().get(0);
        details.onActivityResult(125, Activity.RESULT_OK, new Intent().putExtra("KEY_DECLINE_REASON", "Wrong date"));
        Request declined = server.sent.get(server.sent.size() - 1);
        assertEquals("DECLINE_SIGNATURE_ELEMENTS", declined.getType());
        assertEquals("Wrong date", declined.toJson().getJSONObject("params").getString("message"));

        // Sign: the signer's initials and signature are saved, and the file opens for signing
        FragmentActivity initials = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(sign.getComponent().getClassName()), sign).get();
        ((TextView) initials.findViewById(R.id.ab_editText)).setText("JS");
        initials.getSupportFragmentManager().getFragments().get(0).onActivityResult(202, Activity.RESULT_OK,
                new Intent().putExtra("KEY_SIGN_FILE_PATH", File.createTempFile("signature", ".png").getPath()));
        initials.findViewById(R.id.accept_signature).performClick();
        server.answerAtOnce("RETRIEVE_LIST").property("B1", "E1", "elements_count", 1);
        Activity pages = openForSigning(shadowOf(initials).getNextStartedActivity());
        SvgSelectLayer fields = (SvgSelectLayer) ((ViewGroup) pages.findViewById(com.belrazo.core.R.id.annotation_view)).getChildAt(1);
        final int[] cards = new int[1];
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                cards[0]++;
            }
        };
        // the other signer's field is not mine to fill; mine is drawn as a card to sign
        fields.findElementById("T2").drawContent(canvas);
        assertEquals(0, cards[0]);
        fields.findElementById("T1").drawContent(canvas);
        assertTrue(cards[0] > 0);
        // a tap on my field signs it with the signature saved
        tapField(shownPage(pages), 150, 80);
        String signed = server.last("LOCAL_UPDATE_SIGNATURE_ELEMENT", "T1").toJson().getJSONObject("params").getString("svg_tag");
        assertTrue(signed.contains("href=\"signature") && signed.contains("id=\"T1\""));
    }

    @Test
    public void myFieldsOnTwoPagesAreSignedFromTheFilesTab() throws Exception {
        // a new user, who has drawn no signature yet
        AnnotationManager.getInstance().setSignaturePath(null);
        server.answerAtOnce("RETRIEVE_LIST");
        ActivityController<BinderActivity> screen = FilesTabTest.openFilesTab(server);
        BinderActivity chat = screen.get();
        // Signature Files, and my file there
        RecyclerView files = chat.findViewById(R.id.recyclerView);
        SignedIn.tap(files.findViewHolderForAdapterPosition(0).itemView);
        SignedIn.tap(files.findViewHolderForAdapterPosition(1).itemView);
        Activity pages = openForSigning(shadowOf(chat).getNextStartedActivity());
        // the sign panel: Cancel, and Finish once my fields are signed
        View panel = pages.findViewById(R.id.actionbar_view);
        assertTrue(panel.isShown());
        assertEquals("Cancel", ((TextView) panel.findViewById(R.id.btn_left_text)).getText().toString());
        TextView finish = panel.findViewById(R.id.btn_right_text);
        assertEquals("Finish", finish.getText().toString());
        assertFalse(finish.isShown());
        // a tap on my first field opens the pad, where I sign; Done fills the field
        tapField(shownPage(pages), 150, 80);
        ShadowActivity.IntentForResult signing = shadowOf(pages).getNextStartedActivityForResult();
        String drawn = "href=\"" + SignedIn.signOnThePad(pages, signing.intent);
        // the next signature is my field on the second page, which a tap signs with the signature drawn
        TextView next = pages.findViewById(R.id.btn_next_sign);
        SignedIn.tap(next);
        assertEquals("Next", next.getText().toString());
        AnnotationView page = shownPage(pages);
        assertEquals("T3", page.getCurrentElementId());
        tapField(page, 150, 630);
        // both fields reach the server, and Finish shows
        String first = server.last("LOCAL_UPDATE_SIGNATURE_ELEMENT", "T1").toJson().getJSONObject("params").getString("svg_tag");
        assertTrue(first.contains(drawn) && first.contains("id=\"T1\""));
        assertTrue(server.last("LOCAL_UPDATE_SIGNATURE_ELEMENT", "T3").toJson().getJSONObject("params").getString("svg_tag").contains(drawn));
        server.property("B1", "E1", "elements_count", 2).property("B1", "T1", "is_signed", true).property("B1", "T3", "is_signed", true)
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"pages\":[{\"id\":\"P1\"},{\"id\":\"P2\"}],\"signee\":[{\"id\":\"E1\"}],\"elements\":[{\"id\":\"T1\"},{\"id\":\"T3\"}]}}");
        server.answer(server.last("RETRIEVE_LIST", "signatures"), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"signatures\":[{\"id\":\"S1\",\"operation\":\"UPDATE\"}]}}", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finish.isShown());

        // Finish submits the file, and the screen closes with nothing deleted and nothing asked
        shadowOf(pages).clearNextStartedActivities();
        SignedIn.tap(finish);
        assertEquals("S1", server.last("SUBMIT_SIGNED_SIGNATURE_ELEMENTS", "").toJson().getString("object_id"));
        assertTrue(pages.isFinishing());
        assertNull(shadowOf(pages).getNextStartedActivity());
        for (String type : server.types()) {
            assertFalse(type, type.startsWith("DELETE"));
        }
        // the chat closed leaves the bus
        screen.pause().stop().destroy();
    }

    /** Starts the pages screen that the intent opens for signing, with the binder up to date. */
    @Test
    public void aSigneeWithNoSignatureYetIsListedUnderTheFile() throws Exception {
        // my signee has no current signature yet
        server.property("B1", "E1", "current_signature", "").answerAtOnce("RETRIEVE_LIST");
        ActivityController<BinderActivity> screen = FilesTabTest.openFilesTab(server);
        // Signature Files: my file, with me listed under it
        RecyclerView files = screen.get().findViewById(R.id.recyclerView);
        SignedIn.tap(files.findViewHolderForAdapterPosition(0).itemView);
        TextView status = files.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_status);
        assertTrue(status.isShown());
        assertEquals("VOID", status.getText().toString());
        // the chat closed leaves the bus
        screen.pause().stop().destroy();
    }

    private Activity openForSigning(Intent intent) {
        Activity pages = SignedIn.start(PagerActivity.class, intent).get();
        for (Request request : new ArrayList<>(server.sent)) {
            if (request.getType().equals("SUBSCRIBE_BOARD")) {
                server.answer(request, "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}", true);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pages;
    }

    /** The page that the screen shows, once the pager has slid to it, frame by frame as the screen is drawn. */
    private static AnnotationView shownPage(Activity pages) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = pages.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewGroup pager = pages.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(com.belrazo.core.R.id.annotation_view);
            if (page.getGlobalVisibleRect(new Rect())) {
                return (AnnotationView) page;
            }
        }
        return null;
    }

    /** A finger's tap on the page, at its point (x, y). */
    private static void tapField(AnnotationView page, float x, float y) {
        float[] point = {x, y};
        page.mapPoints(point, true);
        // a finger reaches the field only where the page shows it
        assertTrue(point[0] + ", " + point[1], point[0] >= 0 && point[0] <= page.getWidth() && point[1] >= 0 && point[1] <= page.getHeight());
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point[0], point[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
