/*
 * Adapts the SDK chat controller to this app: the constructor wraps a UserBoard in a ChatImpl for
 * the base class, and the conversation screen is supplied as the chat fragment.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.conversation.ConversationFragment;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;

public class AppChatController extends ChatControllerImpl {
	private static final String TAG = "n";

    private Context context;

    public AppChatController(Context context, UserBoard userBoard) {
        super(new ChatImpl(userBoard));
        this.context = context;
    }

    @Override
    public Fragment createChatFragment() {
        // Fragment.instantiate builds the fragment from its class name with the stored context and
        // passes no arguments bundle.
        return Fragment.instantiate(context, ConversationFragment.class.getName());
    }

}
