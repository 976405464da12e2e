/*
 * Presenter contract for creating an organization and inviting the chosen members.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.IndexedItem;

import java.util.List;

public interface CreateOrgPresenter extends Presenter<CreateOrgView, Void>{

    void createOrg(String name, List<IndexedItem<?>> members);

}
