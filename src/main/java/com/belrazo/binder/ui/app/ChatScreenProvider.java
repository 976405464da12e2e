/*
 * Lets the app plug in the chat screen, which is handed out as a LoginNavigationContract.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.contract.LoginNavigationContract;

public interface ChatScreenProvider {
    LoginNavigationContract getChatScreen();
}
