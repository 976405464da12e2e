package com.belrazo.binder.ui.conversation.settings;

/**
 * The settings of a group binder beyond its members: who started it, whether the user may leave
 * it, and the approval of new members.
 */
public interface BinderSettingsPresenter extends SettingsHost {

    boolean canLeave();

    boolean getApproveState();

    /**
     * Who started the binder and when, or null until the binder is loaded.
     */
    String getCreatedInfo();

    void requestDeleteBinder();

    void deleteOrLeaveBinder();
}
