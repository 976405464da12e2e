package com.belrazo.binder.ui.feed;

import com.belrazo.binder.ui.base.ProgressView;

public interface HighlightsView extends ProgressView {

    /**
     * Shows or hides the header action for the page at position.
     */
    void updateRightButton(int position, boolean visible);
}
