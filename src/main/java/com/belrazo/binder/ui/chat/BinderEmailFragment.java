/*
 * Displays an email address passed in the fragment arguments and offers two buttons: one copies
 * the address to the clipboard and shows a toast, the other opens the system contact editor with
 * the address filled in. The view is inflated in onCreateView and wired up in onViewCreated, where
 * this fragment becomes the click listener for both buttons. The action bar config adds Back and
 * Cancel text buttons, and their clicks also arrive in onClick, which dispatches on the view id.
 */
package com.belrazo.binder.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

/**
 * Shows the binder email address, user can copy it or add it as a contact
 */
public class BinderEmailFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is stored in mRootView, a field of the base class, before it is
        // returned. attachToRoot is false because the container adds the view itself.
        mRootView = inflator.inflate(R.layout.binder_email_address, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        //binder email address
        TextView tvEmailAddress = (TextView) root.findViewById(R.id.tv_binder_email);
        tvEmailAddress.setText(getEmailAddress());

        Button btnAddToContacts = (Button)root.findViewById(R.id.btn_add_to_contacts);
        btnAddToContacts.setOnClickListener(this);

        Button btnCopyToClipboard = (Button)root.findViewById(R.id.btn_copy_to_clipboard);
        btnCopyToClipboard.setOnClickListener(this);
    }

    /**
     * Reads the "binder_email" argument on every call, so the label, the copied text and the
     * contact prefill all use the same value. With no arguments or no such key it returns an empty
     * string.
     */
    private String getEmailAddress() {
        if (getArguments() == null) {
            return "";
        }
        return getArguments().getString("binder_email", "");
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean root) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView view) {
                view.setTitle(R.string.Email);

                // When root is true only Cancel is shown. Otherwise Back appears on the left and
                // Cancel on the right.
                if (!root) {
                    // show back button
                    view.showLeftTextButton(R.string.Back);
                } else {
                    // no back button
                    view.hideLeftButton();
                }
                view.showRightTextButton(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            ClipboardUtils.copyText(SdkDelegate.getContext(), getEmailAddress());
            NavigationUtils.showLongToast(SdkDelegate.getContext(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {//back button at action bar
            // Back pops only this fragment, while Cancel below finishes the whole host activity.
            NavigationUtils.popFragment(getActivity());
        } else if (id == R.id.btn_right_text) {//cancel button at action bar
            NavigationUtils.finishActivity(getActivity());
        }
    }

    private void addToContacts() {
        // ACTION_INSERT_OR_EDIT with the contact item type lets the user pick an existing contact
        // or create a new one.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        String mail = getEmailAddress();
        // The address is added as a work email only when it is non-empty, so a missing argument
        // opens an empty editor.
        if (!TextUtils.isEmpty(mail)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mail);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        // If no app can handle the intent, startActivity throws ActivityNotFoundException and a
        // Failed toast is shown instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NavigationUtils.showLongToast(SdkDelegate.getContext(), R.string.Failed);
        }
    }
}
