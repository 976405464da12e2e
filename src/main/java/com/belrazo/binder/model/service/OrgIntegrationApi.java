package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Board;

import java.util.List;

public interface OrgIntegrationApi {

    /**
     * Receives the changes pushed after retrieveIntegrations has subscribed. Each call carries
     * only the boards affected by one pushed update.
     */
    public interface IntegrationListener {
        /**
         * Called when new integrations added
         *
         * @param entries the changed integrations
         */
        public void onIntegrationsAdded(List<Board> entries);

        /**
         * Called when some integrations removed
         *
         * @param entries the changed integrations
         */
        public void onIntegrationsRemoved(List<Board> entries);
        /**
         * Called when some integrations updated
         *
         * @param entries the changed integrations
         */
        public void onIntegrationsUpdated(List<Board> entries);

        /**
         * Called when some integration changed
         *
         * @param entry the changed integration
         */
        public void onIntegrationChanged(Board entry);
    }

    /**
     * Initializes the api for the given org.
     *
     * @param orgId the org id, must not be null
     * @param listener the listener for integration changes
     */
    public void init(String orgId, IntegrationListener listener);

    /**
     * @param callback The callback method to be invoked.
     */
    public void retrieveIntegrations(final AsyncCallbacks.Callback<List<Board>>
                                             callback);

    /**
     * The board is identified to the server by its group board sequence. The callback may be null.
     */
    public void addIntegration(Board entry,
                               final AsyncCallbacks.Callback<Void> callback);

    /**
     * Same identification and callback rules as addIntegration.
     */
    public void removeIntegration(Board entry,
                                  final AsyncCallbacks.Callback<Void> callback);

    /**
     * Ends the current subscription. Call retrieveIntegrations again to get the list and resume
     * updates.
     */
    public void refresh();

}
