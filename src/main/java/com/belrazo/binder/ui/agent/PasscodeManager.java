/*
 * Keeps passcode sessions in a static list shared by every instance, one per agent id, each
 * holding the passcode, the last-use timestamp and a verified flag. A cached passcode is returned
 * only within five minutes of its last touch. cachePasscode stores or removes it, touchSession
 * refreshes the timestamp, and markVerified replaces the session with a copy holding the new flag.
 * Most methods return early when there are no sessions, no binder, or the binder has no passcode.
 */
package com.belrazo.binder.ui.agent;

import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.service.AgentService;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches passcodes per agent in memory, together with the time of their last use.
 */

public class PasscodeManager {

    private static final String TAG = "c";

    private ClientDevice binder;

    /**
     * Static, so sessions outlive each PasscodeManager and are matched by agent id; the list stays
     * null until the first cachePasscode call on a passcode-protected binder.
     */
    private static List<PasscodeSession> sessions; //cache to memory, so keep it only session scope.

    private AgentService repository;

    public PasscodeManager(ClientDevice binder, AgentService repository) {
        this.binder = binder;
        this.repository = repository;
    }

    /**
     * Returns true when the cached passcode is empty, after notifying the repository and
     * dropping the session. Otherwise it resends the cached passcode and refreshes its timestamp.
     */
    public boolean unlockBinder() {
        // A binder without a passcode needs no unlock and returns false before any repository
        // call.
        if (binder != null && !binder.hasPasscode())
            return false;

        String passcode = getCachedPasscode();
        if (binder != null) {
            if (org.apache.commons.lang3.StringUtils.isEmpty(passcode)) {
                repository.onAgentChanged(binder);
                cachePasscode(null);
                return true;
            } else {
                repository.setPasscode(binder, passcode);
                touchSession();
                return false;
            }
        } else {
            repository.onAgentChanged(binder);
            cachePasscode(null);
            return true;
        }
    }

    public String getCachedPasscode() {
        if (sessions == null) return null;

        if (binder == null || !binder.hasPasscode())
            return null;

        PasscodeSession session = findSession();
        if(session == null)return null;

        long lastTime = session.getTimestamp();
        long curerntTime = System.currentTimeMillis();
        Log.d(TAG, String.valueOf(curerntTime - lastTime) + " millsencond past since last operation");
        //the cached passcode expires after 5 minutes.
        if (curerntTime - lastTime <= (5 * 60 * 1000)) {
            // Example: touched at 1,000,000 ms and read at 1,300,000 ms gives 300,000 ms, exactly
            // the limit, so the passcode is returned; one millisecond later the result is null.
            return session.getPasscode();
        }

        return null;
    }

    public PasscodeSession findSession(){
        // Needs sessions to be non-null and binder to be set, which the callers in this class
        // ensure first; returns the first session whose user id equals the agent id.
        String userId = binder.getAgentId();
        PasscodeSession sessionFound = null;
        for(PasscodeSession session: sessions){
            if(session.getUserId().equals(userId)) {
                sessionFound = session;
                break;
            }
        }

        return sessionFound;
    }

    public void cachePasscode(String passcode) {
        if (binder == null || !binder.hasPasscode())
            return;

        if (sessions == null) {
            sessions = new ArrayList<PasscodeSession>();
        }

        String userId = binder.getAgentId();
        PasscodeSession sessionFound = findSession();

        // An empty passcode removes the agent's session instead of storing one.
        if (org.apache.commons.lang3.StringUtils.isEmpty(passcode)) {
            if (sessionFound != null) {
                sessions.remove(sessionFound);
            }

            return;
        }

        if (sessionFound == null) {
            sessionFound = new PasscodeSession();
        }

        sessionFound.setUserId(userId);
        sessionFound.setPasscode(passcode);
        sessionFound.setTimestamp(System.currentTimeMillis());

        // contains prevents a second add when an existing session was updated in place.
        if (!sessions.contains(sessionFound)) {
            sessions.add(sessionFound);
        }
    }

    public void touchSession() {
        if (sessions == null) return;

        if (binder == null || !binder.hasPasscode())
            return;

        PasscodeSession session = findSession();
        if(session == null)return;

        session.setTimestamp(System.currentTimeMillis());
    }

    public void markVerified(boolean verified) {
        if (sessions == null) return;

        if (binder == null || !binder.hasPasscode())
            return;
        PasscodeSession session = findSession();
        if(session == null)return;

        // A fresh copy with a new timestamp replaces the old session at the end of the list, so
        // marking also counts as a use and restarts the five-minute window.
        PasscodeSession newSession = new PasscodeSession();
        newSession.setUserId(session.getUserId());
        newSession.setTimestamp(System.currentTimeMillis());
        newSession.setPasscode(session.getPasscode());
        newSession.setVerified(verified);

        sessions.remove(session);
        sessions.add(newSession);
    }

    public boolean needsPasscode() {

        if (sessions == null || binder == null) return false;

        // A binder without a passcode yields true, while a protected binder yields the session's
        // verified flag, or false when no session exists.
        if (!binder.hasPasscode()) return true;

        PasscodeSession session = findSession();
        if(session == null) return false;

        return session.isVerified();
    }
}
