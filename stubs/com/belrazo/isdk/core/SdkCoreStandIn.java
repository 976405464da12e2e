package com.belrazo.isdk.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native SDK core library behind MxBinderSdkCoreWrapper's native methods, an
 * engine that talks to the service's servers and can't be had here. The host calls it in place
 * of those methods (under Robolectric through a shadow of the wrapper). It gives each
 * initialization a handle, answers every request sent under a live handle as done, in the
 * wrapper's "[code]json" form, with an empty data object (the answer's items: none), and
 * answers property reads with empty values. The plan request (GET_PLAN_PACK_INFO), which the
 * billing side of the service always answers with its plan pack, it answers as billing does for
 * an account that has bought nothing: a plan pack (plan_pack_info, a JSON object in a string)
 * that holds no plan. It keeps no data and makes none up. What it keeps
 * is whether a user is signed in under the handle, as the service's session: the connection
 * (START) waits while nobody is signed in, and is made once a sign-in (LOGIN, or REGISTER) is
 * accepted; a sign-out (LOGOUT) ends the session. The connection's answer is a state, with no
 * data; once it is made, the connection reports the user's data online (it holds none to load).
 * A sign-out reports on the connection that the session ended (NONE), and the connection waits
 * for the next sign-in.
 */
public final class SdkCoreStandIn {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();
    /** The body of the answer that makes the connection: a state, with no data. */
    private static final String CONNECTED = "{\"code\":\"RESPONSE_SUCCESS\"}";
    /** The body of the connection's event that the user's data is online. */
    private static final String ONLINE = "{\"code\":\"RESPONSE_SUCCESS\",\"state\":\"ONLINE\"}";
    /** The body of the connection's event that the user's session ended. */
    private static final String ENDED = "{\"code\":\"RESPONSE_SUCCESS\",\"state\":\"NONE\"}";
    /** The body of the answer to the plan request: a plan pack with no plan, nothing paid for. */
    private static final String PLAN_PACK = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":"
            + "{\"plan_pack_info\":\"{\\\"plan\\\":[]}\"}}";

    /**
     * The session of a handle: whether a user is signed in, the connection that waits or is
     * made, and the connection's later answers, [answer, connection id] each, not yet handed on.
     */
    private static final class Session {
        boolean signedIn;
        String waitingConnection;
        String connection;
        final List<String[]> events = new ArrayList<>();
    }

    private SdkCoreStandIn() {
    }

    /** A new non-zero handle. */
    public static long init() {
        long handle = NEXT_HANDLE.getAndIncrement();
        SESSIONS.put(handle, new Session());
        return handle;
    }

    public static void uninit(long handle) {
        SESSIONS.remove(handle);
    }

    /**
     * "[10000]" (done) with a success body for a live handle, "[10002]" (error) with an error
     * body for any other. The connection of a handle with nobody signed in is "[10001]"
     * (pending) until a sign-in, and {@link #CONNECTED} once someone is. The plan request is
     * answered with {@link #PLAN_PACK}.
     */
    public static String sendRequest(long handle, String request, String requestId) {
        Session session = SESSIONS.get(handle);
        if (session == null) {
            return "[" + MxBinderSdkCore.ReturnCode.RET_ERROR.getCode() + "]{\"code\":\"RESPONSE_FAILED\"}";
        }
        String type = typeOf(request);
        synchronized (session) {
            if ("START".equals(type) && !session.signedIn) {
                session.waitingConnection = requestId;
                return "[" + MxBinderSdkCore.ReturnCode.RET_PENDING.getCode() + "]{\"code\":\"RESPONSE_PENDING\"}";
            } else if ("START".equals(type)) {
                session.connection = requestId;
                session.events.add(new String[] {ONLINE, requestId});
                return "[" + MxBinderSdkCore.ReturnCode.RET_DONE.getCode() + "]" + CONNECTED;
            } else if ("STOP".equals(type)) {
                session.waitingConnection = null;
            } else if ("LOGIN".equals(type) || "REGISTER".equals(type)) {
                session.signedIn = true;
                if (session.waitingConnection != null) {
                    session.connection = session.waitingConnection;
                    session.waitingConnection = null;
                    session.events.add(new String[] {CONNECTED, session.connection});
                    session.events.add(new String[] {ONLINE, session.connection});
                }
            } else if (type != null && type.startsWith("LOGOUT")) {
                session.signedIn = false;
                if (session.connection != null) {
                    session.events.add(new String[] {ENDED, session.connection});
                }
                session.waitingConnection = session.connection;
                session.connection = null;
            }
        }
        if ("GET_PLAN_PACK_INFO".equals(type)) {
            return "[" + MxBinderSdkCore.ReturnCode.RET_DONE.getCode() + "]" + PLAN_PACK;
        }
        return "[" + MxBinderSdkCore.ReturnCode.RET_DONE.getCode() + "]{\"code\":\"RESPONSE_SUCCESS\",\"data\":{}}";
    }

    /**
     * The connection's answers that the last requests brought about, [answer, connection id]
     * each, in order, once: the connection that a sign-in made is done ({@link #CONNECTED}) and
     * its user's data online ({@link #ONLINE}); a sign-out ended the session ({@link #ENDED}).
     */
    public static List<String[]> takeConnectionEvents(long handle) {
        Session session = SESSIONS.get(handle);
        if (session == null) {
            return Collections.emptyList();
        }
        synchronized (session) {
            List<String[]> events = new ArrayList<>(session.events);
            session.events.clear();
            return events;
        }
    }

    /** The return code of calls that only change a setting: done for a live handle. */
    public static long setting(long handle) {
        return SESSIONS.containsKey(handle) ? MxBinderSdkCore.ReturnCode.RET_DONE.getCode()
                : MxBinderSdkCore.ReturnCode.RET_INVALID.getCode();
    }

    public static String stringProperty() {
        return "";
    }

    public static String[] stringArrayProperty() {
        return new String[0];
    }

    /** The type of a request in the core's JSON form; null for any other (a binary request). */
    private static String typeOf(String request) {
        try {
            return request != null ? new JSONObject(request).optString("type", null) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
