package com.belrazo.binder.ui.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

public interface ViewProvider<T extends Presenter, V extends Fragment> {

    /**
     * Builds the view for the given fragment. release() frees whatever the provider holds.
     */
    View createView(V fragment, LayoutInflater inflater);

    void release();

    /**
     * Fills the view that createView made, once its screen has it; a provider whose view comes
     * filled has nothing to do.
     */
    default void load() {
    }

}
