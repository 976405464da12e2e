/*
 * List item for the phone contacts entry: createView inflates the row and keeps it, load sets its
 * logo background and title, and release drops the kept view. load does nothing before createView
 * or after release, so createView must come first for anything to show.
 */
package com.belrazo.binder.ui.contract;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;

public class MobileContactsItem implements SimpleContract {
    @Override
    public View createView(Fragment fragment, LayoutInflater inflater) {
        // With a null parent the row is inflated unattached, and its root layout params are not
        // applied until the caller adds it to a container.
        mView = inflater.inflate(R.layout.item_other_contact_list, null);
        return mView;
    }

    /**
     * Shows the phone contacts' icon and label in the view that createView made.
     */
    @Override
    public void load() {
        if (mView == null) {
            return;
        }
        RoundedImageView roundedImageView = (RoundedImageView) mView.findViewById(R.id.iv_logo);
        roundedImageView.setBackgroundResource(R.drawable.contacts_cell_phone);
        ((TextView) mView.findViewById(R.id.tv_title)).setText(R.string.Mobile_Contacts);
    }

    @Override
    public void release() {
        mView = null;
    }

    private View mView;
}
