/*
 * Hosts one primary fragment in a stack layout. The fragment's class and arguments come from the
 * launching intent, and the action bar is hidden unless that fragment provides one. A back press
 * goes first to the primary fragment, then pops the back stack, or finishes the activity when only
 * one entry is left. Every touch is first reported to the registered TouchListeners, and an intent
 * flag turns on clearing focus from an MXEditText when a press lands outside it.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXEditText;
import com.belrazo.sdk.R;

import java.util.ArrayList;

public class MXStackActivity extends BaseActivity {

    public interface TouchListener {
        boolean onTouch(MotionEvent ev);
    }

    /**
     * Listeners are called in the order they were added, for every dispatched event, and their
     * return values are ignored. Do not add or remove listeners from inside onTouch, because the
     * list is being iterated at that time.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();

    public void addTouchListener(TouchListener l) {
        touchListeners.add(l);
    }

    public void removeTouchListener(TouchListener l) {
        touchListeners.remove(l);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set theme
        if (isForceFullscreen() && AppUtils.isTablet(this)) {
            // The theme is switched before super.onCreate so the layout inflated below uses it.
            // Only a tablet launched with "force_fullscreen" set to true gets this theme.
            super.setTheme(R.style.MXTheme);
        }

        super.onCreate(savedInstanceState);
        super.setFinishOnTouchOutside(false);

        mRootView = super.getLayoutInflater().inflate(R.layout.activity_stack, null);
        super.setContentView(mRootView);

        mActionBar = (ActionBarView) super.findViewById(R.id.action_bar);
        mViewStub = (ViewStub) super.findViewById(R.id.view_stub);
        // Runs after the action bar is found, because it may hide the action bar.
        setupPrimaryFragment(savedInstanceState);
    }

    protected Fragment getPrimaryFragment() {
        return findFragmentById(R.id.layout_stack);
    }

    public void popAllFragments() {
        int count = this.getSupportFragmentManager().getBackStackEntryCount();
        // Pops count minus one times, for example three times for four entries, so this loop never
        // pops the first entry.
        if (count > 1) {
            for (int i = 1; i < count; i++) {
                pop();
            }
        }
    }

    protected boolean isForceFullscreen() {
        final Intent intent = super.getIntent();
        return intent != null &&
                intent.getBooleanExtra("force_fullscreen", false);
    }

    @Override
    protected boolean isNeedSetStatusBarColor() {
        if (AppUtils.isTablet(this)) {
            return false;
        }
        return super.isNeedSetStatusBarColor();
    }

    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        Fragment fragment = null;
        // On a fresh start the fragment is built from the intent's class name and arguments. After
        // re-creation the fragment manager already holds the old fragment, so it is looked up by
        // tag instead of being created again. An empty or missing class name pushes nothing and
        // leaves fragment null.
        if (savedInstanceState == null) {
            final Intent intent = super.getIntent();
            if (intent != null) {
                // Get fragment class and arguments string from intent
                final String clazz = intent.getStringExtra("primary_fragment_clazz");
                final Bundle args = intent.getBundleExtra("primary_fragment_args");
                if (!TextUtils.isEmpty(clazz)) {
                    fragment = Fragment.instantiate(this, clazz, args);
                    super.push(fragment, "fragment_tag_primary");
                }
            }
        } else {
            fragment = FragmentUtils.findFragmentByTag(getSupportFragmentManager(),
                    "fragment_tag_primary");
        }
        // A null fragment also fails this test, so the action bar is hidden whenever there is no
        // primary fragment.
        if (!(fragment instanceof ActionBarProvider)) {
            mActionBar.setVisibility(View.GONE);
        }
    }

    public ActionBarView getActionBarView() {
        return mActionBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.attachConfiguration();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard on every pause, using the root view that onCreate set.
        if (mRootView != null) {
            AppUtils.hideKeyboard(this, mRootView);
        }
    }

    @Override
    protected void onSystemBackStackChanged() {
        super.attachConfiguration();
        // Only the fragment currently in the stack container is told, after the configuration is
        // attached again.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        if (fragment instanceof OnStackChangedCallback) {
            ((OnStackChangedCallback) fragment).onStackChanged();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = this.getPrimaryFragment();
        boolean requested = true;
        if (fragment instanceof BackPressListener) {
            BackPressListener listener = (BackPressListener) fragment;
            // true from the fragment means it handled back itself, so nothing else happens.
            requested = !listener.onBackPressed();
        }

        if (requested)/*if return true, means fragment has handle it*/ {
            FragmentManager fragmentManager = super.getSupportFragmentManager();
            if (fragmentManager != null) {
                // Popping the last entry would empty the container, so the activity finishes
                // instead.
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    super.finish();
                    if(AppUtils.isTablet(this)){
                        super.overridePendingTransition(0, 0); // disable pop finish animation
                    }
                }
            }
        }
    }

    private boolean shouldClearFocusForEditText() {
        final Intent intent = super.getIntent();
        if (intent != null) {
            final Bundle args = intent.getBundleExtra("primary_fragment_args");
            if (args != null) {
                return args.getBoolean("extra_need_clear_focus_for_edittext", false);
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchListener l : touchListeners) {
            l.onTouch(ev);
        }

        // The flag is read from the intent again on every event.
        if (shouldClearFocusForEditText()) {
            // On a press, a focused MXEditText that the touch point is outside of loses focus and
            // the keyboard is hidden. The event is then dispatched as usual.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (clearFocusOutside(v, ev)) {
                    AppUtils.hideKeyboard(this, v);
                }
                return super.dispatchTouchEvent(ev);
            }

            // Other actions go to the window's views first and fall back to onTouchEvent when none
            // of them consumes the event.
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    public boolean clearFocusOutside(View v, MotionEvent ev) {
        if (v != null && (v instanceof MXEditText)) {
            int[] screen = {0, 0};
            // Bounds are taken in window coordinates and compared with the event's coordinates.
            // The test is strict, so a touch on an edge counts as outside: with left 100 and width
            // 50, x of 100 or 150 clears focus, while x of 120 does not.
            v.getLocationInWindow(screen);
            int left = screen[0];
            int top = screen[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // Hit view
                return false;
            } else {
                // NOT on view
                // Clear focus
                v.setFocusable(false);
                // Turning focusable off drops the focus. Turning focusable in touch mode back on
                // makes the field focusable again, so the next tap can focus it.
                v.setFocusableInTouchMode(true);
                return true;
            }
        }
        // Any other focused view, or no focused view, is left alone, and dispatchTouchEvent does
        // not hide the keyboard.
        return false;
    }
}
