/*
 * Shows switches for notification preferences and, when the root view is a ViewFlipper, picks a
 * panel by whether the system allows this app's notifications. Each switch takes its starting
 * state from MyProfileInteractorImpl's settings in onViewCreated and writes back through the same
 * singleton when clicked. onResume checks the system setting again each time the fragment comes
 * back, so after openAppInfo sends the user to the app details screen and they return, the panel
 * matches the current setting. The Back text button finishes the whole activity through onClick.
 */
package com.belrazo.binder.ui.settings.notifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

public class NotificationSettingsFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {

	private static final String logTag = "a";

	/**
	 * Kept as fields because each click listener reads its own switch's checked state after the
	 * toggle.
	 */
	private SwitchCompat binderSwitch;
	private SwitchCompat meetSwitch;
	private SwitchCompat emailSwitch;
	private ActionBarView actionBar;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored in the base-class field so that onResume can test whether the inflated root is a
		// ViewFlipper.
		mRootView = inflater.inflate(R.layout.fragment_user_notifications, container, false);
		return mRootView;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.line_go_settings).setOnClickListener(this);
		binderSwitch = (SwitchCompat) view.findViewById(R.id.switch_binder);
		// A click listener rather than a checked-change listener, so the setChecked call that
		// restores the saved state below does not write it back.
		binderSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CompoundButton toggles before it dispatches the click, so isChecked is already
				// the new state: checked maps to 0, unchecked to 20, with a null callback.
				if (binderSwitch.isChecked()) {
					MyProfileInteractorImpl.getInstance().updateLevel(0, null);
				} else {
					MyProfileInteractorImpl.getInstance().updateLevel(20, null);
				}
			}
		});
		// On only when the stored level is exactly 0; any other value, such as 20, shows the
		// switch off.
		binderSwitch.setChecked(MyProfileInteractorImpl.getInstance().getSettings().getBoardNotificationLevel() == 0);
		meetSwitch = (SwitchCompat) view.findViewById(R.id.switch_meet);
		meetSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meetSwitch.isChecked()) {
					// Same 0/20 mapping as the binder switch, read back below through
					// getSessionNotificationLevel.
					MyProfileInteractorImpl.getInstance().setSortOrder(0, null);
				} else {
					MyProfileInteractorImpl.getInstance().setSortOrder(20, null);
				}
			}
		});
		meetSwitch.setChecked(MyProfileInteractorImpl.getInstance().getSettings().getSessionNotificationLevel() == 0);
		emailSwitch = (SwitchCompat) view.findViewById(R.id.switch_email);
		emailSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyProfileInteractorImpl.getInstance().setEnabled(emailSwitch.isChecked(), null);
			}
		});
		emailSwitch.setChecked(MyProfileInteractorImpl.getInstance().getSettings().isNotificationEmailsEnabled());
	}

	@Override
	public ActionBarConfig getActionBarConfig(boolean showBack) {
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView v) {
				actionBar = v;
				v.setTitle(R.string.Notifications);
				v.showLeftTextButton(R.string.Back);
				v.showLeftButton();
			}
		};
	}

	@Override
	public void onResume() {
		// Child 1 is shown when notifications are enabled and child 0 when they are blocked; any
		// other root layout skips this step.
		if (mRootView instanceof ViewFlipper) {
			NotificationManagerCompat nm = NotificationManagerCompat.from(getContext());
			((ViewFlipper) mRootView).setDisplayedChild(nm.areNotificationsEnabled() ? 1: 0);
		}
		super.onResume();
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.line_go_settings) {
			openAppInfo();
		} else if (id == R.id.btn_left_text) {
			// Clicks from btn_left_text that reach this listener close the activity instead of
			// popping the fragment.
			NavigationUtils.finishActivity(getActivity());
		}
	}

	private void openAppInfo() {
		try {
			Intent i = new Intent();
			i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// A "package" scheme URI with this app's package name selects which app the details
			// screen opens for.
			i.setData(Uri.fromParts("package", SdkDelegate.getPackageName(), null));
			super.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
			Log.w(logTag, "openAppInfo: cannot open app info!");
		}
	}

}
