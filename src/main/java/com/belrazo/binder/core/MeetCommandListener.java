/*
 * Callback receiving a named command with its arguments in a Bundle.
 */
package com.belrazo.binder.core;

import android.os.Bundle;

public interface MeetCommandListener {

    public void onCommand(String command, Bundle arguments);

}
