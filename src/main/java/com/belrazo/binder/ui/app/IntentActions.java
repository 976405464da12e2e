package com.belrazo.binder.ui.app;

/**
 * Each action is "belrazo.intent.action.NAME." with a trailing dot. For example, ACTION_OPEN_CHAT
 * is "belrazo.intent.action.OPEN_CHAT.".
 */
public class IntentActions {
    public static final String ACTION_COMPLETE_SIGN = String.format("belrazo.intent.action.%s.", "COMPLETE_SIGN");
    public static final String ACTION_DECLINE_SIGN = String.format("belrazo.intent.action.%s.", "DECLINE_SIGN");

    public static final String ACTION_VIEW_MEET = String.format("belrazo.intent.action.%s.", "VIEW_MEET");
    public static final String ACTION_MISS_CALL = String.format("belrazo.intent.action.%s.", "MISS_CALL");

    public static final String ACTION_OPEN_CHAT = String.format("belrazo.intent.action.%s.", "OPEN_CHAT");
    public static final String ACTION_OPEN_BINDER = String.format("belrazo.intent.action.%s.", "OPEN_BINDER");
    public static final String ACTION_QUIT_MEET = String.format("belrazo.intent.action.%s.", "QUIT_MEET");

    public static final String ACTION_OPEN_NOTIFICATION = String.format("belrazo.intent.action.%s.", "OPEN_NOTIFICATION");
    public static final String ACTION_INVITE_PEOPLE = String.format("belrazo.intent.action.%s.", "INVITE_PEOPLE");
    /**
     * Asks the app to open the invitation screen, with the kind of invitation under
     * "invite_type"; the same action as ACTION_INVITE_PEOPLE, which InvitePeopleReceiver hears.
     */
    public static final String NAVIGATION_ACTION = ACTION_INVITE_PEOPLE;
    public static final String ACTION_SHOW_USER_PROFILE = String.format("belrazo.intent.action.%s.", "SHOW_USER_PROFILE");
}
