package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment, e.g. a tab of the home screen, that builds its content only when the user first
 * sees it: in a pager, the pages that are made ahead stay empty until they are shown. Outside a
 * pager the content is built at once.
 * <p>
 * Subclasses build their content in onCreateViewLazy (calling setContentView), and are told when
 * they come into sight and leave it (onFragmentStartLazy, onFragmentStopLazy) and when they are
 * resumed and paused while built (onResumeLazy, onPauseLazy).
 */
public abstract class BaseFragment extends BaseFragment2 {
    private boolean lazyLoad = true;
    private boolean built;
    private boolean started;
    private Bundle savedState;
    private FrameLayout holder;

    protected boolean isBuilt() {
        return built;
    }

    @Override
    protected final void onCreateView(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        if (!lazyLoad || getUserVisibleHint()) {
            build();
        } else {
            holder = new FrameLayout(getActivity());
            holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(holder);
        }
    }

    private void build() {
        built = true;
        onCreateViewLazy(savedState);
        savedState = null;
    }

    @Override
    protected void setContentView(View view) {
        if (holder != null) {
            holder.removeAllViews();
            holder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getContentView() == null) {
            return;
        }
        if (isVisibleToUser && !built) {
            build();
        }
        if (built && isResumed()) {
            if (isVisibleToUser) {
                start();
            } else {
                stop();
            }
        }
    }

    private void start() {
        if (!started) {
            started = true;
            onFragmentStartLazy();
        }
    }

    private void stop() {
        if (started) {
            started = false;
            onFragmentStopLazy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (built && getUserVisibleHint()) {
            start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (built && getUserVisibleHint()) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (built && getUserVisibleHint()) {
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        if (built) {
            onDestroyViewLazy();
        }
        built = false;
        started = false;
        holder = null;
        super.onDestroyView();
    }

    /**
     * Builds the content, with setContentView; runs when the user first sees the fragment.
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /**
     * The built fragment comes into sight: its page is shown, or its screen starts.
     */
    protected void onFragmentStartLazy() {
    }

    /**
     * The built fragment leaves sight.
     */
    protected void onFragmentStopLazy() {
    }

    /**
     * The built fragment resumes while in sight.
     */
    public void onResumeLazy() {
    }

    /**
     * The built fragment pauses while in sight.
     */
    public void onPauseLazy() {
    }

    /**
     * The built content is going away.
     */
    protected void onDestroyViewLazy() {
    }
}
