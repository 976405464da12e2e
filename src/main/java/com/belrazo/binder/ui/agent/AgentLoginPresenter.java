package com.belrazo.binder.ui.agent;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Loads the user's desktop agents and passes list changes to the view.
 */
public interface AgentLoginPresenter extends Presenter<AgentLoginView, Member> {

	/**
	 * Passes the desktop app download link to the attached view.
	 */
	void sendDownloadLink();
}
