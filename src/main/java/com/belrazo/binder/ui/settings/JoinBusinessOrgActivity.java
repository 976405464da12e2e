/*
 * Opens a JoinBusinessOrgFragment for one organization, given its id and name, and keeps that
 * fragment across recreation. start packs both values into intent extras, and the whole extras
 * bundle becomes the fragment's arguments.
 */
package com.belrazo.binder.ui.settings;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class JoinBusinessOrgActivity extends MXStackActivity {
    private static final String TAG = JoinBusinessOrgActivity.class.getSimpleName();

    private JoinBusinessOrgFragment fragment;
    /**
     * Keys under which start stores the name and the id; the fragment reads them from its argument
     * bundle.
     */
    public static String EXTRA_ORG_NAME = "arg_org_name";
    public static String EXTRA_ORG_ID = "arg_org_id";

    public static void start(Context context, String orgId, String orgName) {
        Intent intent = new Intent(context, JoinBusinessOrgActivity.class);
        intent.putExtra(EXTRA_ORG_NAME, orgName);
        intent.putExtra(EXTRA_ORG_ID, orgId);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; an activity context starts it in its current task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        // Pushed only on first creation; after recreation the restored instance is found by its
        // tag instead.
        if (savedInstanceState == null) {
            fragment = (JoinBusinessOrgFragment) Fragment.instantiate(this,
                    JoinBusinessOrgFragment.class.getName(), getIntent().getExtras());
            super.push(fragment, JoinBusinessOrgFragment.TAG);
        } else {
            fragment = (JoinBusinessOrgFragment) super.findFragmentByTag(JoinBusinessOrgFragment.TAG);
        }
    }
}
