package com.belrazo.binder.ui.conversation.settings;

/**
 * What the settings table needs to know of its binder.
 */
public interface SettingsHost {

    /**
     * The binder holds files to sign; it then has no category row.
     */
    boolean hasSignedElements();

    boolean isTeam();

    /**
     * The owner turned approval of new members on or off.
     */
    void onApproveSwitchChanged(boolean on);
}
