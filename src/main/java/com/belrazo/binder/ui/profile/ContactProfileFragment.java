/*
 * Profile screen for a contact that can offer removal and a close-style action bar, each switched
 * on by a boolean fragment argument. When "show_remove_from_contacts" is set, onViewCreated
 * reveals the remove text. Tapping it opens a confirmation dialog whose positive button tells the
 * presenter to remove the contact.
 */
package com.belrazo.binder.ui.profile;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactProfileFragment extends BaseMemberProfileFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean canRemoveContact() {
        // Missing arguments and a missing key both mean no remove option.
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("show_remove_from_contacts", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has looked up removeFromContactsText and hidden it by default.
        if (canRemoveContact()) {
            setRemoveVisibility(View.VISIBLE);
            setRemoveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveContactDialog();
                }
            });
        }
    }


    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        // The tag check ignores positive clicks from other dialogs this fragment listens to; the
        // presenter is null after onDestroy.
        if ("remove_contact_confirm_dlg".equals(fragment.getTag())
                && presenter != null) {
            presenter.onRemoveContactConfirmed();
        }
    }

    private void showRemoveContactDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.do_you_want_to_delete_the_contact);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.build(), "remove_contact_confirm_dlg");
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTopFragment) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Profile);
                // With "show_right_btn_as_normal", a Close text button replaces the left Back
                // button; the base onClick sends both ids to onBackAction.
                if (shouldShowRightButtonAsNormal()) {
                    actionBar.showRightTextButton(R.string.Close);
                    actionBar.hideLeftButton();
                } else {
                    actionBar.showLeftBackButton(R.string.Back);
                    actionBar.hideRightButton();
                }
            }
        };
    }

    private boolean shouldShowRightButtonAsNormal() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("show_right_btn_as_normal", false);
    }
}
