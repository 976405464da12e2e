package com.belrazo.binder.model.service;

import java.util.Map;

/**
 * The user's audit log, followed through one subscription; each pushed entry goes to the
 * AuditLogListener as an AuditLogEvent.
 */
public interface AuditLogService {

    /**
     * One entry of the audit log: the action, the binder and feed it concerns, and its extra
     * information.
     */
    class AuditLogEvent {
        public int actionId;
        public String boardId;
        public long feedId;
        public Map<String, String> extraInfo;
    }

    /**
     * Receives each entry pushed to the audit log.
     */
    interface AuditLogListener {
        void onLogEvent(AuditLogEvent event);
    }

    void setListener(AuditLogListener listener);

    /**
     * Subscribes to the audit log, once: repeated calls keep the one subscription.
     */
    void subscribe();

    void unsubscribe();
}
