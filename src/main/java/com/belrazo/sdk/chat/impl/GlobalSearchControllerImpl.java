/*
 * Builds the global search tabs fragment and stores an EventListener of string arrays that other
 * code reads back through getOnCreateChatListener. The constructor registers this instance with
 * ActionListenerManager under the key GlobalSearchController, and cleanup removes that entry after
 * clearing the listener, so the registration lasts from construction until cleanup.
 */
package com.belrazo.sdk.chat.impl;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.search.global.GlobalSearchTabsFragment;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

public class GlobalSearchControllerImpl extends BaseSearchControllerImpl implements GlobalSearchController {
    private static final String TAG = GlobalSearchControllerImpl.class.getSimpleName();
    private EventListener<String[]> onCreateChatListener;

    public GlobalSearchControllerImpl() {
        super();
        // register listener to ActionListenerManager.
        ActionListenerManager.getInstance().putObject(null, "GlobalSearchController", this);
    }

    @Override
    public Fragment createSearchFragment() {
        Log.i(TAG, "createGlobalSearchFragment() called");

        // Each call returns a new fragment from newInstance, and this controller keeps no
        // reference to it.
        Fragment fragment = GlobalSearchTabsFragment.newInstance();
        Log.i(TAG, "createGlobalSearchFragment() returned: " + fragment);

        return fragment;
    }

    public EventListener<String[]> getOnCreateChatListener() {
        return onCreateChatListener;
    }

    public void setOnCreateChatListener(EventListener<String[]> onCreateChatListener) {
        this.onCreateChatListener = onCreateChatListener;
    }

    @Override
    public void cleanup() {
        // The base controller's cleanup runs first, then the listener is cleared so the getter
        // returns null, and only then is the manager entry removed.
        super.cleanup();
        setOnCreateChatListener(null);

        // remove from ActionListenerManager
        ActionListenerManager.getInstance().removeObject(null, "GlobalSearchController");
    }
}
