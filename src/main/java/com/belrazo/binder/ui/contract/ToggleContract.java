/*
 * Two hooks a component receives when it is shown and when it is hidden.
 */
package com.belrazo.binder.ui.contract;

public interface ToggleContract {
	void onShow();

	void onHide();
}
