/*
 * Lifecycle hooks for a fragment, each taking that fragment as an argument rather than holding it;
 * bindPresenter hands over the presenter to use.
 */
package com.belrazo.binder.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public interface FragmentCallbacks<T extends Presenter, V extends Fragment> {

    void onAttach(V fragment);

    void onActivityResult(V fragment, int requestCode, int resultCode, Intent data);

    void onCreate(V fragment, Bundle savedInstanceState);

    void onViewCreated(V fragment, View view, Bundle savedInstanceState);

    void bindPresenter(T presenter);

    void onDestroy(V fragment);

}
