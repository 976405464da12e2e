/*
 * Contract for sending a join or decline for one organization, identified by its id, on behalf of
 * a JoinBusinessOrgView.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

public interface JoinBusinessOrgPresenter extends Presenter<JoinBusinessOrgView, Void> {
    public void joinOrg(String orgId);

    public void declineOrg(String orgId);
}
