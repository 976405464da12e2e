/*
 * View contract for the text-message screen, adding nothing to FeedView.
 */
package com.belrazo.binder.ui.flow.edit;

import com.belrazo.binder.ui.flow.FeedView;

public interface TextMessageView extends FeedView {
}
