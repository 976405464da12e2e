/*
 * Builds the favorites fragment for the signed-in user and keeps two listeners, one for opening a
 * feed and one for message history beyond permission, which other code reads back through the
 * public getters. The constructor registers this instance with ActionListenerManager under the key
 * MyFavoritesController. cleanup clears both listeners and then removes that entry, so the
 * controller stays registered from construction until cleanup.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.search.MyFavoritesFragment;
import com.belrazo.binder.ui.vo.ContactItemVo;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class MyFavoritesControllerImpl implements MyFavoritesController {
    private static final String TAG = MyFavoritesControllerImpl.class.getSimpleName();
    private ActionListener<FeedData> openFeedActionListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    public MyFavoritesControllerImpl() {
        // register listener to ActionListenerManager.
        ActionListenerManager.getInstance().putObject(null, "MyFavoritesController", this);
    }

    @Override
    public Fragment createMyFavoritesFragment() {
        Log.i(TAG, "Create Mentions Fragment...");

        MyFavoritesFragment fragment = new MyFavoritesFragment();

        // set entity value
        Member me = InteractorFactory.getInstance().makeMyProfileInteractor().getSettings();
        // The fragment's only argument is the current user's id and object id, copied into a
        // ContactItemVo and wrapped with Parceler under the key entity, the same shape the
        // mentions controller builds; if the profile settings Member is null, this throws before
        // the arguments are set.
        Bundle bundle = new Bundle();
        ContactItemVo contactItemVo = new ContactItemVo();
        contactItemVo.setId(me.getId());
        contactItemVo.setObjectId(me.getObjectId());
        bundle.putParcelable("entity", Parcels.wrap(contactItemVo));

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        this.openFeedActionListener = listener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> openForbiddenMessageListener) {
        this.messageHistoryBeyondPermissionEventListener =  openForbiddenMessageListener;
    }

    @Override
    public void cleanup() {
        // Both listeners are nulled so the getters return null after cleanup, and only then is the
        // manager entry removed.
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);

        // remove from ActionListenerManager
        ActionListenerManager.getInstance().removeObject(null, "MyFavoritesController");
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return  messageHistoryBeyondPermissionEventListener;
    }
}
