package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

/**
 * Shows the details of a to-do.
 */
public interface TodoController {

    /**
     * Told by the to-do's screen of what the user did there.
     */
    interface TodoDetailActionListener {

        /**
         * The user closed the to-do's screen.
         */
        void onClose();
    }

    Fragment createTodoDetailFragment(TodoDetailActionListener actionListener);

    void cleanup();
}
