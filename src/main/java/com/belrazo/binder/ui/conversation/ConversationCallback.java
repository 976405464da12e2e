package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;

/**
 * What the tabs of a conversation (its chat, files and to-dos) ask of the conversation screen
 * that holds them.
 */
public interface ConversationCallback {

    /**
     * Leaves the conversation.
     */
    void closeBinder();

    void selectChatTab();

    /**
     * Offers to open the binder that something was copied to.
     */
    void openTargetBinder(UserBoard binder);

    void openTodoComments(BinderTodo todo);

    void openTodoItem(AbsTodo item, boolean openDirectly);

    void openFileBrowser(String type);

    /**
     * The add-file panel of a tab was opened or closed.
     */
    void onAddFileChanged(boolean isOpen);

    void onBinderChanged(Binder binder);

    /**
     * Opens the invite screen, to add members to the binder.
     */
    void inviteMembers(Binder target);
}
