package com.belrazo.binder.ui.flow.todo2;

import com.belrazo.binder.ui.flow.FeedView;

/**
 * View callbacks for to-do details: success toasts and opening the binder picker; isMove is false
 * for a copy.
 */
public interface TodoView extends FeedView {
    void showMoveSuccess();
    void showForwardSuccess();


    void openBinderPicker(boolean isMove);
}
