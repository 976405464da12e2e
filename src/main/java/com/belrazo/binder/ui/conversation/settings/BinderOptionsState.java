package com.belrazo.binder.ui.conversation.settings;

/**
 * What the current user may do in a binder's settings.
 */
public interface BinderOptionsState {

    /**
     * Owners and editors may change the binder and its members' roles.
     */
    boolean canEdit();

    boolean canInvite();

    /**
     * The user is the binder's owner delegate.
     */
    boolean canManage();

    /**
     * The binder has owner delegation; its delegate is marked among the members.
     */
    boolean isAdminMode();
}
