package com.belrazo.binder.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.filters.ColorUtils;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

import java.util.LinkedHashMap;

/**
 * This activity is the basic class that provides UI view stacking
 */
public abstract class BaseActivity extends AppCompatActivity implements AlertDialogFragment.ButtonListener,
        ProgressView {

    /**
     * Per-instance registration: each activity adds and removes only its own listener.
     */
    private static final String TAG = "f";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";
    public static final String EXTRA_RAW_DATA = "data";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TITLE_RES_ID = "titleResId";
    public static final String EXTRA_HIDE_NEGIATIVE = "negativeHidden";

    static {
        // Runs once, when the class is first loaded, before any subclass instance exists, so the
        // SDK delegate is prepared ahead of every onCreate.
        SdkDelegate.getInstance().prepare();
    }

    /**
     * Activity status - Running
     */
    public static final int RUNNING = 1000;

    /**
     * Activity status - Paused
     */
    public static final int PAUSED = 1001;

    /**
     * Activity status - Destroyed
     */
    public static final int DESTROYED = 1002;

    public static final int ALERT_DLG_ID = 100;
    public static final int ALERT_ACTION_DLG_ID = 101;
    public static final int INPUT_DLG_ID = 102;

    /**
     * Dialogs requested while paused, keyed by tag. A later request with the same tag replaces the
     * earlier one. onResume shows them all and then empties the map.
     */
    private LinkedHashMap<String, DialogFragment> mShowingDialogs = new LinkedHashMap<>();

    /**
     * True from onPause until onResume. showDialog and pop check it to defer their work until the
     * activity is back in front.
     */
    protected boolean mIsPaused;

    protected final PermissionHelper<BaseActivity> mPermissionHelper = PermissionHelper.create(this);
    /**
     * Set by pop() while paused. onResume then carries out the deferred pop.
     */
    protected boolean mIsPop;

    protected ActionBarView mActionBar;
    protected View mRootView;
    protected ViewStub mViewStub;

    public static final int FRAMEWORK_DLG_BASE = 100;

    /**
     * Callback for UI events.
     */
    public interface ActivityCallback {

        /**
         * Received the callback.
         */
        void onCallback();
    }

    /**
     * Handler for the system BACK button.
     */
    public interface BackPressListener {
        /**
         * Called when the system BACK button is pressed.
         */
        boolean onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the SDK is uninitialized but the activity is already finishing, setup below still
        // runs. Returning early also skips the back stack listener registration.
        if (!SdkDelegate.isInitialized() && !isFinishing()) {
            // SDK is not initialized, so finish instead of doing any further UI work
            finish();
            return;
        }

        // The native PDF library is initialised on every activity creation, but only while the
        // feature flag is on.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            Global.Init(this);
        }

        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_screenshot)) {
            // disable screenshots
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Removed again in onDestroy. It forwards every back stack change to
        // onSystemBackStackChanged.
        super.getSupportFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);

        // Lock phones to portrait unless the subclass allows rotation
        if (AppUtils.isPhone(this) && !isAutoRotate()) {
            // Tablets keep the system orientation. Only phones are locked, and only when
            // isAutoRotate() returns false.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isNeedSetStatusBarColor()) {
                Window window = this.getWindow();
                // The window must draw the system bar backgrounds itself or the colour set next
                // has no effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ColorUtils.darken(BrandingManager.getInstance().getBrandingColor(), 0.15f));
            }
        }
    }

    /**
     * Override to return true to let phones rotate.
     */
    protected boolean isAutoRotate() {
        return false;
    }

    /**
     * Override to return false to keep the theme's status bar colour.
     */
    protected boolean isNeedSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onResume() {
        // Cleared first, so from here on showDialog and pop act at once instead of deferring.
        mIsPaused = false;
        super.onResume();

        // Shows every dialog queued while paused. The map is cleared afterwards so none is shown
        // twice.
        for (String tag : mShowingDialogs.keySet()) {
            DialogFragment dialog = mShowingDialogs.get(tag);
            dialog.show(getSupportFragmentManager(), tag);
        }
        mShowingDialogs.clear();

        // Carries out a pop() that was requested while paused.
        if (mIsPop)
            pop();

        // Every resume makes this the SDK's current activity. onDestroy clears it only if no other
        // activity has taken it since.
        SdkDelegate.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Set before super.onPause, so dialogs requested while fragments pause are queued rather
        // than shown.
        mIsPaused = true;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showProgress() {
        ProgressHud.show(this);
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss();
    }

    @Override
    public void showError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Binds the action bar and bottom bar to the fragment shown in R.id.layout_stack. With no
     * fragment there, the action bar is hidden and the bottom bar left untouched.
     */
    protected void attachConfiguration() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        attachConfiguration(fragment);
        attachBottomBarConfiguration(fragment);
    }

    /**
     * A fragment that is a View.OnClickListener receives action bar clicks. A provider returning
     * null leaves the bar's visibility unchanged, while a non-provider hides the bar.
     */
    private void attachConfiguration(Fragment fragment) {
        if (mActionBar != null && fragment instanceof View.OnClickListener) {
            mActionBar.setOnClickListener((View.OnClickListener) fragment);
        }
        if (fragment instanceof ActionBarProvider) {
            ActionBarConfig config = ((ActionBarProvider) fragment).getActionBarConfig(isRootView());
            if (config != null && mActionBar != null) {
                mActionBar.setActionBarConfiguration(config);
                mActionBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null config, or a fragment that is no provider, leaves the view stub as it is.
     */
    private void attachBottomBarConfiguration(Fragment fragment) {
        if (fragment instanceof BottomBarProvider) {
            BottomBarConfig config = ((BottomBarProvider) fragment).getBottomBarConfig(isRootView());
            if (config != null) {
                config.attach(mViewStub);
            }
        }
    }

    /**
     * Check the current view is root or not.
     * @return  If the current view is root, return true, otherwise, false.
     */
    public boolean isRootView() {
        // Each push adds one back stack entry, so 0 or 1 entries means root. After two pushes the
        // count is 2, which is not root.
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    /**
     * Push the new view into stack.
     *
     * @param fragment The fragment to push.
     * @param fragment_tag The fragment tag.
     */
    public void push(Fragment fragment, String fragment_tag) {
        // R.id.layout_stack is the container that attachConfiguration and isTopView read.
        this.push(fragment, fragment_tag, R.id.layout_stack);
    }

    /**
     * Push the new view into stack with custom transition animations.
     *
     * @param fragment
     *          The fragment to push.
     * @param stay_anim_id
     *          The enter animation resource, or 0 for none.
     * @param fragment_anim_id
     *          The pop exit animation resource, or 0 for none.
     * @param fragment_tag
     *          The fragment tag.
     */
    public void push(Fragment fragment, int stay_anim_id, int fragment_anim_id, String fragment_tag) {
        this.push(fragment, stay_anim_id, fragment_anim_id, fragment_tag, R.id.layout_stack);
    }

    public void push(Class<? extends Fragment> fragment_cls, Bundle args) {
        // Fragment.instantiate needs a public no-argument constructor. args, which may be null,
        // become the fragment's arguments.
        this.push(Fragment.instantiate(this, fragment_cls.getName(), args));
    }

    public void push(Fragment fragment) {
        // With a null tag the fragment cannot be found with findFragmentByTag, and its back stack
        // entry has no name.
        this.push(fragment, (String) null);
    }

    public void push(Class<? extends Fragment> fragment_cls) {
        this.push(fragment_cls, (Bundle) null);
    }

    /**
     * The container id will be specified to open a new stack layer in the stack view.
     * @param fragment_cls      The given fragment class.
     * @param container_id      The container id to present this fragment.
     */
    public void push(Class<? extends Fragment> fragment_cls, int container_id) {
        this.push(fragment_cls, (Bundle) null, container_id);
    }

    public void push(Class<? extends Fragment> fragment_cls, Bundle args, int container_id) {
        this.push(Fragment.instantiate(this, fragment_cls.getName(), args), container_id);
    }

    public void push(Fragment fragment, int container_id) {
        this.push(fragment, null, container_id);
    }

    /** @hide */
    private void push(Fragment fragment, String fragment_tag, int container_id) {

        // A null fragment is ignored and nothing is pushed.
        if (fragment == null)
            return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(container_id, fragment, fragment_tag);
        ft.setTransition(0);
        // The back stack entry is named after the fragment tag. Each push adds exactly one entry,
        // which is what isRootView counts.
        ft.addToBackStack(fragment_tag);
        ft.commit();
    }

    /** @hide */
    private void push(Fragment fragment, int stay_anim_id, int fragment_anim_id, String fragment_tag, int container_id) {

        if (fragment == null)
            return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only the enter and pop-exit animations are set. The exit and pop-enter animations stay
        // 0, meaning none.
        ft.setCustomAnimations(stay_anim_id, 0, 0, fragment_anim_id);
        ft.add(container_id, fragment, fragment_tag);
        ft.addToBackStack(fragment_tag);
        ft.commit();
    }

    /**
     * Only the fragment in R.id.layout_stack is checked; subclasses of fragment_cls also match.
     * The result is false when the container is empty.
     */
    public boolean isTopView(Class<? extends Fragment> fragment_cls) {
        Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        return (topFragment != null && fragment_cls.isInstance(topFragment));
    }

    /**
     * Pop the current view from the stack.
     * If the activity is paused, the pop is deferred until it resumes.
     */
    public void pop() {
        // Several pops requested while paused collapse into one deferred pop.
        if (mIsPaused) {
            mIsPop = true;
            return;
        }
        mIsPop = false;
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.recycleView(mRootView);
        getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        // Clears the SDK's current activity only if it still points at this one.
        if (SdkDelegate.getCurrentActivity() == this) {
            SdkDelegate.setCurrentActivity((Activity) null);
        }
        ProgressHud.dismissFor(this);
    }

    /**
     * Called when the back stack of the support fragment manager changes.
     */
    protected void onSystemBackStackChanged() {}

    /**
     * Field initialisers run during construction, so the listener exists before onCreate registers
     * it.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            onSystemBackStackChanged();
        }

    };


    /**
     * While paused the dialog is queued and shown on resume. Otherwise it is shown at once through
     * the activity's fragment manager.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mIsPaused={}", tag, mIsPaused);
        if (mIsPaused) {
            mShowingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getSupportFragmentManager(), tag);
        }
    }

    /**
     * Called when a positive button of the holding {@link com.belrazo.binder.ui.common.AlertDialogFragment} is clicked.
     * @param fragment The {@link com.belrazo.binder.ui.common.AlertDialogFragment}.
     */
    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        // Only the dialog tagged "permission_rationale_dialog" acts here. Subclasses that override
        // this should call super to keep opening app settings.
        if ("permission_rationale_dialog".equals(fragment.getTag())) {
            mPermissionHelper.openAppSettings();
        }
    }

    /**
     * Called when a neutral button of the holding {@link com.belrazo.binder.ui.common.AlertDialogFragment} is clicked.
     * @param fragment The {@link com.belrazo.binder.ui.common.AlertDialogFragment}.
     */
    @Override
    public void onClickNeutral(AlertDialogFragment fragment) {}

    /**
     * Called when a negative button of the holding {@link com.belrazo.binder.ui.common.AlertDialogFragment} is clicked.
     * @param fragment The {@link com.belrazo.binder.ui.common.AlertDialogFragment}.
     */
    @Override
    public void onClickNegative(AlertDialogFragment fragment) {}

    protected Fragment findFragmentById(int fragment_id) {
        return getSupportFragmentManager().findFragmentById(fragment_id);
    }

    protected Fragment findFragmentByTag(String fragment_tag) {
        return getSupportFragmentManager().findFragmentByTag(fragment_tag);
    }

    @Override
    protected void attachBaseContext(Context base) {

        // attachBaseContext runs before onCreate. The saved locale is applied first so the branded
        // resources wrap a context in that locale.
        base = LocaleManager.applySavedLocale(base);
        super.attachBaseContext(BrandedContextWrapper.wrap(base, this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results reach the permission helper after the default handling.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
