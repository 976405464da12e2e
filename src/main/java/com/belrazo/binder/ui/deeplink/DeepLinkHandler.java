/*
 * Routes an incoming deep-link intent to a flow chosen from the query parameters of its data URI.
 * handleIntent asks getUriAction for a UriAction, then starts a meet join, resolves a shared file,
 * posts a bus event for binder or organization links, or opens the e-sign screen. Any other action
 * does nothing. Network results come back through nested callbacks, and each path ends in
 * navigation, a BusEvent posted on BusProvider, or an alert dialog. Retries wait one second each
 * and are counted in static fields, so every link handled by the process shares the same counters.
 */
package com.belrazo.binder.ui.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.api.AnonymousApi;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.files.signature.SignWelcomeFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.session.SessionHandle;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.isdk.SdkApi;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class DeepLinkHandler {
    /** The meet's waiting room, where a guest waits for the host to let him in. */
    static final String MEET_ROOM_SCREEN = "com.belrazo.binder.ui.meet.room.MeetRoomFragment";

    private static final String logTag = "";
    public static String pendingLink = "";
    /**
     * Counts consecutive findBinder failures with code 300 in checkAndJoin; a successful
     * findBinder resets it to 0.
     */
    static int retryCount = 0;
    /**
     * getUriAction picks each value from the URI's action parameter, or from sessioncode or
     * binderid when no listed action matches; handleIntent acts on only five of them.
     */
    public enum UriAction {

        NONE, // invalid uri
        VIEW, // share a binder via a link
        JOIN_BINDER, // join a binder to be a member
        JOIN_ORG, // join an organization
        JOIN_MEET, // join a meet
        ADD_CONTACT,
        VIEW_FROM_DIGEST_EMAIL, //view binder from digest email
        MEET_SCHEDULE, //view schedule meeting page
        ESIGN;//view esign page.

    }

    private DeepLinkHandler() {
    }

    /**
     * Returns true only for JOIN_MEET links; a null intent and every other action return false.
     * For VIEW the result is returned before the asynchronous lookup finishes, so false never
     * means the link failed.
     */
    public static boolean handleIntent(final Context context, Intent intent) {
        if (intent == null) {
            Log.w(logTag, "process(), intent is empty");
            return false;
        }

        switch (getUriAction(intent)) {
            case JOIN_MEET:
                Uri uri = intent.getData();
                if (uri == null) {
                    return true;
                }

                // The HUD is shown through mainHandler's looper, so it is created there whichever
                // thread called handleIntent.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressHud.show(context, SdkDelegate.getString(R.string.Joining));
                    }
                });
                // The session code becomes the lookup key for findBinder and fetchBinder in
                // checkAndJoin. joinMeet reads it again from the intent.
                String sessionCode = uri.getQueryParameter("sessioncode");
                checkAndJoin(context, intent, sessionCode);

                return true;
            case VIEW:
                Uri viewUri = intent.getData();
                handleViewUri(viewUri);
                return false;
            case JOIN_BINDER:
                openJoinBinder(intent);
                return false;
            case JOIN_ORG:
                openJoinOrg(intent);
                return false;
            case ESIGN:
                openEsign(intent);
                return false;
        }
        return false;
    }

    /**
     * Uses the intent's whole data string as key_view_token rather than a token query parameter.
     * It then opens SignWelcomeFragment in a stack activity with the chat flag set.
     */
    private static void openEsign(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("key_view_token", intent.getDataString());

        bundle.putBoolean("chat", true);
        NavigationUtils.startStackActivity(SdkDelegate.getContext(), FragmentTypes.getActivityClass(8), SignWelcomeFragment.class.getName(), bundle, null);
    }

    /**
     * Shared by the JOIN_MEET HUD post, the joinMeet retries and the checkAndJoin retries;
     * handleViewUri builds its own Handler instead.
     */
    private static Handler mainHandler = new Handler();
    /**
     * joinMeet and handleViewUri both raise this on failure and reset it on success or when they
     * give up, so a retry loop in one flow shifts the budget of the other.
     */
    private static int joinRetryCount = 0;

    /**
     * When SdkDelegate reports a meet in progress, this waits for the SDK sync state to be ONLINE,
     * retrying every second, and then joins through MeetManager.joinMeet. Otherwise it joins
     * anonymously under participantName. The session code always comes from the intent's
     * sessioncode parameter.
     */
    private static void joinMeet(Context context, String participantName, Intent intent) {
        if(context == null || intent == null){
            Log.w(logTag, "joinMeet(), <context> or <intent> cannot be null!");
            return;
        }

        // Final copies let the delayed Runnable call joinMeet again with the same three arguments.
        final Context ctx = context;
        final Intent itt = intent;
        final String pptName = participantName;
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        String sessionCode = uri.getQueryParameter("sessioncode");
        Log.i(logTag, "joinMeet(), session_key = {}", sessionCode);
        if (SdkDelegate.isMeetInProgress()) {
            if (BinderSdk.getSdk().getSyncState() != SdkApi.DataState.ONLINE) {
                // Starting from 0, offline checks 1 to 5 each reschedule after 1000 ms. The sixth
                // resets the counter, dismisses the HUD and shows the not-online alert, so at most
                // five retries run, about five seconds.
                joinRetryCount++;
                if (joinRetryCount > 5) {
                    Log.w(logTag, "joinMeet: try 5 times, failed!");
                    joinRetryCount = 0;
                    ProgressHud.dismiss();
                    MXAlertDialog
                            .showSimpleMessageDialog(context, SdkDelegate.getString(R.string.Err_User_Not_Online), null);
                } else {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            joinMeet(ctx, pptName, itt);
                        }
                    }, 1000);
                }

            } else {
                // Reaching ONLINE clears the shared counter before joining, so a later offline
                // spell starts a fresh budget.
                joinRetryCount = 0;
                MeetManager.getInstance().joinMeet(sessionCode, new MeetManager.JoinCallback() {
                    @Override
                    public void onSessionReady(String meetId) {
                        Log.i(logTag, "onMeetJoined(), meetId={}", meetId);
                        ProgressHud.dismiss();
                        FragmentTypes.startMainActivity(context, null);
                    }

                    @Override
                    public void onError(final int errCode, String errMsg) {
                        Log.w(logTag, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);
                        ProgressHud.dismiss();

                        // Codes 413 and 130 end here with only the HUD dismissed; any other code
                        // shows the check-the-meet-ID alert.
                        if (errCode != 413 && errCode != 130) {
                            String confirmText = SdkDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);

                            MXAlertDialog.showMessageDialog(context, confirmText, R.string.OK, null);
                        }
                    }

                    @Override
                    public void onStatus(MeetManager.JoinStatus status) {
                        // Only WAITING is acted on: the HUD is dismissed and the waiting-room
                        // screen opens with no arguments. Other statuses are ignored.
                        if (status == MeetManager.JoinStatus.WAITING) {
                            ProgressHud.dismiss();
                            NavigationUtils.startStackActivity(SdkDelegate.getContext(), FragmentTypes.getActivityClass(8), MEET_ROOM_SCREEN, null);
                        }
                    }
                }, null);
            }
        } else {
            // This path has no online check and no retry; the request goes straight to
            // joinAsAnonymous.
            MeetManager.getInstance().joinAsAnonymous(sessionCode, participantName,
                    new MeetManager.JoinCallback() {
                        @Override
                        public void onSessionReady(String meetId) {
                            Log.i(logTag, "onMeetJoined(), meetId={}", meetId);
                            ProgressHud.dismiss();
                            FragmentTypes.startMainActivity(context, null);
                        }

                        @Override
                        public void onError(final int errCode, String errMsg) {
                            Log.w(logTag, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);
                            ProgressHud.dismiss();

                            // Unlike the other branch, codes 413 and 130 show the
                            // participant-limit alert here instead of ending silently, and every
                            // other code shows the meet-ID alert.
                            if (errCode != 413 && errCode != 130) {
                                String confirmText = SdkDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);

                                MXAlertDialog.showMessageDialog(context, confirmText, R.string.OK, null);
                            } else {
                                String confirmText = SdkDelegate.getString(
                                        R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo);
                                MXAlertDialog.showMessageDialog(context, confirmText, R.string.OK, null);
                            }
                        }

                        @Override
                        public void onStatus(MeetManager.JoinStatus status) {

                        }
                    });
        }
    }

    /**
     * Sends the URI's token to AnonymousApi.readViewBinder and passes the returned parameters,
     * with the URI, to openSharedBoard. With the counter at 0, failures 1 to 4 each retry the same
     * URI after one second. The fifth failure resets the counter and shows a generic error, so
     * there are five calls in all.
     */
    private static void handleViewUri(final Uri uri) {
        final String token = uri.getQueryParameter("token");
        AnonymousApi.readViewBinder(token, new Callback<Map<String, String>>() {
            @Override
            public void onCompleted(Map<String, String> map) {
                joinRetryCount = 0;
                openSharedBoard(uri, map);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(logTag, "errorCode=" + errorCode + " message==" + message);
                joinRetryCount++;
                if (joinRetryCount < 5) {

                    // A new Handler is built for each retry, bound to the looper of the thread
                    // that runs this error callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleViewUri(uri);
                        }
                    }, 1000);
                } else {
                    joinRetryCount = 0;
                    MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(),
                            SdkDelegate.getString(R.string.Something_went_wrong_Please_try_again), null);

                }
            }
        });
    }

    /**
     * Returns 0 for null, empty, non-numeric or overflowing text. For example "12" gives 12, while
     * "12a" logs a stack trace and gives 0.
     */
    private static long parseLongOrZero(String longValue) {
        if (!TextUtils.isEmpty(longValue)) {
            try {
                return Long.parseLong(longValue);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Works in three chained steps. First it loads the user's board for original_board_id. Next it
     * queries the file in access_board_id by sequence and client UUID. Then it branches on that
     * board's status: 10 posts event 178 with the view token, and 0 posts event 176 without it.
     * Anything else, including no board, fetches the anonymous user of the access board and
     * continues in openInviteBoard. A failure at any step shows an alert.
     */
    private static void openSharedBoard(final Uri uri, final Map<String, String> params) {
        final String originalBoardId = params.get("original_board_id");
        // A missing or non-numeric sequence queries file sequence 0, while the event bundles carry
        // the raw string.
        final String sequence = uri.getQueryParameter("sequence");
        final String clientUuid = uri.getQueryParameter("client_uuid");

        BinderUtils.getBinderById(originalBoardId, new Callback<UserBoard>() {
            @Override
            public void onCompleted(final UserBoard userBoard) {
                AnonymousApi.queryAnonymousFile(
                        params.get("access_board_id"), parseLongOrZero(sequence), clientUuid,
                        new Callback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile file) {
                                if (userBoard != null
                                        && userBoard.getStatus() == 10) {
                                    BusEvent busEvent = new BusEvent(178);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("key_binder_id", originalBoardId);
                                    bundle.putString("key_file_sequence", sequence);
                                    bundle.putString("key_client_id", clientUuid);
                                    bundle.putString("key_view_token", uri.getQueryParameter("token"));
                                    busEvent.setExtras(bundle);
                                    BusProvider.getBus().post(busEvent);
                                } else if (userBoard != null && userBoard.getStatus() == 0) {
                                    BusEvent busEvent = new BusEvent(176);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("key_binder_id", originalBoardId);
                                    bundle.putString("key_file_sequence", sequence);
                                    bundle.putString("key_client_id", clientUuid);
                                    busEvent.setExtras(bundle);
                                    BusProvider.getBus().post(busEvent);
                                } else {
                                    AnonymousApi.fetchAnonymousUser(params.get("access_board_id"),
                                            new Callback<BoardMember>() {
                                                @Override
                                                public void onCompleted(BoardMember boardMember) {
                                                    // A null member ends the flow with no event and no
                                                    // dialog.
                                                    if (boardMember != null) {
                                                        openInviteBoard(boardMember, uri,
                                                                params.get("access_board_id"));
                                                    }
                                                }

                                                @Override
                                                public void onError(int errorCode, String message) {
                                                    MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(),
                                                            SdkDelegate.getString(R.string.Something_went_wrong_Please_try_again),
                                                            null);
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // Any failure of the file query shows the document-not-available
                                // message, whatever the board status is.
                                MXAlertDialog.showMessageDialog(SdkDelegate.getContext(), SdkDelegate.getString(
                                        R.string.Sorry_this_document_is_not_available_anymore), R.string.OK, null);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(),
                        SdkDelegate.getString(R.string.Something_went_wrong_Please_try_again), null);
            }
        });
    }

    /**
     * Looks up the board shared between the current user and the inviter
     * and posts the matching event.
     */
    private static void openInviteBoard(
            final BoardMember inviter, final Uri uri, final String accessBoardId
    ) {

        // The invitee list holds the current user's id and the inviter's email, each only if
        // non-empty, so it may hold zero, one or two entries.
        GroupMemberApi api = new UserBindersManager();
        String userId = MyProfileInteractorImpl.getInstance().getSettings().getUserId();
        InviteesVO invitees = new InviteesVO();
        List<String> ids = new ArrayList<>();
        if (StringUtils.isNotEmpty(userId)) {
            ids.add(userId);
        }
        if (StringUtils.isNotEmpty(inviter.getEmail())) {
            ids.add(inviter.getEmail());
        }

        invitees.setEmails(ids);
        api.resendInvites(invitees, new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> boards) {
                // When no board comes back, event 173 is posted with the inviter's name and email
                // plus the link's token, sequence and client UUID. Otherwise only the first
                // returned board is used.
                if (boards == null || boards.isEmpty()) {
                    BusEvent busEvent = new BusEvent(173);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_inviter_name", inviter.getFullName());
                    bundle.putString("key_inviter_email", inviter.getEmail());
                    bundle.putString("key_binder_id", accessBoardId);
                    bundle.putString("key_view_token", uri.getQueryParameter("token"));
                    bundle.putString("key_file_sequence", uri.getQueryParameter("sequence"));
                    bundle.putString("key_client_id", uri.getQueryParameter("client_uuid"));
                    busEvent.setExtras(bundle);
                    BusProvider.getBus().post(busEvent);
                } else {
                    UserBoard board = boards.get(0);

                    // Status 10 posts event 177 and any other status posts event 172. Both carry
                    // the same bundle, including the board wrapped under UserBinderVO, and differ
                    // only in the event id.
                    if (board.getStatus() == 10) {
                        BusEvent busEvent = new BusEvent(177);
                        BinderItemVo vo = new BinderItemVo();
                        vo.loadFrom(board);

                        Bundle bundle = new Bundle();
                        bundle.putString("key_inviter_name", inviter.getFullName());
                        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
                        bundle.putString("key_binder_id", accessBoardId);
                        bundle.putString("key_view_token", uri.getQueryParameter("token"));
                        bundle.putString("key_file_sequence", uri.getQueryParameter("sequence"));
                        bundle.putString("key_client_id", uri.getQueryParameter("client_uuid"));
                        busEvent.setExtras(bundle);
                        BusProvider.getBus().post(busEvent);
                    } else {

                        BusEvent busEvent = new BusEvent(172);
                        BinderItemVo vo = new BinderItemVo();
                        vo.loadFrom(board);

                        Bundle bundle = new Bundle();
                        bundle.putString("key_inviter_name", inviter.getFullName());
                        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
                        bundle.putString("key_binder_id", accessBoardId);
                        bundle.putString("key_view_token", uri.getQueryParameter("token"));
                        bundle.putString("key_file_sequence", uri.getQueryParameter("sequence"));
                        bundle.putString("key_client_id", uri.getQueryParameter("client_uuid"));
                        busEvent.setExtras(bundle);
                        BusProvider.getBus().post(busEvent);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "onError: errorCode={}, message={}", errorCode, message);
                MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(),
                        SdkDelegate.getString(R.string.Something_went_wrong_Please_try_again), null);
            }
        });
    }

    /**
     * Posts event 174 with the link's token under key_view_token and does nothing when the intent
     * has no data. When reached through handleIntent, the token is non-empty.
     */
    public static void openJoinBinder(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String token = uri.getQueryParameter("token");
            BusEvent busEvent = new BusEvent(174);
            Bundle bundle = new Bundle();
            bundle.putString("key_view_token", token);
            busEvent.setExtras(bundle);
            BusProvider.getBus().post(busEvent);
        }
    }

    /**
     * Posts an event to join an organization with the link's token.
     *
     * @param intent contains deep link to join an organization
     */
    public static void openJoinOrg(Intent intent) {
        Uri uri = intent.getData();
        // Same shape as openJoinBinder, but with event 175.
        if (uri != null) {
            String token = uri.getQueryParameter("token");
            BusEvent busEvent = new BusEvent(175);
            Bundle bundle = new Bundle();
            bundle.putString("key_view_token", token);
            busEvent.setExtras(bundle);
            BusProvider.getBus().post(busEvent);
        }
    }

    /**
     * Maps the deep link's query parameters to a UriAction.
     *
     * @param intent the intent to be handle
     */
    public static UriAction getUriAction(Intent intent) {
        Uri uri = intent.getData();

        if (uri == null) {
            return UriAction.NONE;
        }

        // The first matching action wins, and sessioncode and binderid are read only when no
        // listed action matches. For example, action=join with no token plus sessioncode=1 falls
        // through to JOIN_MEET. fileShare, join, joinOrg and signature are matched ignoring case,
        // while add_contact and meetschedule must match exactly.
        String action = uri.getQueryParameter("action");
        Log.i(logTag, "getUriAction(), action = " + action);
        if ("fileShare".equalsIgnoreCase(action)) {
            return UriAction.VIEW;
        } else if ("join".equalsIgnoreCase(action)
                && !TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            return UriAction.JOIN_BINDER;
        } else if ("joinOrg".equalsIgnoreCase(action)
                && !TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            return UriAction.JOIN_ORG;
        } else if ("signature".equalsIgnoreCase(action)) {
            return UriAction.ESIGN;
        } else if ("add_contact".equals(action) && !TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            return UriAction.ADD_CONTACT;
        } else if ("meetschedule".equals(action)) {
            return UriAction.MEET_SCHEDULE;
        } else {
            // no known 'action' value
            if (!TextUtils.isEmpty(uri.getQueryParameter("sessioncode"))) {
                return UriAction.JOIN_MEET;
            } else if (!TextUtils.isEmpty(uri.getQueryParameter("binderid"))) {
                return UriAction.VIEW_FROM_DIGEST_EMAIL;
            }
        }

        return UriAction.NONE;
    }

    /**
     * Asks findBinder whether the session code names a binder. On success, fetchBinder loads it: a
     * personal room owned by someone else goes to enterMeetRoom, and any other binder starts a
     * meet bound to it through startMeetWithConfig. A findBinder error 300 retries every second
     * while retryCount stays under 5. Any other error falls back to joinMeet, using the intent's
     * username extra as the participant name.
     */
    public static void checkAndJoin(final Context context, final Intent intent, final String sessionCode) {
        MyProfileInteractorImpl.getInstance().findBinder(sessionCode, new Callback<Binder>() {
            @Override
            public void onCompleted(Binder binder) {
                retryCount = 0;

                MyProfileInteractorImpl.getInstance().fetchBinder(sessionCode, new Callback<Binder>() {
                    @Override
                    public void onCompleted(Binder binder) {
                        if (binder != null) {

                            // Both the personal-room flag and the owner check must hold to enter
                            // the waiting room; the owner of a personal room starts it instead.
                            if (binder.isPersonalRoom() && !binder.getOwner().isMyself()) {
                                enterMeetRoom(sessionCode, binder, "");

                            }else{
                                String hostToken = "";

                                // The owner starts the meet of his personal room, from its binder.
                                SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
                                config.topic = hostToken;
                                config.originalBinderId = binder.getId();
                                MeetManager.getInstance().startMeetWithConfig(config, null, new MeetManager.StartCallback() {
                                    @Override
                                    public void onStarted(String meetId) {
                                        ProgressHud.dismiss();
                                        FragmentTypes.startMainActivity(context, null);
                                    }

                                    @Override
                                    public void onStartFailed(int errCode, String errMsg) {
                                        // A failed start only dismisses the HUD; no message is
                                        // shown.
                                        ProgressHud.dismiss();

                                    }
                                }, null);

                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "onError checkJoin with: errorCode = {}, message = {}", errorCode, message);
                        ProgressHud.dismiss();
                    }
                });

            }

            @Override
            public void onError(int errorCode, String message) {
                // With retryCount at 0, failures 1 to 4 reschedule checkAndJoin and the fifth
                // stops retrying.
                if (errorCode == 300) {
                    retryCount++;
                    if (retryCount < 5) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkAndJoin(context, intent, sessionCode);
                            }
                        }, 1000);
                    }
                } else {
                    joinMeet(context, intent.getStringExtra("username"), intent);
                }

                // The HUD is dismissed on every error, including those that schedule a retry or
                // fall back to joinMeet.
                ProgressHud.dismiss();
            }
        });
    }

    /**
     * Subscribes to the room users through a BinderModelImpl made for this call. If there are
     * none, it first creates a room user, then opens the waiting room with the binder wrapped
     * under BinderObjectVO and the session code. The model is released on each of the four
     * outcomes, so it lives only until the first roster result.
     */
    public static void enterMeetRoom(final String sessionCode, final Binder binder, final String sessionTitle) {
        final BinderModelImpl model = new BinderModelImpl(binder);
        model.subscribeRoomUsers(new Callback<List<SessionRoster>>() {
            @Override
            public void onCompleted(List<SessionRoster> sessionRosters) {
                // A null or empty roster calls createRoomUser, and the waiting room opens only if
                // that succeeds; a failure just dismisses the HUD.
                if (sessionRosters == null || sessionRosters.size() <= 0) {
                    model.createRoomUser(null, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Bundle bundle = new Bundle();
                            LabelItemVo vo = new LabelItemVo();
                            vo.loadFrom(binder);
                            bundle.putParcelable("BinderObjectVO", Parcels.wrap(vo));
                            bundle.putString("sessioncode", sessionCode);
                            NavigationUtils.startStackActivity(SdkDelegate.getContext(), FragmentTypes.getActivityClass(8), MEET_ROOM_SCREEN, bundle);
                            ProgressHud.dismiss();
                            if (model != null) {
                                model.release();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(logTag, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, message);
                            ProgressHud.dismiss();
                            if (model != null) {
                                model.release();
                            }
                        }
                    });
                } else {
                    // The room has users already: the waiting room opens without creating one.
                    Bundle bundle = new Bundle();
                    LabelItemVo vo = new LabelItemVo();
                    vo.loadFrom(binder);
                    bundle.putParcelable("BinderObjectVO", Parcels.wrap(vo));
                    bundle.putString("sessioncode", sessionCode);
                    NavigationUtils.startStackActivity(SdkDelegate.getContext(), FragmentTypes.getActivityClass(8), MEET_ROOM_SCREEN, bundle);
                    ProgressHud.dismiss();
                    model.release();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, message);
                ProgressHud.dismiss();
                if (model != null) {
                    model.release();
                }
            }
        });
    }

}
