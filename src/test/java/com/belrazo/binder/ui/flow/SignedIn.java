package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.ui.chat.SendMessageTest;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.isdk.SdkApi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The scripted server of the home tests with a user signed in (the SDK reports itself connected
 * and online, as the home screen, the meets and the flows' actions check), and the app's screens
 * started on it.
 */
public final class SignedIn {
    private SignedIn() {
    }

    /** Installs the server with the user "me" signed in. */
    public static ScriptedSdk install(ScriptedSdk server) throws Exception {
        server.property("me", "", "user_id", "me").install();
        online();
        return server;
    }

    /** The installed server's session is online, as once the server has accepted the user. */
    public static void online() throws Exception {
        Field field = BinderSdk.class.getDeclaredField("sdk");
        field.setAccessible(true);
        final SdkApi scripted = (SdkApi) field.get(null);
        field.set(null, Proxy.newProxyInstance(SdkApi.class.getClassLoader(), new Class<?>[]{SdkApi.class},
                (proxy, method, args) -> method.getName().equals("isOnline") ? (Object) true
                        : method.getName().equals("getConnectionState") ? SdkApi.ConnectionState.CONNECTED
                        : method.getName().equals("getSyncState") ? SdkApi.DataState.ONLINE : method.invoke(scripted, args)));
    }

    /** Starts the activity to its resumed, visible state. */
    public static <A extends Activity> ActivityController<A> start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Opens the chat of the flow's binder, whose feed shows an activity of the flow, and taps that row, as a user
     * does to open the flow's details: the details screen that the tap started, showing the given fragment, with the
     * binder up to date.
     */
    public static FragmentActivity openFlowFromChat(ScriptedSdk server, String binderId, String flowId,
            Class<?> details) throws Exception {
        ActivityController<BinderActivity> screen = tapFlowInChat(server, binderId, flowId);
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        // the closed chat leaves the bus and the server
        screen.pause().stop().destroy();
        return startFlowDetails(server, intent, details);
    }

    /**
     * Opens the chat of the flow's binder, whose feed shows an activity of the flow, and taps that row: the chat,
     * still open, which has started the flow's details. The caller closes it.
     */
    public static ActivityController<BinderActivity> tapFlowInChat(ScriptedSdk server, String binderId, String flowId)
            throws Exception {
        server.property("me", "ub1", "board_id", binderId).property(binderId, "FD1", "type", 630)
                .property(binderId, "FD1", "flow", flowId).property(binderId, "FD1", "is_server_feed", true);
        ActivityController<BinderActivity> screen = SendMessageTest.openChat(server);
        BinderActivity chat = screen.get();
        server.push("RETRIEVE_BOARD_FEEDS_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"feeds\":[{\"id\":\"FD1\",\"operation\":\"ADD\"}]}}");
        shadowOf(Looper.getMainLooper()).idle();
        tap(shownRow((ListView) chat.findViewById(R.id.chat_list), 0).findViewById(R.id.layout_info_container));
        return screen;
    }

    /** The flow's details screen that the intent starts, showing the given fragment, with the binder up to date. */
    @SuppressWarnings("unchecked")
    public static FragmentActivity startFlowDetails(ScriptedSdk server, Intent intent, Class<?> details) throws Exception {
        assertEquals(details.getName(), intent.getStringExtra("primary_fragment_clazz"));
        FragmentActivity activity = (FragmentActivity) start(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        server.push("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps a view that the screen shows at its own size, as a user can, and lets the tap's work run. */
    public static void tap(View view) {
        // shown, with a size, and not scrolled or pushed out of its window
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect()));
        if (view.getParent() instanceof AbsListView && !view.hasOnClickListeners()) {
            // a list's row: the finger lands on its middle, and the list clicks the row unless a
            // control in the row takes the touch or the focus
            float x = view.getLeft() + view.getWidth() / 2f;
            float y = view.getTop() + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            ((View) view.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            ((View) view.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a part of a text that the screen shows, such as a link or a button in a message: the finger lands on the
     * part's first letter.
     */
    public static void tapText(TextView view, String part) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect()));
        int offset = view.getText().toString().indexOf(part);
        assertTrue(view.getText() + " holds no " + part, offset >= 0);
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a view that the screen shows at its own size, long, as a user can, and lets the press's work run. */
    public static void longPress(View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect()));
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs on the signature screen that the intent starts, as a user does: a stroke on its pad, then Done. Its
     * result goes back to the screen that started it; returns the name of the picture saved.
     */
    public static String signOnThePad(Activity caller, Intent signing) {
        Activity pad = start(MXStackActivity.class, signing).get();
        View drawing = pad.findViewById(R.id.mxv_draw);
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 40, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 20, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 160, 50, 0));
        tap(pad.findViewById(R.id.btn_right_text));
        shadowOf(caller).receiveResult(signing, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return new File(shadowOf(pad).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH")).getName();
    }

    /** The view under the given one that shows the text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the list, as a user does, to the row at the position: the row as the screen shows it. */
    public static View shownRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
