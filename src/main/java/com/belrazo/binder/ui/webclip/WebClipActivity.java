/*
 * Returns true from both the forced-fullscreen and auto-rotate hooks of its stack activity base.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.common.MXStackActivity;

public class WebClipActivity extends MXStackActivity {

    @Override
    protected boolean isForceFullscreen() {
        return true;
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }
}
