package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.search.binder.BinderSearchFragment;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

/**
 * Registers itself with ActionListenerManager under the chat id and the "ChatSearchController"
 * key. cleanup removes that same entry, so each instance must be cleaned up to be released.
 */
public class ChatSearchControllerImpl extends BaseSearchControllerImpl implements ChatSearchController {

    private final Chat chat;

    public ChatSearchControllerImpl(Chat chat) {
        this.chat = chat;
        ActionListenerManager.getInstance().putObject(chat.getId(), "ChatSearchController", this);
    }

    public Chat getChat() {
        return chat;
    }

    @Override
    public Fragment createSearchFragment() {
        UserBoard userBinder = ((ChatImpl) chat).getUserBinder();
        Bundle args = new Bundle();
        LabelItemVo labelItemVo = new LabelItemVo();
        // The search is scoped to this chat's board id only. The label name is left empty.
        labelItemVo.setName("");
        labelItemVo.setBinderId(userBinder.getBoardId());
        args.putParcelable("entity", Parcels.wrap(labelItemVo));
        Fragment fragment = new BinderSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        ActionListenerManager.getInstance().removeObject(chat.getId(), "ChatSearchController");
    }
}
