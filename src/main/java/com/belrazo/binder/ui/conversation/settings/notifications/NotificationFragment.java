/*
 * Shows and edits the push notification level of one binder, read from the "binder" fragment
 * argument. onCreate builds the presenter and hands it the binder. onViewCreated wires the click
 * targets, sets each row's enabled state and only then attaches the view;
 * NotificationPresenterImpl.attachView answers by calling setNotificationLevel with save false, so
 * the stored level is displayed. A row tap calls setNotificationLevel with save true, which
 * updates the checkboxes first and then asks the presenter to save. Which rows are enabled depends
 * on the account-wide board notification level in MyProfileInteractorImpl's settings.
 */
package com.belrazo.binder.ui.conversation.settings.notifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class NotificationFragment extends PresenterFragment<NotificationPresenter> implements View.OnClickListener, NotificationView, ActionBarProvider {
    public final static String TAG = "d";
    /**
     * After setNotificationLevel with level 0, 10 or 20, exactly one of these three boxes is
     * checked and visible, and the other two are unchecked and GONE.
     */
    private CheckBox allActivitiesCheckBox;
    private CheckBox relatedCheckBox;
    private CheckBox nothingCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter must hold the binder before onViewCreated calls attachView, because
        // attachView reads the binder's level.
        presenter = new NotificationPresenterImpl();
        presenter.attachData(getBinder());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_binder_notifications, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.line_go_settings).setOnClickListener(this);

        view.findViewById(R.id.line_all_activities).setOnClickListener(this);
        allActivitiesCheckBox = (CheckBox) view.findViewById(R.id.chk_all_activities);
        // Only this checkbox gets its own listener, and onClick handles its id. The other two
        // boxes respond only through their rows.
        allActivitiesCheckBox.setOnClickListener(this);

        view.findViewById(R.id.line_related).setOnClickListener(this);
        relatedCheckBox = (CheckBox) view.findViewById(R.id.chk_related);

        view.findViewById(R.id.line_nothing).setOnClickListener(this);
        nothingCheckBox = (CheckBox) view.findViewById(R.id.chk_nothing);

        view.findViewById(R.id.tv_go_account_settings).setOnClickListener(this);

        // This runs before attachView, since attaching pushes a level into the checkbox fields
        // that were found just above.
        refreshViews();

        presenter.attachView(this);
    }

    private void refreshViews() {
        // Every level row is enabled only when the account-wide board level is 0. That same
        // condition hides the account-settings link below, so the rows and the link are never
        // usable at the same time.
        boolean enabled = isNotificationOff();

        allActivitiesCheckBox.setEnabled(enabled);
        ((TextView) mRootView.findViewById(R.id.tv_all_activities)).setEnabled(enabled);

        relatedCheckBox.setEnabled(enabled);
        ((TextView) mRootView.findViewById(R.id.tv_related)).setEnabled(enabled);

        nothingCheckBox.setEnabled(enabled);
        ((TextView) mRootView.findViewById(R.id.tv_nothing)).setEnabled(enabled);

        UserBoard binder = getBinder();
        // The related row is hidden only for a conversation binder. It stays visible when the
        // binder is null.
        mRootView.findViewById(R.id.line_related).setVisibility((binder != null && binder.isConversation()) ? View.GONE : View.VISIBLE);

        mRootView.findViewById(R.id.line_go_account_settings).setVisibility(MyProfileInteractorImpl.getInstance().getSettings().getBoardNotificationLevel() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean showProgr) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Notifications);
                actionBar.showLeftTextButton(R.string.Back);
                actionBar.hideRightButton();
            }
        };
    }

    @Override
    public void onResume() {
        // With a ViewFlipper root, child 1 is shown when the system allows notifications for the
        // app, and child 0 otherwise. This is checked again on each resume, so coming back from
        // the screen that openAppSettings opens shows the current state.
        if (mRootView instanceof ViewFlipper) {
            ((ViewFlipper) mRootView).setDisplayedChild(NotificationManagerCompat.from(getContext()).areNotificationsEnabled() ? 1 : 0);
        }
        refreshViews();
        super.onResume();
    }

    @Override
    public void setNotificationLevel(int level, boolean save) {
        Log.i(TAG, "setNotificationLevel: level={}", level);
        switch (level) {
            case 0:
                allActivitiesCheckBox.setChecked(true);
                allActivitiesCheckBox.setVisibility(View.VISIBLE);
                relatedCheckBox.setChecked(false);
                relatedCheckBox.setVisibility(View.GONE);
                nothingCheckBox.setChecked(false);
                nothingCheckBox.setVisibility(View.GONE);
                break;
            case 10:
                allActivitiesCheckBox.setChecked(false);
                allActivitiesCheckBox.setVisibility(View.GONE);
                relatedCheckBox.setChecked(true);
                relatedCheckBox.setVisibility(View.VISIBLE);
                nothingCheckBox.setChecked(false);
                nothingCheckBox.setVisibility(View.GONE);
                break;
            case 20:
                allActivitiesCheckBox.setChecked(false);
                allActivitiesCheckBox.setVisibility(View.GONE);
                relatedCheckBox.setChecked(false);
                relatedCheckBox.setVisibility(View.GONE);
                nothingCheckBox.setChecked(true);
                nothingCheckBox.setVisibility(View.VISIBLE);
                break;
        }
        // save is false when the presenter shows a stored level or rolls back after an error, so
        // those calls do not trigger another save.
        if (presenter != null && save) {
            presenter.updateNotificationLevel(level);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.line_go_settings) {
            openAppSettings();
        } else if (id == R.id.btn_left_text) {
            NavigationUtils.popFragment(getActivity());
        } else if (id == R.id.line_all_activities || id == R.id.chk_all_activities) {
            // The current level's box is checked and visible, so tapping its row does nothing.
            // Tapping the checkbox itself toggles it off before this listener runs, so the
            // condition passes and level 0 is applied again, which re-checks the box.
            if (!allActivitiesCheckBox.isChecked() || allActivitiesCheckBox.getVisibility() == View.GONE) {
                setNotificationLevel(0, true);
            }
        } else if (id == R.id.line_related) {
            if (!relatedCheckBox.isChecked() || relatedCheckBox.getVisibility() == View.GONE) {
                setNotificationLevel(10, true);
            }
        } else if (id == R.id.line_nothing) {
            if (!nothingCheckBox.isChecked() || nothingCheckBox.getVisibility() == View.GONE) {
                setNotificationLevel(20, true);
            }
        } else if (id == R.id.tv_go_account_settings) {
            openAccountSettings();
        }
    }

    /**
     * Opens the system app-details screen for this package. Any failure, for example no activity
     * to handle the intent, is caught and logged.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", SdkDelegate.getPackageName(), null));
            super.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w(TAG, "openAppInfo: cannot open app info!");
        }
    }

    private void openAccountSettings() {
        Bundle data = null;
        // Opens the account-wide notification settings screen in a stack activity, with no
        // arguments.
        NavigationUtils.startStackActivityWithFragment(getContext(), MXStackActivity.class, com.belrazo.binder.ui.settings.notifications.NotificationSettingsFragment.class, data);
    }

    private boolean isNotificationOff() {
        return MyProfileInteractorImpl.getInstance().getSettings().getBoardNotificationLevel() == 0;
    }

    /**
     * Called from onCreate and from each refreshViews. Returns null when there are no arguments or
     * when the unwrapped value is null.
     */
    private UserBoard getBinder() {
        if (getArguments() == null) {
            return null;
        }
        BinderItemVo vo = Parcels.unwrap(getArguments().getParcelable("binder"));
        return vo != null ? vo.toEntity() : null;
    }
}
