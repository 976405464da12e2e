/*
 * Progress view that is told when a request finishes, or fails with a code and message.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.ProgressView;

public interface RequestView extends ProgressView {
    void onDone();
    void onFailure(int code, String message);
}
