package com.belrazo.binder.ui.feed;

import com.belrazo.binder.ui.base.Presenter;

/**
 * Abstraction for the highlights presenter.
 */
public interface HighlightsPresenterView extends Presenter<HighlightsView, Void> {
}
