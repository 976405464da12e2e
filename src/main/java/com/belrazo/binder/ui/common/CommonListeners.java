package com.belrazo.binder.ui.common;

/**
 * Listener types that several screens share.
 */
public final class CommonListeners {

    private CommonListeners() {
    }

    /**
     * A screen that shows popups over its content (a context menu, a tooltip) and closes them
     * when asked, as on a tap elsewhere or a change of tool.
     */
    public interface DismissListener {
        void dismissPopup();
    }
}
