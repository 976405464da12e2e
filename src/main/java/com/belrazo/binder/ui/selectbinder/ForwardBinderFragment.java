/*
 * Binder picker used for forwarding. Choosing a binder that passes hasPermission closes the
 * activity and passes the binder and the fragment arguments to the presenter, which posts them as
 * a bus event; no row shows the accessory.
 */
package com.belrazo.binder.ui.selectbinder;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.util.Log;

/**
 * 转发选择Board
 */
public class ForwardBinderFragment extends SelectBinderFragment {

    @Override
    protected void onBinderSelected(UserBoard b) {
        if (!super.hasPermission(b)) {
            Log.w("forward_binder_fragment", "onBoardSelected(), you're viewer!");
            return;
        }
        NavigationUtils.finishActivity(getActivity());

        if (presenter != null) {
            presenter.openBinderAction(b, getArguments());
        }
    }

    @Override
    protected boolean isSelectable(UserBoard b) {
        return false;
    }

}
