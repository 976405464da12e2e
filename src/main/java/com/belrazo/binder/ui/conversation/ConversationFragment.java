package com.belrazo.binder.ui.conversation;

/**
 * The chat screen that the app's chat controller shows: the binder screen with its header
 * (DefaultBinderFragment), under the name the controller creates it by.
 */
public class ConversationFragment extends DefaultBinderFragment {
}
