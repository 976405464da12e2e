package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The stack activity of the signing screens (signature, initials, signers); it always takes the
 * whole screen.
 */
public class MXSignActivity extends MXStackActivity {

    @Override
    protected boolean isForceFullscreen() {
        return true;
    }
}
