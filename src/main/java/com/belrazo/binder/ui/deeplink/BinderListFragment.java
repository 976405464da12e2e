/*
 * Lets the user pick a binder for pending URIs, reusing the binder picker list, and hands the
 * choice back to the calling activity as its result. A row tap or a newly created binder both go
 * through openBinder. openBinder checks permission, then finishes with RESULT_OK and the binder
 * wrapped under extra_open_in_binder. A null row item finishes with RESULT_CANCELED instead.
 * Tapping the right text button clears the pending URIs in SdkDelegate before the base class
 * handles the click.
 */
package com.belrazo.binder.ui.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class BinderListFragment extends SelectBinderFragment {

    private static final String logTag = "";

    @Override
    public void onClick(View v) {
        if (R.id.btn_right_text == v.getId()) {
            // Drops the queued URIs before the base class handles the click, so they are not left
            // pending after this screen closes.
            SdkDelegate.getInstance().setPendingUris(null);
        }
        super.onClick(v);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AppUtils.hideKeyboard(getActivity(), v);
        UserBoard binder = (UserBoard) getListAdapter().getItem(position);

        if (binder == null) {
            NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_CANCELED, null);
            return;
        }

        openBinder(binder);
    }

    @Override
    protected boolean showCurrentBinder() {
        return false;
    }

    @Override
    public void onBinderCreated(UserBoard vo) {
        Log.v(logTag, "onNewBoardCreated()");
        openBinder(vo);
    }

    private void openBinder(UserBoard board) {
        // should check permission before open
        if (!super.hasPermission(board)) {
            Log.w(logTag, "onBinderClick(), you're viewer!");
            return;
        }

        Intent intent = new Intent();
        // Starting from the fragment's arguments sends the caller's extras back together with the
        // chosen binder.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(board);
        bundle.putParcelable("extra_open_in_binder", Parcels.wrap(vo));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_OK, intent);
    }
}
