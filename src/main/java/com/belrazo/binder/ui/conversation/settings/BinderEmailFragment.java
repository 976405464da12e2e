/*
 * Shows a binder's email address, read from the "binder_email" argument, with buttons to add it to
 * the device contacts or copy it to the clipboard. onViewCreated wires both buttons to this
 * fragment's onClick, which also pops the fragment on the action bar's Back button. Back is shown
 * only when the fragment is not the root, and the right button is always hidden. The toast raised
 * by copying or by a failed contact insert is cancelled when the fragment is destroyed.
 */
package com.belrazo.binder.ui.conversation.settings;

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

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BinderEmailFragment extends BaseFragment implements View.OnClickListener, ActionBarProvider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView mailAddressText = (TextView) view.findViewById(R.id.tv_binder_email);
        mailAddressText.setText(getBinderEmail());

        Button button = (Button) view.findViewById(R.id.btn_add_to_contacts);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.btn_copy_to_clipboard);
        button.setOnClickListener(this);

    }

    /**
     * Returns "" when there are no arguments or no "binder_email" key. Each caller reads the
     * argument again instead of using a cached copy.
     */
    private String getBinderEmail() {
        if (getArguments() == null) {
            return "";
        }
        String binderEmail = getArguments().getString("binder_email", "");
        return binderEmail;
    }

    @Override
    public ActionBarConfig getActionBarConfig(final boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Email);
                if (!isRoot) {
                    actionBar.showLeftBackButton(R.string.Back);
                }
                actionBar.hideRightButton();
            }
        };
    }

    /**
     * Copying uses the application context from SdkDelegate and then confirms with a single toast;
     * btn_left_text is the action bar Back button.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            ClipboardUtils.copyText(SdkDelegate.getInstance().getApplication(), getBinderEmail());
            NavigationUtils.showSingleToast(getContext(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {
            NavigationUtils.popFragment(getActivity());
        }
    }

    /**
     * Opens the system insert-or-edit contact screen. The address is attached as a work email only
     * when it is non-empty, so an empty address still opens the screen with nothing filled in.
     */
    private void addToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        String email = getBinderEmail();
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        // When no app handles the intent, the ActivityNotFoundException is caught and a Failed
        // toast is shown instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NavigationUtils.showSingleToast(getContext(), R.string.Failed);
        }
    }

    @Override
    public void onDestroy() {
        // The toast is cancelled after the base teardown so a copy or failure message does not
        // stay on screen after the fragment is gone.
        super.onDestroy();
        NavigationUtils.cancelToast();
    }

}
