package com.belrazo.binder.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The contacts screen in an activity of its own (the navigator's screen 108): its first fragment is
 * the standalone contacts list, given the intent's extras as arguments.
 */
public class ContactsActivity extends MXStackActivity {
    private static final String TAG = "ContactsActivity";

    @Override
    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (savedInstanceState == null && intent != null
                && TextUtils.isEmpty(intent.getStringExtra("primary_fragment_clazz"))) {
            Bundle args = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            intent.putExtra("primary_fragment_clazz", StandaloneContactsFragment.class.getName());
            intent.putExtra("primary_fragment_args", args);
        }
        super.setupPrimaryFragment(savedInstanceState);
    }
}
