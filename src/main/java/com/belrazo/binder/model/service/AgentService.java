package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.Member;

import java.util.List;

/**
 * Tracks the agents of one binder through a list subscription and sends folder, passcode and
 * import requests to them. Results come back through callbacks.
 */
public interface AgentService extends AsyncCallbacks {

    public String getTag();

    /**
     * The given member supplies the object id for the subscription and for agents created from
     * replies. It has to be set before subscribe.
     */
    void setListener(Member binder, AgentListener listener);

    void subscribe(Callback<List<ClientDevice>> callback);

    void onAgentChanged(final ClientDevice localAgent);

    /**
     * Call this to set new passcode of agent.
     */
    void setPasscode(final ClientDevice agent, final String passcode);

    /**
     * Call this to list files of agent.
     */
    void listAgentRootFolder(final ClientDevice agent, final AgentFolderCallback callback);

    /**
     * Call this to import an entry of the agent into the given binder.
     */
    void importEntryTo(final ClientDevice agent, final BinderEntry entry, String boardId,
                        final AsyncCallbacks.Callback<Void> callback);

    /**
     * Call this to list files of an entry.
     */
    void listFolder(final BinderEntry entry, final EntryFolderCallback callback);

    /**
     * Cancel change notification of agents
     */
    void unsubscribe();

    //<editor-fold desc="Interface">

    interface AgentFolderCallback {
        void onCompleted(final ClientDevice agent);

        void onError(int errorCode, String errorMsg);
    }

    interface EntryFolderCallback {
        void onCompleted(final BinderEntry entry);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Receives batches of agent changes produced from subscription pushes.
     */
    interface AgentListener {
        void onAgentsAdded(final List<ClientDevice> list);

        void onAgentsUpdated(final List<ClientDevice> list);

        void onAgentsRemoved(final List<ClientDevice> list);
    }

    //</editor-fold>
}
