package com.belrazo.binder.ui.page.base;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.page.PageView;

/**
 * A page view that builds its own content and follows the host's lifecycle from onCreate, as a
 * map does.
 */
public abstract class BasePageView extends PageView {

    public BasePageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    /**
     * Called once the host activity exists, with its saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCreate(savedInstanceState);
    }
}
