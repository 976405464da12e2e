/*
 * Callbacks the agent presenter drives: progress from ProgressView, the download-link message, and
 * the initial, added, changed and removed computer lists.
 */
package com.belrazo.binder.ui.agent;

import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface AgentLoginView extends ProgressView {

	void showDownloadLink(String tag);

	void onAgentsLoaded(List<ClientDevice> devices);

	void onAgentsAdded(List<ClientDevice> devices);

	void onAgentsChanged(List<ClientDevice> devices);

	void onAgentsRemoved(List<ClientDevice> devices);
}
