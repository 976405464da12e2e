/*
 * Requests microphone and camera permissions that match the chosen call options, then starts a
 * meet through a CalendarMeetPresenter, with this object serving as that presenter's view. Once
 * the permission callback grants access, startIfPermitted builds a new instance whose constructor
 * gives the presenter its data and then itself as the view, so startMeeting can run right away.
 * The presenter then reports back through the view callbacks. launchMeet applies the audio and
 * video flags and opens the meet screen, startCall opens a call screen for a single member, and
 * the progress, network and error callbacks show a HUD, a dialog or a toast over the stored
 * activity.
 */
package com.belrazo.binder.ui.calendar;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.call.CallEntry;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a meet with the given call options and items
 */
public class CallMeetPresenter implements CalendarMeetView {

    /**
     * Acts as the view of a CalendarMeetPresenter. Only the launch, peer, network, progress and
     * error callbacks do anything.
     */
    private Activity activity;
    private String title;
    private CallEntry.CallOptions callOptions;
    private List<IndexedItem<?>> items;
    private MeetJoinPresenter starter;

    public CallMeetPresenter(Activity activity, String title, CallEntry.CallOptions callOptions, List<IndexedItem<?>> items) {
        this.activity = activity;
        // A null title is replaced by the R.string._Meet format filled with the signed-in user's
        // full name from the profile settings. startIfPermitted always passes null, so every meet
        // started that way gets this default title.
        this.title = title == null ? SdkDelegate.getFormattedString(R.string._Meet, new Object[]{MyProfileInteractorImpl.getInstance().getSettings().getFullName()}) : title;
        this.callOptions = callOptions;
        this.items = items;
        // The field is typed as MeetJoinPresenter but always holds a CalendarMeetPresenter. Data
        // is attached before the view, and both happen before startMeeting can be called.
        starter = new CalendarMeetPresenter();
        // The cast to List<TitleSubtitle> chooses which attachData overload is called with null.
        starter.attachData((List<TitleSubtitle>) null);
        starter.attachView(this);
    }

    /**
     * Returns silently when the activity or helper is null. The options argument is read without a
     * check, so it must not be null.
     */
    public static void startIfPermitted(final Activity activity, PermissionHelper permissionHelper, final CallEntry.CallOptions options, final List<IndexedItem<?>> items) {
        if (activity == null || permissionHelper == null) {
            return;
        }
        // Audio adds RECORD_AUDIO and video adds CAMERA. With both options on, the helper is asked
        // for two permissions at once.
        List<String> permissionList = new ArrayList<>();
        if (options.audioEnabled) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (options.videoEnabled) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        String[] permissions = permissionList.toArray(new String[0]);
        // 8210 is passed as the request code. The callback below ignores the code it receives.
        permissionHelper.requestPermissionsIfNeeded(activity, permissions, 8210,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        // A fresh presenter is built for each grant, and the captured options and
                        // items are handed to it unchanged.
                        new CallMeetPresenter(activity, null, options, items).startMeeting();
                    }
                });
    }

    public void startMeeting() {
        // Passes the meet parameter from the call options, an empty string and false to the
        // presenter, along with the full options and the items list.
        starter.startMeet(title, callOptions.meetParam, "", false, callOptions, items);
    }

    @Override
    public void updatePersonalMeetUrl(String s) {
    }

    @Override
    public void showMembers(List<IndexedItem<?>> list) {
    }

    @Override
    public void updateMembers(List<IndexedItem<?>> list) {
    }

    @Override
    public void onJoinFailed(int code, String msg) {
    }

    @Override
    public void launchMeet() {
        // The audio and video flags are pushed to MeetManager before the meet screen opens, so
        // that screen starts with the chosen media state.
        MeetManager.getInstance().updateMeetFlags(callOptions.audioEnabled, callOptions.videoEnabled);
        FragmentTypes.startMeet(SdkDelegate.getContext(), (Bundle) null);
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void startBinderMeet(Binder member) {
    }

    @Override
    public void startCall(Member member) {
        // The peer member is wrapped in a UserImpl and stored under "call_peer_user". The call
        // screen is started with no Meet and with the application context instead of the activity.
        Bundle bundle = new Bundle();
        bundle.putParcelable("call_peer_user", new UserImpl(member));
        FragmentTypes.startCall(activity.getApplicationContext(), (Meet) null, bundle);
    }

    @Override
    public void openBinderMeetWithSession(Binder member, String name) {
    }

    @Override
    public void onStartFailed(int status, String statusMsg) {
    }

    @Override
    public void showNetworkError() {
        // Shown with the application context and no listener.
        MXAlertDialog.showSimpleMessageDialog(activity.getApplicationContext(),
                activity.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again),
                null);
    }

    @Override
    public void showConnectingProgress() {
        ProgressHud.show(activity, SdkDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showStartingProgress() {
        ProgressHud.show(activity, SdkDelegate.getString(R.string.Starting));
    }

    @Override
    public void showProgress() {
        ProgressHud.show(activity);
    }

    @Override
    public void hideProgress() {
        // Closes whichever of the three progress HUDs above is showing.
        ProgressHud.dismiss();
    }

    @Override
    public void showError(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void proceedWithMeet() {
    }

}
