package com.belrazo.binder.ui.home;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.HorizontalTabLayout;
import android.support.design.widget.VerticalTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.annotation.element.ElementInfo;
import com.annotation.element.SvgSignElement;
import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.core.SessionEventListener;
import com.belrazo.binder.core.SessionListenerAdapter;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.MeetLauncher;
import com.belrazo.binder.ui.annotation.pageview.widget.CommentMarkerView;
import com.belrazo.binder.ui.app.AppManager;
import com.belrazo.binder.ui.app.ChatScreenProvider;
import com.belrazo.binder.ui.app.ForceUpgradeFragment;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.calendar.MeetListFragment;
import com.belrazo.binder.ui.chat.VoiceRecorder;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHudSimple;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.contract.LoginNavigationContract;
import com.belrazo.binder.ui.deeplink.DeepLinkHandler;
import com.belrazo.binder.ui.deeplink.ExternalIntentHelper;
import com.belrazo.binder.ui.deeplink.UriIntentHelper;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.feed.HighlightsFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.NotificationHelper;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.settings.EmailVerificationActivity;
import com.belrazo.binder.ui.settings.ProfileActivity;
import com.belrazo.binder.ui.settings.SettingsFragment;
import com.belrazo.binder.ui.util.ApkDownloader;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.vo.NoteItemVo;
import com.belrazo.binder.ui.widget.BadgeView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.ocpsoft.prettytime.PrettyTime;
import org.parceler.Parcels;

/**
 * Serves as the presenter's view, the listener MeetState forwards session events to, the click
 * target for the search button and avatar, and the upgrade listener for the force-upgrade dialog.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, TabHost.OnTabChangeListener,
    SessionEventListener,ForceUpgradeFragment.UpgradeListener,MainView {

    private static String logTag = MainActivity.class.getSimpleName();

    /**
     * Header avatar; stays null when the layout lacks it, and showPage then does nothing.
     */
    private MXAvatarImageView avatarView;
    /**
     * Badge on the first tab; selectTab writes its count.
     */
    private BadgeView homeBadge;
    /**
     * Badge on the second tab; setLoading shows or hides it.
     */
    private BadgeView highlightsBadge;
    /**
     * Created in onCreate and registered with the local broadcast manager for the check-update
     * action; unregistered in onDestroy.
     */
    private BroadcastReceiver updateReceiver;
    private ViewPager tabPager;
    /**
     * Maps pager positions to fragment classes and finds live fragments by class for the tab
     * listeners and the timeline helpers.
     */
    private HomePagerAdapter pagerAdapter;
    /**
     * Set in onCreate only after checkUserState passes, so it stays null when the activity
     * finishes early; that is why callers test it for null.
     */
    private HomeView presenter;

    /**
     * Number of retries exitHandler has made for the current close request; reset to 0 when it
     * closes the alert, gives up, or a new roster arrives in showMembers.
     */
    private int idleCounter;
    /**
     * Upper bound for idleCounter: after two retries exitHandler stops re-sending its message.
     */
    private int maxIdleCount = 2;
    private boolean paused = false;
    private Handler handler = new Handler();
    /**
     * File name of the newer APK, saved by showMessage or onUpdateWithApk so the normal-upgrade
     * dialog's positive button can download it later.
     */
    private String apkName;
    /**
     * Turned off for two seconds after the user enters the meet room, so a roster update arriving
     * just then does not raise a second knock alert.
     */
    private boolean meetRoomAlertsEnabled = true;
    /**
     * True while a knock alert from showMembers is on screen; exitHandler closes the alert only
     * while this holds, and onUpgraded reports it to the presenter.
     */
    private boolean meetRoomPending;
    /**
     * Remembers that the force-upgrade dialog was shown, so checkAppUpdate raises it at most once
     * per activity instance.
     */
    boolean forceUpgradeShown;

    // Closes a still-visible meet room alert once nobody is waiting, retrying a limited number of times
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled; showMembers sends it when the waiting roster
            // becomes empty.
            if (msg.what == 1) {
                // Closes the alert only when the topmost activity is an MXAlertDialog and a knock
                // alert is pending; when the top activity is of another kind, a retry is counted
                // instead.
                if (SdkDelegate.getCurrentActivity() != null && SdkDelegate.getCurrentActivity() instanceof MXAlertDialog) {
                    if (meetRoomPending) {
                        idleCounter = 0;
                        SdkDelegate.getCurrentActivity().finish();
                        exitHandler.removeCallbacksAndMessages("");
                    }
                } else if (idleCounter < maxIdleCount) {
                    idleCounter++;
                    exitHandler.sendEmptyMessageAtTime(1, 500);
                } else {
                    idleCounter = 0;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(logTag, "onCreate() begin");
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_belrazo_main);
        // Registered before the sign-in check; onDestroy clears it again, including when the
        // activity finishes early.
        MeetState.setMeetListener(this);

        //initialize app colors with SDK colors
        int brandingColor = BrandingManager.getInstance().getBrandingColor();
        // The branding color and filter go into static fields read by comment markers, selection
        // outlines, signature highlights and action layers, so those widgets draw in the brand
        // color wherever they appear.
        ColorFilter filter = BrandingManager.getInstance().getBrandingColorFilter();
        CommentMarkerView.color = brandingColor;
        ElementInfo.selectionColor = brandingColor;
        SvgSignElement.highlightColor = brandingColor;
        ActionLayer.tintFilter = filter;

        // Without a signed-in session, checkUserState has already started the login screen and
        // finished this activity, so none of the set-up below runs and presenter, pager and
        // receiver stay null.
        if (!checkUserState()) {
            return;
        }

        // Icepick restores whatever onSaveInstanceState saved; it runs before any field it fills
        // is read.
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);

        tabPager = (ViewPager) findViewById(R.id.tabContent);
        // Keeps up to six pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        tabPager.setOffscreenPageLimit(6);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        tabPager.setAdapter(pagerAdapter);
        // setupTabs needs the adapter in place, because it binds the tab layouts to the pager and
        // reads the tab count from it.
        setupTabs();

        // An upgrade already running at start-up shows the blocking progress HUD at once;
        // onUnlocked dismisses it.
        if (MyProfileInteractorImpl.getInstance().getUpgradeState() == BinderInfoService.UpgradeState.UPGRADING) {
            onLocked();
        }

        // attachData gets null before attachView, so the presenter starts without data and can
        // then call back into this view.
        presenter = new HomePresenter();
        presenter.attachData(null);
        presenter.attachView(this);
        // With this flag on, the presenter's loading state is dropped after 1000 ms, posted on
        // exitHandler.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_pmr)) {
            exitHandler.postDelayed(new Runnable() {
                public void run() {
                    presenter.hideLoading();
                }
            }, 1000);
        }

        // Launch intents are handled only on first creation; after a recreation savedInstanceState
        // is non-null, so the same notification, URI or deep link is not processed a second time.
        if (savedInstanceState == null) {
            NotificationHelper.handleIntent(this, getIntent());
            // Request code 9 comes back in onActivityResult, which reopens the binder the helper's
            // screen returned.
            UriIntentHelper.openUriInBinder(this, 9,
                getIntent());
            ExternalIntentHelper.openExternalIntent(this, 9,
                getIntent());
            // When the deep-link handler consumes the intent it is cleared, so later getIntent
            // calls, such as in checkUserState, showMembers and the access_account_error branch,
            // no longer see it.
            if (DeepLinkHandler.handleIntent(this, super.getIntent())) {
                super.setIntent(null);
            }

        }

        // Plan and meet limits reported by the session arrive here, and most become an alert built
        // by showPlanLimitAlert; connect and disconnect show nothing.
        MeetState.setSessionCallback(new SessionListenerAdapter() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected() {

            }

            @Override
            public void onUserTimed(String userId, long timeout) {
                // For a full meet, the user's binder is fetched first and the limit alert appears
                // only when that succeeds; an error shows nothing.
                ApiCallbacks.Callback<UserBoard> callback = new ApiCallbacks.Callback<UserBoard>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onCompleted(UserBoard response) {
                        showParticipantLimit(response);
                    }

                    // The outer timeout is the value substituted into the message; closing the
                    // alert tells the presenter through onLimitAlertDismissed.
                    public void showParticipantLimit(UserBoard object) {
                        MXAlertDialog.showTitledDialog(getApplicationContext(), null,
                            SdkDelegate.getFormattedString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo, timeout),
                            R.string.OK,
                            new MXAlertDialog.DialogCallback() {
                                @Override
                                public void doPostExecute() {
                                    if (presenter != null) {
                                        presenter.onLimitAlertDismissed();
                                    }
                                }
                            });
                    }
                };
                MeetManager.getInstance().retrieveMeetBinder(userId, false, callback);
            }

            @Override
            public void onLeave(long timeout) {
                // Converts the millisecond limit into whole days, truncating: 2592000000 /
                // 86400000 gives 30.
                int days = (int) (timeout / (24 * 3600 * 1000));
                String message = SdkDelegate.getFormattedString(R.string.to_view_history_older_than_x_days_upgrade_your_plan, days);
                showPlanLimitAlert(message);
            }

            @Override
            public void onUserLeave(String userId, long timeout) {
                // Converts the byte limit into whole mebibytes: 10485760 / 1048576 gives 10, and a
                // limit under one mebibyte shows as 0.
                int timeoutm = (int) (timeout / (1024 * 1024));
                String message = SdkDelegate.getFormattedString(R.string.to_upload_a_file_larger_than_upgrade_your_plan, timeoutm + "");
                showPlanLimitAlert(message);
            }

            @Override
            public void onTick(long timeout) {
                // The value goes into the message unchanged as the participant count.
                String message = SdkDelegate.getFormattedString(R.string.to_invite_more_than_x_participants_upgrade_your_plan, timeout);
                showPlanLimitAlert(message);
            }

            @Override
            public void onProgress(String userId, long timeout, long remaining) {
                // PrettyTime anchored at the epoch turns a millisecond count into a readable
                // duration, so 3600000 reads as about one hour.
                PrettyTime prettyTimeElapsed = new PrettyTime(new Date(0));
                String elapsed = prettyTimeElapsed.formatDuration(new Date(timeout));
                String message = SdkDelegate.getFormattedString(R.string.your_will_end_in_to_continue_your_upgrade_your_plan, elapsed);
                showPlanLimitAlert(message);
            }

            @Override
            public void onJoin(String userId, long timeout) {
                // Fixed text with no value substituted.
                String message = SdkDelegate.getString(R.string.your_has_ended_to_remove_limitations_upgrade_your_plan);
                showPlanLimitAlert(message);
            }

            // The plan-limit callbacks under their own names show the same alerts as the
            // callbacks UsageLimits uses for them: history too old, file too large.
            @Override
            public void onMessageHistoryBeyondPermission(long historyMax) {
                onLeave(historyMax);
            }

            @Override
            public void onFileSizeLimit(String message, long maxSize) {
                onUserLeave(null, maxSize);
            }

            // Like onDisconnected, a reached file count shows nothing here; the bus event
            // SdkDelegate posts with it is what the screens react to.
            @Override
            public void onFileCountLimit() {
            }

            @Override
            public void onElapsed(long timeout) {
                // Same epoch-based duration formatting as onProgress, here for the longest length
                // that can be scheduled.
                PrettyTime prettyTimeElapsed = new PrettyTime(new Date(0));
                String elapsedAfter = prettyTimeElapsed.formatDuration(new Date(timeout));
                String message = SdkDelegate.getFormattedString(R.string.to_schedule_longer_than_upgrade_your_plan, elapsedAfter);
                showPlanLimitAlert(message);
            }
        });

        // Any local broadcast with the check-update action re-runs checkAppUpdate.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                checkAppUpdate();
            }
        };

        if(presenter != null) {
            // Hands the server URL to the presenter once it exists.
            presenter.showText(SdkDelegate.getInstance().getServerUrl());
        }

        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
        // app reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.belrazo.action.ACTION_CHECK_UPDATE"));
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_all_permissions)) {
            // Request code 20270 with no callback; the outcome is left to the permission helper.
            mPermissionHelper.requestPermission(this, 20270, null);
        }
        // Voice recordings are written to the SDK data folder.
        VoiceRecorder.getInstance().setOutputDir(SdkDelegate.getDataFolder());

        // shouldShowPrivacyUpdate also clears the stored flag, so this alert appears once, until
        // openIntent re-arms it on sign-out.
        if (shouldShowPrivacyUpdate()) {
            MXAlertDialog.showConfirmDialogWithCancel(getApplicationContext(), SdkDelegate.getString(R.string.Alert_Privacy_Policy_Update),
                SdkDelegate.getString(R.string.Msg_Alert_Privacy_Policy_Update), R.string.View_Policy, R.string.Dismiss, new MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Nothing opens when the SDK has no policy URL.
                        URL privacyPolicyUrl = SdkDelegate.getInstance().getPrivacyPolicyUrl();
                        if (privacyPolicyUrl != null) {
                            NavigationUtils.openUrl(MainActivity.this, privacyPolicyUrl);
                        }
                    }

                    @Override
                    public void doPostExecute() {

                    }
                });

        }
        Log.i(logTag, "onCreate() end");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves before the super call, matching the Icepick restore in onCreate.
        icepick.Icepick.saveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // A paused-main flag left in SdkDelegate takes priority: the email verification screen
        // opens, and the flag is cleared so it opens only once.
        if (SdkDelegate.isMainPaused()) {
            openEmailVerification();
            SdkDelegate.setMainPaused(false);
        } else if (SdkDelegate.isAppForeground()) {
            String orgName = SdkDelegate.getOrgName();
            String orgId = SdkDelegate.getOrgId();

            // Both the organization name and id are needed; if either is missing, the method
            // returns before checkAppUpdate runs.
            if (TextUtils.isEmpty(orgName) || TextUtils.isEmpty(orgId)) {
                return;
            }

            // The invitation is handled with values read again from the SDK instance, then the
            // foreground flag and both values are cleared, so the same invitation is not handled
            // on the next resume.
            MeetLauncher.handleOrgInvitation(this, SdkDelegate.getInstance().getOrgId(),
                SdkDelegate.getInstance().getOrgName());
            SdkDelegate.setAppForeground(false);
            SdkDelegate.setOrgName(null);
            SdkDelegate.setOrgId(null);

        }

        // Checked on every resume as well as on each check-update broadcast.
        checkAppUpdate();
    }

    @Override
    protected void onDestroy() {
        // Clears the static references MeetState holds, so it no longer reaches a destroyed
        // activity.
        MeetState.setMeetListener(null);
        MeetState.setSessionCallback(null);

        if (presenter != null) {
            presenter.detachView();
            presenter.release();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        super.onClickPositive(fragment);
        // Each branch matches the tag passed to showDialog by the method that built the dialog:
        // add_file by showBundle, create_binder by saveBundle, accept_binder by restoreState,
        // accept_binder_open by saveState, access_account_error by loadBundle, access_join_binder
        // by openBinder and normal_upgrading_dlg by showNormalUpgradeDialog.
        final String currentFragmentTag = fragment.getTag();

        if ("logout_confirm_fragment".equals(currentFragmentTag)) {
            if (presenter != null) {
                // Passing null gives openIntent no intent to forward to the login screen.
                presenter.openIntent(null);
            }

        } else if ("add_file_confirm_fragment".equals(currentFragmentTag)) {
            if (presenter != null) {
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    // The arguments are the bundle the presenter passed to showBundle: the binder
                    // is parcelled under UserBinderVO, and four strings travel beside it to the
                    // presenter.
                    BinderItemVo createBinderVO = Parcels.unwrap(bundle.getParcelable("UserBinderVO"));
                    String bindId = bundle.getString("key_binder_id");
                    String temporaryUrl = bundle.getString("key_view_token");
                    String title = bundle.getString("key_file_sequence");
                    String subtitle = bundle.getString("key_client_id");

                    if (createBinderVO != null) {
                        UserBoard userBinder = createBinderVO.toEntity();
                        presenter.showBinderAction(bindId, userBinder, temporaryUrl, title, subtitle);
                    }

                }

            }
        } else if ("create_binder_confirm_fragment".equals(currentFragmentTag)) {
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                String userId = bundle.getString("key_inviter_email");
                if (!TextUtils.isEmpty(userId)) {
                    // The inviter's email becomes the only invitee of a new one-to-one chat.
                    InviteesVO inviteesVO = new InviteesVO();
                    List<String> list = new ArrayList<String>();
                    list.add(userId);
                    inviteesVO.setEmails(list);
                    String bindId = bundle.getString("key_binder_id");
                    String temporaryUrl = bundle.getString("key_view_token");
                    String title = bundle.getString("key_file_sequence");
                    String subtitle = bundle.getString("key_client_id");

                    // Sequence 0 leaves out the category_sequence extra, and false means the
                    // conversation is not started directly.
                    Intent intent = createPrivateChatIntent(this, inviteesVO, (long) 0, false);
                    presenter.openIntentWithExtras(intent, bindId, temporaryUrl, title, subtitle);

                }
            }

        } else if ("accept_binder_confirm_fragment".equals(currentFragmentTag)) {
            if (presenter != null) {
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    BinderItemVo vo = Parcels.unwrap(bundle.getParcelable("UserBinderVO"));
                    String bindId = bundle.getString("key_binder_id");
                    String temporaryUrl = bundle.getString("key_view_token");
                    String title = bundle.getString("key_file_sequence");
                    String subtitle = bundle.getString("key_client_id");

                    if (vo != null) {
                        UserBoard userBinder = vo.toEntity();
                        presenter.hideBinderAction(bindId, userBinder, temporaryUrl, title, subtitle);
                    }
                }
            }

        } else if ("accept_binder_open_confirm_fragment".equals(currentFragmentTag)) {
            if (presenter != null) {
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    BinderItemVo vo = Parcels.unwrap(bundle.getParcelable("UserBinderVO"));
                    String temporaryUrl = bundle.getString("key_view_token");
                    String title = bundle.getString("key_file_sequence");
                    String subtitle = bundle.getString("key_client_id");

                    if (vo != null) {
                        UserBoard userBinder = vo.toEntity();
                        presenter.showBinderWithTitle(userBinder, temporaryUrl, title, subtitle);
                    }
                }
            }

        } else if ("access_account_error".equals(currentFragmentTag)) {
            if (presenter != null) {
                // Forwards the current intent so the login screen can carry on with it.
                presenter.openIntent(getIntent());
            }
        } else if ("access_join_binder".equals(currentFragmentTag)) {
            if (presenter != null) {
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    BinderItemVo vo = Parcels.unwrap(bundle.getParcelable("UserBinderVO"));
                    if (vo != null) {
                        UserBoard userBinder = vo.toEntity();
                        // Accept opens the binder; Decline goes through onClickNegative.
                        presenter.showBinder(userBinder);
                    }
                }
            }

        } else if ("normal_upgrading_dlg".equals(currentFragmentTag)) {
            // apkName was stored by showMessage before this dialog was shown.
            downloadAndInstall(apkName);
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment fragment) {
        super.onClickNegative(fragment);

        final String currentFragmentTag = fragment.getTag();
        // Only the invitation dialog has a negative action; the other dialogs' negative buttons
        // just close them.
        if ("access_join_binder".equals(currentFragmentTag)) {
            if (presenter != null) {
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    BinderItemVo vo = Parcels.unwrap(bundle.getParcelable("UserBinderVO"));
                    if (vo != null) {
                        UserBoard userBinder = vo.toEntity();
                        presenter.hideBinder(userBinder);
                    }

                }
            }

        }
    }

    @Override
    public void openIntent(Intent intent) {
        // Re-arms the privacy-policy tip, so the next sign-in shows it again through
        // shouldShowPrivacyUpdate.
        PreferenceUtils.setPreference(SdkDelegate.getContext(), "privacy_policy_update_tips", true);
        // The chat screen, when one is provided, is told to open its login before this activity
        // navigates to the login screen with the given intent.
        ChatScreenProvider chatScreenProvider = AppManager.getInstance().getChatScreenProvider();
        if (chatScreenProvider != null) {
            LoginNavigationContract login = chatScreenProvider.getChatScreen();
            if (login != null) {
                login.openLogin();
            }
        }
        Navigator.navigateToLoginAfterSignedOut(this, intent);
    }

    /**
     * Builds the CREATE_PRIVATE_CHAT intent that onNewIntent hands to the presenter; CLEAR_TOP
     * brings an existing MainActivity forward, so the intent arrives through onNewIntent.
     */
    public static Intent createPrivateChatIntent(Context context, InviteesVO inviteesVO, Long sequence, boolean startDirectly) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.CREATE_PRIVATE_CHAT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putParcelable(InviteesVO.KEY, inviteesVO);
        bundle.putBoolean("key_start_conversation_directly", startDirectly);
        intent.putExtras(bundle);
        // Starting an activity from an application context needs NEW_TASK, because there is no
        // current task to join.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Only a positive sequence is stored; 0, as passed from onClickPositive, leaves the extra
        // out.
        if (sequence > 0) {
            intent.putExtra("category_sequence", sequence);
        }
        return intent;
    }

    /**
     * Builds the OPEN_SEARCHED_BINDER intent; openSearchedBinder later copies each optional item
     * from its searched_* key into the key the binder screen reads.
     */
    public static Intent openSearchedBinderIntent(Context context, UserBoard binder, String binderId, int resultTab, Feed feed, BinderTodo todo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.OPEN_SEARCHED_BINDER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searched_binder_id", binderId);
        intent.putExtra("searched_binder_tab", resultTab);
        Bundle bundle = new Bundle();
        if (binder != null) {
            BinderItemVo binderVo = new BinderItemVo();
            binderVo.loadFrom(binder);
            bundle.putParcelable("searched_binder_vo", Parcels.wrap(binderVo));
        }
        if (feed != null) {
            NoteItemVo noteVo = new NoteItemVo();
            noteVo.loadFrom(feed);
            bundle.putParcelable("searched_feed_vo", Parcels.wrap(noteVo));
        }

        if (todo != null) {
            MemberItemVo memberVo = new MemberItemVo();
            memberVo.loadFrom(todo);
            bundle.putParcelable("searched_todo_vo", Parcels.wrap(memberVo));
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Builds the OPEN_BINDER intent that onNewIntent unwraps and passes to showBinderWithArgs;
     * binder must be non-null, since it is loaded into the item value.
     */
    public static Intent openBinderIntent(Context context, UserBoard binder) {
        Intent intent = new Intent(context, MainActivity.class);
        BinderItemVo userBinderVO = new BinderItemVo();
        userBinderVO.loadFrom(binder);
        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.putExtra("UserBinderVO", Parcels.wrap(userBinderVO));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent openBinderWithSequenceIntent(Context context, UserBoard binder, Entity entity) {
        Intent intent = new Intent(context, MainActivity.class);
        BinderItemVo userBinderVO = new BinderItemVo();
        userBinderVO.loadFrom(binder);
        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.putExtra("UserBinderVO", Parcels.wrap(userBinderVO));
        if (entity instanceof Feed) {
            intent.putExtra("sequence_type", "feed");
            intent.putExtra("entity_sequence", ((Feed) entity).getFeedSequence());
        } else if (entity instanceof BinderTodo) {
            intent.putExtra("sequence_type", "todo");
            intent.putExtra("entity_sequence", ((BinderTodo) entity).getSequence());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * A null original gives a bare intent; otherwise the copy keeps the original's action and
     * extras but is redirected to this activity. CLEAR_TOP is added to the existing flags rather
     * than replacing them.
     */
    public static Intent forwardIntent(Context context, Intent orig) {
        Intent intent;
        if (orig == null) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(orig);
            intent.setClass(context, MainActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same sign-in guard as onCreate; without a session the intent is dropped and the activity
        // finishes.
        if (!checkUserState()) {
            return;
        }
        String action = intent.getAction();
        // OPEN_BINDER does not return after showing the binder, so its intent also runs through
        // the notification, URI and deep-link handling below; the other three actions stop here.
        if ("com.belrazo.action.OPEN_BINDER".equals(action)) {
            BinderItemVo createBinderVO = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
            Bundle extras = intent.getExtras();
            if (createBinderVO != null) {
                UserBoard binder = createBinderVO.toEntity();
                showBinderWithArgs(binder, extras);
            }
        } else if ("com.belrazo.action.CREATE_PRIVATE_CHAT".equals(action)) {
            createPrivateChat(intent);
            return;
        } else if ("com.belrazo.action.CREATE_BINDER".equals(action)) {
            if (presenter != null) {
                presenter.showBundle(intent.getExtras());
            }
            return;
        } else if ("com.belrazo.action.OPEN_SEARCHED_BINDER".equals(action)) {
            openSearchedBinder(intent);
            return;
        }

        NotificationHelper.handleIntent(this, intent);
        UriIntentHelper.openUriInBinder(this, 9, intent);
        ExternalIntentHelper.openExternalIntent(this, 9,
            intent);

        // The intent is stored before the deep-link handler runs, so getIntent returns it from
        // here on.
        setIntent(intent);

        DeepLinkHandler.handleIntent(this, intent);
    }

    @Override
    public void onSessionEvent(String sessionKey, Bundle args) {
        // A binder parcelled under UserBinderVO is removed from the arguments before they are
        // passed on, so the binder screen receives only the remaining options.
        if (args.containsKey("UserBinderVO")) {
            BinderItemVo userBinderVO = Parcels.unwrap(args.getParcelable("UserBinderVO"));
            args.remove("UserBinderVO");
            if (userBinderVO != null) {
                UserBoard binder = userBinderVO.toEntity();
                if (binder != null) {
                    showBinderWithArgs(binder, args);
                    return;
                }
            }
        }
        // When no usable binder was found, the key and arguments go to the presenter instead.
        if (presenter != null) {
            presenter.showTextWithBundle(sessionKey, args);
        }
    }

    /**
     * The same as onSessionEvent: opens the binder named by the key with the given arguments.
     */
    @Override
    public void setSessionInfo(String binderId, Bundle args) {
        onSessionEvent(binderId, args);
    }

    @Override
    public void showBinderWithArgs(UserBoard binder, Bundle args) {
        // Missing arguments default to target view 0, the plain binder.
        if (args == null) {
            args = new Bundle();
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            openBinderInHome(binder, args);
            return;
        }

        int targetView = args.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
        switch (targetView) {
            case 1:
                showBinderForTodo(binder, args);
                break;
            case 2:
                showBinderForFeed(binder, args);
                break;
            default:
                openBinderInHome(binder, args);
                break;
        }
    }

    /**
     * Jumps to page 0 without animation, unless the current page already holds the timeline
     * fragment.
     */
    private void resetTabToHome() {
        if (tabPager != null) {
            int current = tabPager.getCurrentItem();
            Class<? extends Fragment> clazz = pagerAdapter.getFragmentClassAt(current);
            if (clazz != TimelineFragment.class) {
                tabPager.setCurrentItem(0, false);
            }
        }
    }

    /**
     * Null before the adapter exists, as after an early finish in onCreate.
     */
    private Fragment getHomeFragment() {
        if (pagerAdapter != null) {
            return pagerAdapter.getFragmentForClass(TimelineFragment.class);
        }
        return null;
    }

    /**
     * Tablets show the binder inside the timeline after moving to page 0; phones start a separate
     * binder activity.
     */
    private void openBinderInHome(UserBoard binder, Bundle args) {
        if (AppUtils.isTablet(this)) {
            resetTabToHome();
            Fragment homeFragment = getHomeFragment();
            if (homeFragment != null) {
                ((TimelineFragment) homeFragment).switchToBinder(binder, args);
            }
        } else {
            startBinderActivity(binder, args);
        }
    }

    /**
     * The binder screen receives an item value built from the entity, along with the arguments
     * unchanged.
     */
    private void startBinderActivity(UserBoard binder, Bundle args) {
        BinderItemVo binderItemVo = new BinderItemVo();
        binderItemVo.loadFrom(binder);
        Navigator.navigateToBinder(this, binderItemVo, args);
    }

    private void showBinderForFeed(UserBoard binder, Bundle args) {
        if (AppUtils.isTablet(this)) {
            // On a tablet the current page decides: page 0 starts the binder activity, and any
            // other page switches the timeline fragment without changing tabs.
            int current = tabPager.getCurrentItem();
            if (current == 0) {
                startBinderActivity(binder, args);
            } else {
                Fragment homeFragment = getHomeFragment();
                if (homeFragment != null) {
                    ((TimelineFragment) homeFragment).switchToBinder(binder, args);
                }
            }
        } else {
            startBinderActivity(binder, args);
        }
    }

    /**
     * Same routing as openBinderInHome.
     */
    private void showBinderForTodo(UserBoard binder, Bundle args) {
        if (AppUtils.isTablet(this)) {
            resetTabToHome();
            Fragment homeFragment = getHomeFragment();
            if (homeFragment != null) {
                ((TimelineFragment) homeFragment).switchToBinder(binder, args);
            }
        } else {
            startBinderActivity(binder, args);
        }
    }

    @Override
    public void onBackPressed() {
        // On a tablet showing page 0, the timeline gets the back press first; a true result means
        // it was consumed.
        if (AppUtils.isTablet(this) && tabPager.getCurrentItem() == 0) {
            Fragment homeFragment = getHomeFragment();
            if (homeFragment != null && ((TimelineFragment) homeFragment).onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * A null intent is ignored; otherwise the presenter handles it.
     */
    private void createPrivateChat(Intent intent) {
        if (intent == null) {
            return;
        }

        if (presenter != null) {
            presenter.startIntent(intent);
        }
    }

    /**
     * Round-trips the binder through an item value before navigating to its screen.
     */
    @Override
    public void showBinder(UserBoard binder) {
        BinderItemVo binderItemVo = new BinderItemVo();
        binderItemVo.loadFrom(binder);
        Navigator.navigateToBinderScreen(this, binderItemVo.toEntity());
    }

    @Override
    public void hideBinder(UserBoard binder) {
        BinderItemVo binderItemVo = new BinderItemVo();
        binderItemVo.loadFrom(binder);
        Navigator.navigateToBinderScreen(this, binderItemVo.toEntity());

    }

    /**
     * Only the search button and the avatar are wired to this listener, in setupTabs.
     */
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.global_search_button) {
            Navigator.navigateToGlobalSearch(this);
        } else if (vid == R.id.avatar) {
            openProfile();
        }
    }


    /**
     * Does nothing unless a meet listener is registered. The event goes through that listener,
     * which onCreate sets to this activity, so it ends in onSessionEvent and showBinderWithArgs.
     */
    private void openSearchedBinder(Intent intent) {
        if (MeetState.getMeetListener() != null) {
            String bindId = intent.getStringExtra("searched_binder_id");
            // An absent tab extra gives target view 0.
            int targetView = intent.getIntExtra("searched_binder_tab", 0);
            Bundle targetArgs = new Bundle();
            targetArgs.putInt("@BELRAZO_BINDER_TARGET_VIEW@", targetView);

            Bundle extras = intent.getExtras();
            // The searched_* keys written by openSearchedBinderIntent are renamed to the
            // BinderFeedVO, BinderTodoVO and UserBinderVO keys that onSessionEvent and the binder
            // screens read.
            if (extras.containsKey("searched_feed_vo")) {
                targetArgs.putParcelable("BinderFeedVO", extras.getParcelable("searched_feed_vo"));
            }
            if (extras.containsKey("searched_todo_vo")) {
                targetArgs.putParcelable("BinderTodoVO", extras.getParcelable("searched_todo_vo"));
            }
            if (extras.containsKey("searched_binder_vo")) {
                targetArgs.putParcelable("UserBinderVO", extras.getParcelable("searched_binder_vo"));
            }

            MeetState.getMeetListener().onSessionEvent(bindId, targetArgs);
        }
    }

    /**
     * Returns the dialog already showing; an empty or null message shows nothing and returns null.
     * Yes opens a new private chat with the invitees.
     */
    public static AlertDialog buildStartChatDialog(final Context context, final String msg, final InviteesVO inviteesVO) {
        if (!TextUtils.isEmpty(msg)) {
            // show dialog to ask if start 1-1 chat
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MXAlertDialog);
            return dialogBuilder.setMessage(msg).setPositiveButton(context.getString(R.string.YES),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Navigator.navigateToNewPrivateChat(context, inviteesVO);
                    }
                }).setNegativeButton(context.getString(R.string.NO), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // cancel dialog and do nothing
                }
            }).show();
        }
        return null;
    }

    @Override
    public void showCall(Call call) {
        // A null call opens the call history instead.
        if (null != call) {
            FragmentTypes.openCall(this, call, null/*No action*/);
        } else {
            FragmentTypes.openCallHistory(this, null/*No action*/);
        }
    }

    @Override
    public void showPage(Member member) {
        // Does nothing without a member or without an avatar view in the layout.
        if (member != null && avatarView != null) {

            // The callback keeps the avatar in step with later changes: a string property change
            // passes the new value with the member's index letter, an int property change resets
            // it to the letter alone, and long changes are ignored.
            member.addPropertyCallback(new Entity.PropertyCallback() {
                @Override
                public void onStringPropertyChanged(String key, String value) {
                    avatarView.setAvatar(value, NameUtils.getIndexLetter(member));
                }

                @Override
                public void onIntPropertyChanged(String key, int value, String i) {
                    avatarView.setAvatar(null, NameUtils.getIndexLetter(member));
                }

                @Override
                public void onLongPropertyChanged(String key, long oldValue, long newValue) {

                }
            });

        }
    }

    @Override
    public void selectTab(int tab) {
        // The argument is used as a count: it goes onto the first tab's badge and onto the
        // launcher icon through ShortcutBadger, where 0 removes the icon badge.
        if (homeBadge != null) {
            homeBadge.setBadgeCount(tab);
        }
        if (tab == 0) {
            ShortcutBadger.removeCount(this);
        } else {
            ShortcutBadger.applyCount(this, tab);
        }
    }

    @Override
    public void endCall(Call call) {
        // Opens the incoming-call screen for the given call.
        Log.i(logTag, "onIncomingCall: received a call");
        FragmentTypes.showIncomingCall(this, call, null);
    }

    /**
     * Builds one of two tab bars depending on device size. Both paths read titles and icons per
     * index from the home screen provider and take badges from the custom views of the first two
     * tabs, so at least two tabs with custom views are needed.
     */
    private void setupTabs() {
        if (AppUtils.isTablet(this)) {
            VerticalTabLayout tabLayout = (VerticalTabLayout) findViewById(R.id.home_tabs);
            // A tablet shows its tabs in the side bar in place of the bottom bar.
            tabLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);

            // setupWithViewPager creates one tab per pager page, so the loop runs once for each
            // page.
            tabLayout.setupWithViewPager(tabPager);
            for (int i = 0, count = tabLayout.getTabCount(); i < count; i++) {
                tabLayout.getTabAt(i).setText(AppManager.getInstance().getHomeScreenProvider().getHomeScreen().getTitle(i));
                tabLayout.getTabAt(i).setIcon(AppManager.getInstance().getHomeScreenProvider().getHomeScreen().getIconRes(i));
            }

            homeBadge = (BadgeView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tv_badge);
            highlightsBadge = (BadgeView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tv_badge);

            tabLayout.addOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(VerticalTabLayout.Tab tab) {
                    Class<? extends Fragment> clz = pagerAdapter.getFragmentClassAt(tab.getPosition());
                    Fragment fragment = pagerAdapter.getFragmentForClass(clz);
                    refreshFragment(fragment);

                    // Selecting any tab but the first on a tablet posts bus event 187.
                    if (tab.getPosition() != 0) {
                        BusEvent event = new BusEvent(187);
                        BusProvider.getBus().post(event);
                    }
                }

                @Override
                public void onTabReselected(VerticalTabLayout.Tab tab) {
                    // Reselecting a tab only scrolls the meeting list to today; other fragments
                    // are left as they are.
                    Class<? extends Fragment> clz = pagerAdapter.getFragmentClassAt(tab.getPosition());
                    refreshFragmentClass(clz);
                }

                @Override
                public void onTabUnselected(VerticalTabLayout.Tab tab) {
                }
            });

        } else {
            HorizontalTabLayout tabLayout = (HorizontalTabLayout) findViewById(R.id.bottom_bar);

            tabLayout.setupWithViewPager(tabPager);
            for (int i = 0, count = tabLayout.getTabCount(); i < count; i++) {
                tabLayout.getTabAt(i).setText(AppManager.getInstance().getHomeScreenProvider().getHomeScreen().getTitle(i));
                tabLayout.getTabAt(i).setIcon(AppManager.getInstance().getHomeScreenProvider().getHomeScreen().getIconRes(i));
            }

            homeBadge = (BadgeView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tv_badge);
            highlightsBadge = (BadgeView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tv_badge);

            tabLayout.addOnTabSelectedListener(new HorizontalTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(HorizontalTabLayout.Tab tab) {
                    Class<? extends Fragment> clz = pagerAdapter.getFragmentClassAt(tab.getPosition());
                    Fragment fragment = pagerAdapter.getFragmentForClass(clz);
                    refreshFragment(fragment);
                }

                @Override
                public void onTabReselected(HorizontalTabLayout.Tab tab) {
                    Class<? extends Fragment> clz = pagerAdapter.getFragmentClassAt(tab.getPosition());
                    refreshFragmentClass(clz);
                }

                @Override
                public void onTabUnselected(HorizontalTabLayout.Tab tab) {
                }
            });

        }

        // The search button and avatar are optional in the layout; missing views are simply not
        // wired.
        Button search = (Button) findViewById(R.id.global_search_button);
        if (search != null) {
            search.setOnClickListener(this);
        }

        avatarView = (MXAvatarImageView) findViewById(R.id.avatar);
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    private void refreshFragmentClass(Class<? extends Fragment> clz) {
        Fragment fragment = pagerAdapter.getFragmentForClass(clz);
        if (fragment instanceof MeetListFragment) {
            ((MeetListFragment) fragment).scrollToToday();
        }
    }

    /**
     * On selection the meeting list scrolls to today and the highlights fragment refreshes its
     * current page; other fragments are untouched.
     */
    private void refreshFragment(Fragment fragment) {
        if (fragment instanceof MeetListFragment) {
            ((MeetListFragment) fragment).scrollToToday();
        } else if (fragment instanceof HighlightsFragment) {
            ((HighlightsFragment) fragment).refreshCurrentFragment();
        }
    }

    private void openProfile() {
        NavigationUtils.startStackActivity(this, ProfileActivity.class);
    }

    private void openEmailVerification() {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_email_verify_from", 102);
        EmailVerificationActivity.start(this, bundle);
    }

    private void showPlanLimitAlert(String message) {
        // With plan information enabled, the alert offers an upgrade that opens billing; otherwise
        // it is a plain message with an OK button.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_plan_information)) {
            MXAlertDialog.showConfirmDialog(getApplicationContext(), null, message, R.string.UPGRADE, new MXAlertDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Navigator.navigateToBilling(MainActivity.this.getApplicationContext());
                }

                @Override
                public void doPostExecute() {

                }
            });
        } else {
            MXAlertDialog.showMessageDialog(this, message, R.string.OK, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9 matches the code given to the URI and external-intent helpers. On
        // RESULT_OK the returned binder is reopened through the meet listener with target view 0,
        // reusing the result extras so their other options are kept.
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK && MeetState.getMeetListener() != null) {
                BinderItemVo binderItemVo = Parcels.unwrap(data.getExtras().getParcelable("extra_open_in_binder"));
                if (binderItemVo != null) {
                    Bundle bundle = data.getExtras() != null ? data.getExtras() : new Bundle();
                    bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                    bundle.putParcelable("UserBinderVO", Parcels.wrap(binderItemVo));
                    MeetState.getMeetListener().onSessionEvent(binderItemVo.toEntity().getBoardId(), bundle);
                }
            }
        } else if (requestCode == 133) {
            Fragment homeFragment = getHomeFragment();
            if (homeFragment != null) {
                ((TimelineFragment) homeFragment).onActivityResult(requestCode, resultCode, data);
            }
        }
        // super runs for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Treats an in-progress SDK session as being signed in. Without one, it opens the login screen
     * with the current intent and finishes, and callers must stop when it returns false.
     */
    private boolean checkUserState() {
        boolean loggedIn = SdkDelegate.isMeetInProgress();
        Log.d(logTag, "checkUserState(), logged in: " + loggedIn);
        if (!loggedIn) {
            Navigator.navigateToLoginAfterSignedOut(this, getIntent());
            super.finish();
            return false;
        }
        return true;
    }

    @Override
    public void showBundle(Bundle bundle) {
        // The inviter name from the bundle fills the message, and the bundle is attached as
        // arguments so the add_file branch of onClickPositive can read the binder and strings
        // back; only YES is routed to this activity.
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);
        dialogBuilder.setTitle(R.string.Add_File);
        dialogBuilder.setMessage(String.format(getResources().getString(R.string
            .Do_you_want_to_add_the_file_to_you_existing_conversation_with_x), bundle.get
            ("key_inviter_name")));
        dialogBuilder.setPositiveButton(R.string.YES, this);
        dialogBuilder.setNegativeText(R.string.No_Thanks);
        dialogBuilder.putArguments(bundle);
        super.showDialog(dialogBuilder.build(), "add_file_confirm_fragment");
    }

    @Override
    public void saveBundle(Bundle bundle) {
        // Same layout as showBundle under the create_binder tag; the positive branch reads
        // key_inviter_email from these arguments.
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);
        dialogBuilder.setTitle(R.string.Start_a_conversation);
        dialogBuilder.setMessage(String.format(getResources().getString(R.string
            .Do_you_want_to_start_a_direct_conversation_with_x), bundle.get
            ("key_inviter_name")));
        dialogBuilder.setPositiveButton(R.string.YES, this);
        dialogBuilder.setNegativeText(R.string.No_Thanks);
        dialogBuilder.putArguments(bundle);
        super.showDialog(dialogBuilder.build(), "create_binder_confirm_fragment");
    }

    @Override
    public void loadBundle(Bundle bundle) {
        // The title names the signed-in user and the bundle is not used; Log Out reaches
        // openIntent with the current intent.
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);
        dialogBuilder.setTitle(String.format(getResources().getString(R.string
            .Unable_to_access_using_account), MyProfileInteractorImpl.getInstance().getSettings().getFullName
            ()));
        dialogBuilder.setMessage(R.string.Would_you_like_to_log_out_and_try_another_account);
        dialogBuilder.setPositiveButton(R.string.Log_Out, this);
        dialogBuilder.setNegativeText(R.string.Cancel);
        super.showDialog(dialogBuilder.build(), "access_account_error");
    }

    @Override
    public void hideText(String token) {
        MXAlertDialog.showSimpleMessageDialog(this, getResources().getString(R.string
            .Sorry_this_document_is_not_available_anymore), null);
    }

    @Override
    public void restoreState(Bundle bundle) {
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);
        dialogBuilder.setTitle(R.string.Start_a_conversation);
        dialogBuilder.setMessage(String.format(getResources().getString(R.string
            .Do_you_want_to_start_a_direct_conversation_with_x), bundle.get
            ("key_inviter_name")));
        dialogBuilder.setPositiveButton(R.string.YES, this);
        dialogBuilder.setNegativeText(R.string.No_Thanks);
        dialogBuilder.putArguments(bundle);
        super.showDialog(dialogBuilder.build(), "accept_binder_confirm_fragment");
    }

    @Override
    public void saveState(Bundle bundle) {
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);
        BinderItemVo binderItemVo = Parcels.unwrap(bundle.getParcelable("UserBinderVO"));
        UserBoard binder = binderItemVo.toEntity();
        dialogBuilder.setMessage(String.format(getResources().getString(R.string.x_invited_you_to_join_x), bundle.getString("key_inviter_name", MyProfileInteractorImpl.getInstance().getSettings().getFullName()), binder.getDisplayName()));
        dialogBuilder.setPositiveButton(R.string.YES, this);
        dialogBuilder.setNegativeText(R.string.No_Thanks);
        dialogBuilder.putArguments(bundle);
        super.showDialog(dialogBuilder.build(), "accept_binder_open_confirm_fragment");
    }

    @Override
    public void onUpdateNow() {
        SettingsFragment.reviewOnMarket(this);
    }

    /**
     * The force-upgrade dialog appears only while the activity is not paused, the SDK reports a
     * forced upgrade, and it has not yet been shown; once forceUpgradeShown is true it is not
     * raised here again.
     */
    private void checkAppUpdate() {
        Log.i(logTag, "checkUpdate: activity paused={}", mIsPaused);
        boolean newForceUpgradeState = SdkDelegate.getInstance().isForceUpgrading();
        Log.i(logTag, "checkUpdate: force upgrading, new={}, old={}", newForceUpgradeState, forceUpgradeShown);
        if (!mIsPaused && newForceUpgradeState && newForceUpgradeState != forceUpgradeShown) {
            forceUpgradeShown = newForceUpgradeState;
            showForceUpgradingDialog(1, "");
        }
    }

    private void showForceUpgradingDialog(int type, final String message) {
        // Any earlier dialog with the same tag is removed in the same transaction, so at most one
        // force-upgrade dialog is on screen; the transaction goes on the back stack.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("force_upgrading_dlg");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        ForceUpgradeFragment.newInstance(type, message).show(fragmentTransaction, "force_upgrading_dlg");
    }

    @Override
    public void showItem(Binder binder, BinderFile page) {
        Bundle bundle = new Bundle();
        bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
        openBinderInHome(binder.getUserBoard(), bundle);
        FragmentTypes.openEntity(this, binder, page);
    }

    @Override
    public void removePage(Member member) {
        if (!SdkDelegate.isAppForeground()) {
            MeetLauncher.handleOrgInvitation(this, member.getGroupId(), member.getGroupName());
        }
    }

    @Override
    public void openBinder(UserBoard binder) {
        if (binder == null) {
            MXAlertDialog.showMessageDialog(this, getResources().getString(R.string
                .Something_went_wrong_Please_try_again), R.string.OK, null);
        } else if (binder.getStatus() == 0) {
            AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);
            dialogBuilder.setMessage(String.format(getResources().getString(R.string
                .already_accepted_invitation)));
            dialogBuilder.setPositiveText(R.string.OK);
            super.showDialog(dialogBuilder.build(), "access_join_binder");
        } else {
            AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);
            BinderItemVo vo = new BinderItemVo();
            vo.loadFrom(binder);
            // Conversations are named by their item text and other binders by display name, each
            // wrapped in double quotes.
            dialogBuilder.setMessage(binder.isConversation() ? String.format(getResources().getString
                (R.string.Your_are_invited_to_x), "\"" + FeedMessageUtils.getItemText(binder) +
                "\"") : String.format(getResources().getString(R.string
                .Your_are_invited_to_x), "\"" + binder.getDisplayName() + "\""));
            dialogBuilder.setPositiveButton(R.string.Accept, this);
            dialogBuilder.setNegativeButton(R.string.Decline, this);
            Bundle bundle = new Bundle();
            // The binder travels in the arguments so both buttons can rebuild it.
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
            dialogBuilder.putArguments(bundle);
            super.showDialog(dialogBuilder.build(), "access_join_binder");
        }
    }

    @Override
    public void onDeleted() {
        MXAlertDialog.showMessageDialog(this, getResources().getString(R.string
            .Invalid_or_expired_token), R.string.OK, null);
    }

    @Override
    public void onLater() {

    }

    @Override
    public void showMessage(String verName, String apkUrl) {
        Log.d(logTag, "versionName= " + verName + " ,apkName=" + apkUrl);
        // Version names are compared as strings, character by character: 5.2 against an installed
        // 5.1 gives a positive result and shows the dialog, while equal names show nothing.
        if (verName.compareTo(AppUtils.getAppVersionName(this)) > 0) {
            this.apkName = apkUrl;
            showNormalUpgradeDialog(verName);
        }
    }

    @Override
    public void onUpdateWithApk(String apkUrl) {
        // Downloads at once without asking first.
        this.apkName = apkUrl;
        downloadAndInstall(apkName);
    }

    private void downloadAndInstall(final String apkUrl) {
        // The download starts only after permission request 20160 is granted; a denial does
        // nothing here.
        mPermissionHelper.requestPermission(this, 20160, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // The address is the server URL followed by /client/android/ and the file name,
                // which is also passed on as the download's name.
                String apkFullUrl = SdkDelegate.getInstance().getServerUrl() + "/client/android/" + apkUrl;
                Uri apkDownloadUrl = Uri.parse(apkFullUrl);
                ApkDownloader.download(MainActivity.this, apkDownloadUrl, apkUrl);
            }
        });
    }

    private void showNormalUpgradeDialog(String verName) {
        // Tagged normal_upgrading_dlg, so Update reaches downloadAndInstall through
        // onClickPositive.
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);
        dialogBuilder.setMessage(String.format(getResources().getString(R.string.new_version_is_now_available), verName));
        dialogBuilder.setPositiveButton(R.string.update, this);
        dialogBuilder.setNegativeText(R.string.Cancel);
        super.showDialog(dialogBuilder.build(), "normal_upgrading_dlg");
    }

    @Override
    public void showMembers(List<SessionRoster> members) {
        // Knock alerts are skipped while paused after entering the room, and when the current
        // intent came from a notification.
        if (meetRoomAlertsEnabled && !NotificationHelper.isNotificationIntent(getIntent())) {
            // An empty roster asks exitHandler to close a knock alert still on screen.
            if (members.size() == 0) {
                exitHandler.sendEmptyMessage(1);
                return;
            }
            // A new roster cancels earlier close attempts and resets the retry count.
            exitHandler.removeCallbacksAndMessages("");
            idleCounter = 0;
            // The message depends on the count: one member is named, two are both named, and three
            // or more name the first and count the rest, so four members read as the first name
            // and 3 others.
            String message = members.size() == 1 ? String.format(SdkDelegate.getString(R.string.x_is_waiting_for_you_in_your_Meet_Room), members.get(0).getFullName()) : members.size() == 2 ? String.format(SdkDelegate.getString(R.string.x_and_x_are_waiting_for_you_in_your_Meet_Room), members.get(0).getFullName(), members.get(1).getFullName()) : String.format(SdkDelegate.getString(R.string.x_and_x_others_are_waiting_for_you_in_your_Meet_Room), members.get(0).getFullName(), members.size() - 1);
            meetRoomPending = true;
            MXAlertDialog.showConfirmDialogWithCancel(getApplicationContext(), SdkDelegate.getString(R.string.knock), message, R.string.Enter_Meet_Room, R.string.Decline, new MXAlertDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Entering clears the pending flag, pauses alerts for 2000 ms and asks the
                    // presenter to open the user's personal meet room.
                    meetRoomPending = false;
                    if (presenter != null) {
                        meetRoomAlertsEnabled = false;
                        exitHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                meetRoomAlertsEnabled = true;
                            }
                        }, 2000);
                        presenter.hideText(SdkDelegate.getFormattedString(R.string.x_personal_meet_room, MyProfileInteractorImpl.getInstance().getSettings().getFullName()));
                    }
                }

                @Override
                public void doPostExecute() {
                    // After the dialog closes, the same members are handed back to the presenter.
                    meetRoomPending = false;
                    if (presenter != null) {
                        presenter.showMembers(members);
                    }
                }
            });
        }
    }

    @Override
    public void setLoading(boolean show) {
        // Drives only the second tab's badge; nothing happens when the badge was not found.
        Log.i(logTag, "showHighlightsBadge: show = {}", show);
        if (show) {
            if (highlightsBadge != null) {
                highlightsBadge.setVisible(true);
            }
        } else {
            if (highlightsBadge != null) {
                highlightsBadge.setVisible(false);
            }
        }
    }

    @Override
    public void onLocked() {
        // Blocks the screen with a progress HUD while an upgrade runs; onUnlocked dismisses it.
        ProgressHudSimple.show(this,
            getString(R.string.updating_x),
            getString(R.string.This_may_take_a_while_Please_dont_quit_the_app));
    }

    @Override
    public void onUnlocked() {
        ProgressHudSimple.dismiss();
    }

    @Override
    public void applyBundleWithMembers(final Bundle bundle, final List<SessionRoster> members) {
        // Clears the current intent before the alert, so getIntent no longer returns it, for
        // example in the notification check in showMembers.
        super.setIntent(null);
        String message = String.format(SdkDelegate.getString(R.string.is_waiting_for_you_to_join_the_meet), bundle.getString("arg1"));
        MXAlertDialog.showConfirmDialogWithCancel(getApplicationContext(), SdkDelegate.getString(R.string.knock), message, R.string.Join, R.string.Decline, new MXAlertDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Bundle args = new Bundle();
                // Join opens the meet join screen in a stack activity of type 8, with meet type 2,
                // the meet id from session_key, and the id field locked.
                args.putInt(MeetJoinFragment.argMeetType, 2);
                args.putBoolean(MeetJoinFragment.argMeetIdEditEnable, false);
                args.putString(MeetJoinFragment.argJoinMeetId, bundle.getString("session_key"));

                NavigationUtils.startStackActivity(SdkDelegate.getContext(), FragmentTypes.getActivityClass(8), MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
            }

            @Override
            public void doPostExecute() {
                // Declining or closing hands the members back to the presenter.
                if (presenter != null) {
                    presenter.showMembers(members);
                }
            }
        });
    }

    @Override
    public boolean onUpgraded() {
        return meetRoomPending;
    }

    @Override
    public void showLoading() {
        // Only clears the current intent.
        super.setIntent(null);
    }

    /**
     * One-shot check: with the feature on, it reads the stored flag, defaulting to true, and
     * writes false, so the alert shows once until openIntent writes true again. With the feature
     * off, it returns false and leaves the stored value untouched.
     */
    private boolean shouldShowPrivacyUpdate() {
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_belrazo_privacy_policy_update)) {
            boolean showUpdateTips = (Boolean) PreferenceUtils.getPreference(SdkDelegate.getContext(), "privacy_policy_update_tips", true);
            if (showUpdateTips) {
                PreferenceUtils.setPreference(SdkDelegate.getContext(), "privacy_policy_update_tips", false);
            }
            return showUpdateTips;
        }
        return false;
    }

    public void setPmrActive(boolean active) {

    }

}
