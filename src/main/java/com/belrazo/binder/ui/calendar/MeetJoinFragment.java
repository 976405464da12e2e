/*
 * Builds a screen that either starts a new meet or joins an existing one. The mode comes from the
 * meet-type argument: type 1 shows a topic field, a member list and a Start action, and any other
 * value shows a meet ID field and a Join button. Each action first goes through
 * requestMeetPermissions and is then handed to a CalendarMeetPresenter. The presenter answers
 * through the CalendarMeetView methods, which open the meet or call screen, show errors or
 * progress, and finish the activity. The presenter is attached in onViewCreated, detached in
 * onDestroyView and released in onDestroy.
 */
package com.belrazo.binder.ui.calendar;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.call.CallEntry;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.room.MeetRoomFragment;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class MeetJoinFragment extends BaseFragment2 implements View.OnClickListener, TextView.OnEditorActionListener,
        ItemListView.Listener, CalendarMeetView, ActionBarProvider {
    public static String TAG = "MeetJoinFragment";

    /**
     * Bundle keys read from getArguments(): the starting video switch state, the screen mode,
     * whether the ID field is shown, and the meet ID used when that field is hidden.
     */
    public static String argVideoEnabled = "arg_video_enabled";
    public static String argMeetType = "arg_meet_type";
    public static String argMeetIdEditEnable = "arg_meet_id_edit_enable";
    public static String argJoinMeetId = "arg_join_meet_id";
    protected LinearLayout membersLayout;
    private RelativeLayout personalMeetUrlLayout;
    private SwitchCompat videoSwitch;
    private SwitchCompat audioSwitch;
    private SwitchCompat personalMeetSwitch;
    private LinearLayout autoRecordLayout;
    private SwitchCompat autoRecordSwitch;
    private EditText meetNumberEdit;
    private EditText agendaEdit;
    private MeetJoinPresenter presenter;
    private ItemListView membersHelper;
    private BrandingStateButton joinButton;
    /**
     * Set only in start mode to the formatted default title, and stays null in join mode. The
     * personal-room switch and startMeet fall back to it.
     */
    private String defaultTopic;
    /**
     * Captured when the action bar config runs. onResume calls it directly when the field has
     * text, so configure must have run before resume.
     */
    private ActionBarView actionBar;
    private TextView personalMeetUrlText;
    /**
     * Copied from the arg_start_meet_from argument when present, otherwise stays 0.
     */
    private int startMeetFrom = 0;
    /**
     * 1 selects start mode and any other value selects join mode. onCreate overwrites it from the
     * arguments.
     */
    public int meetType = 1;
    /**
     * When false, the ID field is hidden and joinMeet uses the argJoinMeetId argument instead of
     * typed text.
     */
    public boolean meetIdEditEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast unboxes the stored value, so the argMeetType argument must be present as an
        // Integer or this line throws.
        meetType = (int) getArguments().get(argMeetType);
        meetIdEditEnabled = getArguments().getBoolean(argMeetIdEditEnable, true);

        List selectedUsers = null;
        // Optional invitee list wrapped with Parceler. When absent it stays null and is passed to
        // attachData as is.
        if (getArguments().containsKey("invitees")) {
            selectedUsers = (List) Parcels.unwrap(getArguments().getParcelable("invitees"));
        }

        if (getArguments().containsKey("arg_start_meet_from")) {
            startMeetFrom = getArguments().getInt("arg_start_meet_from");
        }
        // Created before any view exists. Its container is assigned in onViewCreated once
        // membersLayout is bound.
        membersHelper = new ItemListView(getActivity(), 0, true, this);
        // Stored only as the MeetJoinPresenter interface, so the fragment reaches the presenter
        // solely through those methods.
        presenter = new CalendarMeetPresenter();
        presenter.attachData(selectedUsers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_join_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        agendaEdit = (EditText) view.findViewById(R.id.tv_agenda);
        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        videoSwitch = (SwitchCompat) view.findViewById(R.id.switch_video_on);
        // The caller decides the initial video state, and it defaults to off.
        videoSwitch.setChecked(getArguments().getBoolean(argVideoEnabled, false));

        audioSwitch = (SwitchCompat) view.findViewById(R.id.switch_audio_on);
        // The profile's thumbnail value is used as the personal meet URL. It is captured once
        // here, so the click handler below sees the value from view creation.
        String personalMeetUrl = MyProfileInteractorImpl.getInstance().getThumbnail();
        personalMeetUrlLayout = (RelativeLayout) view.findViewById(R.id.personal_meet_url_layout);
        personalMeetSwitch = (SwitchCompat) view.findViewById(R.id.switch_personal_meet_on);
        // Switching on replaces the topic with the personal-room title only if the user kept
        // defaultTopic or left the field empty. Switching off restores defaultTopic only if the
        // text is still the personal-room title or empty. A custom topic therefore survives both
        // toggles.
        personalMeetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personalMeetSwitch.isChecked()) {
                    // When there is no stored URL, the presenter is asked to show the personal
                    // room name instead.
                    if (TextUtils.isEmpty(personalMeetUrl) && presenter != null) {
                        presenter.showMeetRoomName(SdkDelegate.getFormattedString(R.string.x_personal_meet_room,
                                MyProfileInteractorImpl.getInstance().getSettings().getFullName()));
                    }
                    if (meetNumberEdit != null && (meetNumberEdit.getText().toString().equals(defaultTopic)
                            || TextUtils.isEmpty(meetNumberEdit.getText().toString()))) {
                        meetNumberEdit.setText(SdkDelegate.getFormattedString(R.string.x_personal_meet_room,
                                MyProfileInteractorImpl.getInstance().getSettings().getFullName()));
                    }
                } else {
                    if (meetNumberEdit != null && (meetNumberEdit.getText().toString().equals(SdkDelegate.getFormattedString(R.string.x_personal_meet_room,
                            MyProfileInteractorImpl.getInstance().getSettings().getFullName()))
                            || TextUtils.isEmpty(meetNumberEdit.getText().toString()))) {
                        meetNumberEdit.setText(defaultTopic);
                    }
                }
            }
        });

        personalMeetUrlText = (TextView) view.findViewById(R.id.tv_personal_meet_url);
        // The stored URL is percent-decoded for display, so "a%2Fb" shows as "a/b". When the URL
        // is empty, the label keeps its layout text.
        if (!TextUtils.isEmpty(personalMeetUrl)) {
            try {
                personalMeetUrlText.setText(URLDecoder.decode(personalMeetUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        autoRecordLayout = (LinearLayout) view.findViewById(R.id.layout_auto_record);
        autoRecordSwitch = (SwitchCompat) view.findViewById(R.id.switch_auto_record);
        // Looked up through mRootView, which onCreateView set to the same view passed in here.
        meetNumberEdit = (EditText) mRootView.findViewById(R.id.et_meet_number);
        meetNumberEdit.setOnEditorActionListener(this);
        joinButton = (BrandingStateButton) mRootView.findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);
        joinButton.applyDefaultStyle();
        // Start mode puts Start in the action bar, so the join button is hidden and the field
        // becomes the topic, prefilled with defaultTopic.
        if (meetType == 1) {
            joinButton.setVisibility(View.GONE);
            defaultTopic = SdkDelegate.getFormattedString(R.string._Meet, MyProfileInteractorImpl.getInstance().getSettings().getFullName());
            meetNumberEdit.setText(defaultTopic);
            meetNumberEdit.setHint(getString(R.string.Meet_Topic));
            membersLayout.setVisibility(View.VISIBLE);
            // Personal room controls appear only when the enable_pmr flag is on.
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_pmr)) {
                personalMeetUrlLayout.setVisibility(View.VISIBLE);
            } else {
                personalMeetUrlLayout.setVisibility(View.GONE);
            }

        } else {
            // Join mode: the field takes a meet ID, so the formatting watcher is added here and
            // removed in onDestroyView. The start-only sections are hidden.
            joinButton.setVisibility(View.VISIBLE);
            meetNumberEdit.addTextChangedListener(meetNumberWatcher);
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_pmr)) {
                meetNumberEdit.setHint(getString(R.string.enter_meet_id_or_personal_meet_url));
            } else {
                meetNumberEdit.setHint(getString(R.string.Enter_Meet_ID));
            }
            membersLayout.setVisibility(View.GONE);
            personalMeetUrlLayout.setVisibility(View.GONE);
            autoRecordLayout.setVisibility(View.GONE);
            agendaEdit.setVisibility(View.GONE);
        }
        if (meetIdEditEnabled) {
            meetNumberEdit.setVisibility(View.VISIBLE);
        } else {
            meetNumberEdit.setVisibility(View.GONE);
        }
        // A feature that is not available hides its switch. The is*On helpers treat a GONE switch
        // as off, so a hidden feature is never requested as a permission or enabled in call
        // options.
        if (!MeetFeatures.canUseVideo()) {
            videoSwitch.setVisibility(View.GONE);
        }
        if (!MeetFeatures.canUseVoIP()) {
            audioSwitch.setVisibility(View.GONE);
        }
        if (!MeetFeatures.canRecordMeetNow()) {
            autoRecordSwitch.setVisibility(View.GONE);
        }
        membersHelper.setContainer(membersLayout);
        // Attached last, so any view callback made during attachView finds the widgets above
        // already bound.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the watcher added in join mode. Removing a watcher that was never added has
        // no effect.
        if (meetNumberEdit != null) {
            meetNumberEdit.removeTextChangedListener(meetNumberWatcher);
        }
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release happens only when the fragment itself is destroyed, after detachView has already
        // run in onDestroyView.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (meetNumberEdit != null) {
            // Re-enables the right action when the field already has text, such as the prefilled
            // default topic in start mode.
            if (!TextUtils.isEmpty(meetNumberEdit.getText().toString())) {
                actionBar.setRightButtonEnabled(true);
            }
        }
        // Opens the keyboard on the ID or topic field after a 300 ms delay.
        NavigationUtils.showKeyboardDelayed(meetNumberEdit, getActivity(), 300);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The right text button means Start in start mode and Cancel in join mode, matching the
        // labels set in getActionBarConfig.
        if (R.id.btn_right_text == id) {
            if (meetType == 1) {
                onStartClicked();
            } else {
                cancel();
            }
        } else if (R.id.btn_left_text == id) {
            cancel();
        } else if (R.id.btn_join == id) {
            onJoinClicked();
        }
    }

    private void cancel() {
        dismiss();
    }

    @Override
    public void dismiss() {
        NavigationUtils.hideKeyboard(getActivity(), meetNumberEdit);
        NavigationUtils.finishActivity(getActivity());
    }


    @Override
    public void showMembers(List<IndexedItem<?>> members) {
        // Members are shown only in start mode, so in join mode the list stays empty.
        if (meetType == 1) {
            membersHelper.setItems(members, true);
        }
    }

    @Override
    public void updateMembers(List<IndexedItem<?>> members) {
        if (meetType == 1 && membersHelper != null) {
            membersHelper.addItems(members);
        }
    }

    @Override
    public void onItemRemove(IndexedItem<?> item) {

    }

    /**
     * After permissions are granted, picks where the meet ID comes from. The input is tried as a
     * meet link, then as a room link, then as plain digits. The join button is made unclickable
     * first, and onJoinFailed makes it clickable again.
     */
    private void joinMeet() {
        requestMeetPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (joinButton != null) {
                    joinButton.setClickable(false);
                }
                if (meetIdEditEnabled) {
                    String inputText = meetNumberEdit.getText().toString();

                    if (BinderUtils.isMeetLink(inputText)) {
                        // For a meet link, the last path segment is the ID: a URL whose path ends
                        // in /abc yields "abc".
                        Uri uri = Uri.parse(inputText);
                        String meetId = uri != null ? uri.getLastPathSegment() : "";
                        joinMeetByNumber(meetId);
                    } else if (BinderUtils.isRoomLink(inputText)) {
                        // Cutting at "room/" drops the scheme and host. So ".../room/a/b" becomes
                        // "room/a/b", which splits into [room, a, b], and "a" and "b" go to
                        // fetchLinkInfo. With two or fewer parts, no request is made.
                        if (inputText.contains("room/")) {
                            inputText = inputText.substring(inputText.indexOf("room/"));
                        }

                        String[] info = inputText.split("/");

                        // The last two path segments identify the personal room
                        if (info != null && info.length > 2) {

                            MyProfileInteractorImpl.getInstance().fetchLinkInfo(info[info.length - 2], info[info.length - 1],
                                    new ApiCallbacks.Callback(){
                                        @Override
                                        public void onCompleted(Object result) {
                                            handleLinkInfo((BinderInfoService.LinkInfo) result);
                                        }

                                        public void handleLinkInfo(BinderInfoService.LinkInfo result) {
                                            // The token returned by the link lookup is joined like
                                            // a typed ID, so it can still match the user's own
                                            // session key in joinMeetByNumber.
                                            joinMeetByNumber(result.token);
                                        }

                                        @Override
                                        public void onError(int errCode, String errMsg) {
                                            onJoinFailed(errCode, errMsg);
                                            Log.e(TAG, "fetchPersonalRoom: errorCode={}, message={}", errCode, errMsg);
                                        }
                                    }
                            );
                        }
                    } else {
                        // Plain input is reduced to its digits, which removes the spaces the
                        // watcher inserted.
                        String meetNumber = BinderUtils.extractDigits(meetNumberEdit.getText());
                        joinMeetByNumber(meetNumber);
                    }
                } else {
                    // With the ID field hidden, the caller-supplied ID is used directly.
                    String meetId = getArguments().getString(argJoinMeetId);
                    joinMeetByNumber(meetId);
                }

            }
        });
    }

    /**
     * With enable_pmr on, an ID equal to the user's own board session key starts the personal meet
     * instead of joining, and any other ID goes to joinMeetById. With the flag off, joinMeet is
     * called with null options.
     */
    private void joinMeetByNumber(String meetNumber) {
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_pmr)) {
            UserBoard myBoard = MyProfileInteractorImpl.getInstance().getOwner();
            if (myBoard != null && myBoard.getMeetSessionKey().equals(meetNumber)) {
                startPersonalMeet();
                return;
            }
            if (presenter != null) {
                presenter.joinMeetById(meetNumber);
            }
        } else {
            if (presenter != null) {
                presenter.joinMeet(meetNumber, null);
            }
        }
    }


    /**
     * An empty topic falls back to defaultTopic. The personal flag comes from the switch and is
     * false if the switch was never bound.
     */
    private void startMeet() {
        requestMeetPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                String meetTopic = meetNumberEdit.getText().toString();
                meetTopic = org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) meetTopic) ? defaultTopic : meetTopic;
                boolean isPersonalMeet = personalMeetSwitch != null ? personalMeetSwitch.isChecked() : false;

                NavigationUtils.hideKeyboard(getActivity(), meetNumberEdit);

                // The options carry only switches that are visible and on. The invitees are the
                // helper's current items.
                if (presenter != null && membersHelper != null) {
                    CallEntry.CallOptions options = new CallEntry.CallOptions();
                    options.audioEnabled = isAudioOn();
                    options.videoEnabled = isVideoOn();
                    options.autoRecord = isAutoRecordOn();
                    presenter.startMeet(meetTopic, getUserBinder(), agendaEdit.getText().toString(), isPersonalMeet,
                            options, membersHelper.getItems());
                }
            }
        });
    }

    /**
     * Used when a typed ID matches the user's own session. The topic is always the personal-room
     * title and the personal flag is forced to true, whatever the switch shows.
     */
    private void startPersonalMeet() {
        requestMeetPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                String meetTopic = SdkDelegate.getFormattedString(R.string.x_personal_meet_room, MyProfileInteractorImpl.getInstance().getSettings().getFullName());
                if (presenter != null && membersHelper != null) {
                    CallEntry.CallOptions options = new CallEntry.CallOptions();
                    options.audioEnabled = isAudioOn();
                    options.videoEnabled = isVideoOn();
                    options.autoRecord = isAutoRecordOn();
                    presenter.startMeet(meetTopic, getUserBinder(), agendaEdit.getText().toString(), true,
                            options, membersHelper.getItems());
                }
            }
        });
    }


    /**
     * Returns the board from the optional UserBinderVO argument. Without that argument it returns
     * null, so startMeet passes a null channel.
     */
    private UserBoard getUserBinder() {
        if (getArguments() != null && getArguments().containsKey("UserBinderVO")) {
            BinderItemVo binderItemVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            return binderItemVo.toEntity();
        }
        return null;
    }

    /**
     * Hands the current audio and video states to MeetManager before opening the meet screen with
     * no extra arguments.
     */
    @Override
    public void launchMeet() {
        boolean videoOn = isVideoOn();
        boolean audioOn = isAudioOn();
        MeetManager.getInstance().updateMeetFlags(audioOn, videoOn);
        FragmentTypes.startMeet(SdkDelegate.getContext(), (Bundle) null);
    }

    /**
     * Wraps the member as a UserImpl under call_peer_user and starts a call without a Meet object.
     */
    @Override
    public void startCall(Member peer) {
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new UserImpl(peer));
        FragmentTypes.startCall(getContext(), (Meet) null, args);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isMenuInit) {
        // This config runs later, when the action bar is built. It stores the bar so onResume and
        // the watcher can toggle the right button.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView ab) {
                actionBar = ab;
                if (meetType == 1) {
                    ab.setTitle(R.string.Meet_Now);
                    ab.showRightTextButton(R.string.Start);
                    ab.showLeftTextButton(R.string.Cancel);
                } else {
                    ab.setTitle(R.string.Meet);
                    ab.showRightTextButton(R.string.Cancel);
                }
            }
        };
    }

    /**
     * Keyboard Done runs the same action as the main button, without the in-progress check that
     * onStartClicked and onJoinClicked perform.
     */
    private void performPrimaryAction() {
        if (meetType == 1) {
            startMeet();
        } else {
            joinMeet();
        }
    }

    private void onStartClicked() {
        // When a meet is already in progress, a message is shown instead of starting another one.
        if (MeetManager.isMeetInProgress()) {
            showUnableDialog(false);
            return;
        }
        startMeet();
    }

    private void onJoinClicked() {
        if (MeetManager.isMeetInProgress()) {
            showUnableDialog(true);
            return;
        }
        joinMeet();
    }

    private void showUnableDialog(boolean isJoin) {
        // isJoin picks between the join wording and the start wording.
        MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), SdkDelegate.getString(isJoin
                        ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet),
                null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME Done is consumed. Other actions return false, so default editor handling
        // continues.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            performPrimaryAction();
            return true;
        }
        return false;
    }

    private boolean isAutoRecordOn() {
        // A GONE switch counts as off, so a switch hidden by MeetFeatures yields false even if it
        // is checked. The audio and video helpers below follow the same rule.
        return autoRecordSwitch != null && autoRecordSwitch.getVisibility() != View.GONE && autoRecordSwitch.isChecked();
    }

    private boolean isAudioOn() {
        return audioSwitch != null && audioSwitch.getVisibility() != View.GONE && audioSwitch.isChecked();
    }

    private boolean isVideoOn() {
        return videoSwitch != null && videoSwitch.getVisibility() != View.GONE && videoSwitch.isChecked();
    }

    /**
     * Builds the permission list from the effective switch states: audio on adds RECORD_AUDIO and
     * video on adds CAMERA, and with both off the array is empty. Without an activity it returns
     * early, so the callback is never invoked.
     */
    private void requestMeetPermissions(final PermissionHelper.PermissionCallback callback) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        List<String> permissions = new ArrayList<>();
        if (isAudioOn()) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (isVideoOn()) {
            permissions.add(Manifest.permission.CAMERA);
        }

        mPermissionHelper.requestPermissionsIfNeeded(activity, permissions.toArray(new String[0]),
                8210, callback);
    }

    @Override
    public void onViewClick(View view) {
        Bundle args = new Bundle();
        args.putInt("invite_type", 20);
        NavigationUtils.startStackActivity(getActivity(), Navigator.getActivityClass(106), args);

    }

    @Override
    public void showNetworkError() {
        MXAlertDialog.showSimpleMessageDialog(getContext(), getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again), null);
    }

    @Override
    public void proceedWithMeet() {
        launchMeet();
        dismiss();
    }

    @Override
    public void onJoinFailed(int code, String message) {
        // Re-enables the button that joinMeet disabled, before any error is shown.
        if (joinButton != null) {
            joinButton.setClickable(true);
        }
        String msg = null;
        // Each code maps to one message: 404 to the check-ID text, 60010 to not started, 60020 to
        // ended, 3000 to the network text and 403 to locked. Any other code, such as 500, shows no
        // dialog and only re-enables the button.
        if (code == 404) {
            msg = SdkDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        } else if (code == 60010) {
            msg = SdkDelegate.getString(R.string.The_Meet_has_not_started);
        } else if (code == 60020) {
            msg = SdkDelegate.getString(R.string.Meet_ended);
        } else if (code == 3000) {
            msg = SdkDelegate.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
        } else if (code == 403) {
            msg = SdkDelegate.getString(R.string.meet_is_locked);
        }
        if (msg != null) {
            MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), msg, null);
        }
    }

    @Override
    public void openBinderMeetWithSession(Binder binder, String sessionKey) {
        // Opens MeetRoomFragment for the binder with the session key and the current audio and
        // video states, then finishes this screen.
        Bundle bundle = new Bundle();
        LabelItemVo labelItem = new LabelItemVo();
        labelItem.loadFrom(binder);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(labelItem));
        bundle.putString("sessioncode", sessionKey);
        bundle.putBoolean("isVideoOn", isVideoOn());
        bundle.putBoolean("isAudioOn", isAudioOn());
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                MeetRoomFragment.class.getName(), bundle);
        dismiss();
    }

    @Override
    public void onStartFailed(int code, String message) {
        if (joinButton != null) {
            joinButton.setClickable(true);
        }
        ProgressHud.dismiss();
        String msg = null;

        if (code == 404
                || code == 406) {
            msg = SdkDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        } else if (code == 60010) {
            msg = SdkDelegate.getString(R.string.The_Meet_has_not_started);
        } else if (code == 60020) {
            msg = SdkDelegate.getString(R.string.Meet_ended);
        } else if (code == 3000) {
            msg = SdkDelegate.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
        } else if (code == 403) {
            msg = SdkDelegate.getString(R.string.meet_is_locked);
        }
        if (msg != null) {
            MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), msg, null);
        }
    }

    /**
     * Used only in join mode. Together its callbacks make a deletion over a separator space also
     * remove the neighboring character, then reformat the whole text. The updating flag keeps the
     * edits made in afterTextChanged from re-entering the before and after handlers.
     */
    private TextWatcher meetNumberWatcher = new TextWatcher() {

        private boolean updating;
        public boolean spaceDeleted;
        public int deletePosition;
        public boolean cursorAfterSpace;

        // Remembers when a single separator space is deleted, so the adjacent digit can be removed too
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!updating) {
                int cursorPosition = Selection.getSelectionStart(s);
                int cursorPosition2 = Selection.getSelectionEnd(s);
                // Counts only a one-character deletion of a space with no selection. Example: in
                // "123 456", backspace with the cursor at 4 gives start 3, so cursorAfterSpace is
                // set.
                if (s.length() > 1 && count == 1 && after == 0
                        && s.charAt(start) == ' ' && cursorPosition == cursorPosition2) {
                    spaceDeleted = true;
                    deletePosition = start;
                    if (cursorPosition == start + 1) {
                        cursorAfterSpace = true;
                    } else {
                        cursorAfterSpace = false;
                    }
                } else {
                    spaceDeleted = false;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // In start mode, the right button's enabled state follows whether the field is empty.
            if (actionBar != null && meetType == 1) {
                if (TextUtils.isEmpty(s)) {
                    actionBar.setRightButtonEnabled(false);
                } else {
                    actionBar.setRightButtonEnabled(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!updating) {
                updating = true;
                // deletePosition > 0 skips a space at index 0. Continuing the example, "123456"
                // loses index 2 and becomes "12456". A forward delete at 3 instead removes index 3
                // and gives "12356".
                if (spaceDeleted && deletePosition > 0) {
                    if (cursorAfterSpace) {
                        if (deletePosition - 1 < s.length()) {
                            s.delete(deletePosition - 1, deletePosition);
                        }
                    } else {
                        if (deletePosition < s.length()) {
                            s.delete(deletePosition, deletePosition + 1);
                        }
                    }
                }
                // Runs on every change, whether or not a space was removed.
                BinderUtils.formatPhoneInput(s);
                updating = false;
            }
        }
    };

    @Override
    public void updatePersonalMeetUrl(String url) {
        if (personalMeetUrlText != null) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    personalMeetUrlText.setText(URLDecoder.decode(url, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void showStartingProgress() {
        // Shown while starting. onStartFailed dismisses it through ProgressHud.dismiss.
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Starting));
    }

    @Override
    public void showConnectingProgress() {
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Connecting));
    }

    @Override
    public void startBinderMeet(Binder binder) {
        Bundle bundle = new Bundle();
        LabelItemVo labelItem = new LabelItemVo();
        labelItem.loadFrom(binder);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(labelItem));
        bundle.putInt("type", 2);
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                MeetRoomFragment.class.getName(), bundle);
        dismiss();
    }
}
