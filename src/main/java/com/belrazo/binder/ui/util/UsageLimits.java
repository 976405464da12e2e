package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.UserCapManager;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.core.SessionCallback;
import com.belrazo.binder.core.SessionListenerAdapter;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.EventListener;

import java.util.List;

/**
 * Enforce feature restrictions
 */
public class UsageLimits {

    /**
     * Check current history age of user and equal or limitation
     *
     * @param feed {@link Feed}
     * @return true if current age is meeting the limitation
     */
    public static boolean checkBoardHistoryLimit(Feed feed, EventListener<Long> listener) {
        // A null feed is treated as past the limit.
        if (null == feed)
            return true;

        long boardHistoryMax = getBoardHistoryMax();
        // A zero cutoff means there is no history limit. Feeds at or after the cutoff are allowed.
        if (0 == getHistoryAge() || feed.getTimestamp() >= getHistoryAge())
            return false;

        // The listener and the session callback both receive the configured max, not the cutoff.
        if (null != listener)
            listener.onEvent(boardHistoryMax);

        if (null != MeetState.getSessionCallback())
            MeetState.getSessionCallback().onLeave(boardHistoryMax);

        return true;
    }

    /**
     * Check current meet duration is meet limitation
     *
     * @param current Time in ms
     * @return true if current duration is meeting the limitation
     */
    public static boolean checkMeetDurationLimit(long current) {
        long meetDurationMax = getMeetDurationMax();
        // 0 means unlimited. Only a duration strictly above the max triggers.
        if (!(0 < meetDurationMax && current > meetDurationMax))
            return false;

        if (null != MeetState.getSessionCallback()) {
            SessionCallback callback = MeetState.getSessionCallback();
            // Only a SessionListenerAdapter is notified; true is returned either way.
            if (callback instanceof SessionListenerAdapter)
                ((SessionListenerAdapter) callback).onElapsed(meetDurationMax);
        }
        return true;
    }

    /**
     * Check current # of users is meet limitation
     *
     * @return true if current # of users is meeting the limitation
     */
    public static boolean checkSessionUsersLimit(boolean isSelf, long current) {
        long max = getSessionUsersMax();
        // During a meeting the global (type 0) cap replaces the user cap.
        if (MeetManager.isMeetInProgress())
            max = getGlobalSessionUsersMax();

        // current > max - 1 is the same as current >= max: with max 5, the fifth user already hits
        // the limit. Only isSelf reports onTick, with max - 1.
        if (0 < max && (current > max - 1)) {
            if (isSelf && null != MeetState.getSessionCallback())
                MeetState.getSessionCallback().onTick(max - 1);
            return true;
        }
        return false;
    }

    /**
     * Check current # of users is meet limitation
     * used the global session users
     *
     * @return true if current # of users is meeting the limitation
     */
    public static boolean checkSessionUsersLimitLocal(boolean isSelf, long current) {
        long max = getGlobalSessionUsersMax();

        if (0 < max && (current > max - 1)) {
            if (isSelf && null != MeetState.getSessionCallback())
                MeetState.getSessionCallback().onTick(max - 1);
            return true;
        }
        return false;
    }


    /**
     * Check current # of users is meet limitation
     *
     * @param current current # of users
     * @return true if current # of users is meeting the limitation
     */
    public static boolean checkMeetUsersLimit(String userJid, long current) {
        long max = getSessionUsersMax();
        // Hosts are checked against the user cap, others against the global cap.
        if (!MeetManager.getInstance().isHost())
            max = getGlobalSessionUsersMax();

        if (0 < max && (current > max - 1)) {
            SessionCallback callback = MeetState.getSessionCallback();
            if (null != callback) {
                // Hosts get onTick(max). Other users get onUserTimed with their jid when the
                // callback is a SessionListenerAdapter.
                if (MeetManager.getInstance().isHost())
                    callback.onTick(max);
                else if (callback instanceof SessionListenerAdapter)
                    ((SessionListenerAdapter) callback).onUserTimed(userJid, max);
                else if (callback instanceof SessionCallback)
                    callback.onTick(max);
            }
            return true;
        }
        return false;
    }

    /**
     * Check current # of users is board limitation
     *
     * @param current current # of users
     * @return true if current # of users is meeting the limitation
     */
    public static boolean checkBoardUsersLimit(long current) {
        long max = getBoardUsersMax();
        // The default of 0 means there is no board user cap.
        if (0 < max && (current > max - 1)) {
            if (null != MeetState.getSessionCallback())
                MeetState.getSessionCallback().onConnected();
            return true;
        }
        return false;
    }

    /**
     * Check if meet join error due to limitation
     *
     * @return true is meet join failed
     */
    public static boolean checkMeetJoinError(int code) {
        // Codes 413 and 130 always count as a limit failure, whatever the check below reports. The
        // check runs only for its callback.
        if (413 == code || 130 == code) {
            long sessionUsersMax = getSessionUsersMax();
            checkSessionUsersLimit(true, MeetManager.isMeetInProgress()&&!MeetManager.getInstance().isHost()?getGlobalMeetDurationMax():sessionUsersMax);
            return true;
        }
        return false;
    }

    /**
     * Check if meet join error due to limitation
     *
     * @return true is meet join failed
     */
    public static boolean checkMeetJoinErrorWithSession(String userJid, int code) {
        // Passing the max itself as current makes the check fire whenever that max is positive, so
        // the host or non-host callback is delivered.
        if (413 == code || 130 == code) {
            long globalMeetDurationMax = getSessionUsersMax();
            globalMeetDurationMax = !MeetManager.getInstance().isHost()? getGlobalSessionUsersMax():globalMeetDurationMax;
            if (MeetManager.getInstance().isHost())
                checkSessionUsersLimit(true, globalMeetDurationMax);
            else
                checkMeetUsersLimit(userJid, globalMeetDurationMax);
            return true;
        }
        return false;
    }

    /**
     * Check if board join error due to limitation
     *
     * @return true is board join failed
     */
    public static boolean checkBoardJoinError(int code) {
        // Codes 413 and 120 count as a failure. Passing the max as current triggers the callback
        // whenever a cap is set.
        if (413 == code || 120 == code) {
            checkBoardUsersLimit(getBoardUsersMax());
            return true;
        }
        return false;
    }

    /**
     * Check file size
     *
     * @param filePath Local file path to check
     * @return true is local file path exceed limitation
     */
    public static boolean checkFileSize(String filePath) {

        // An empty path never exceeds. A cap of 0 means no limit.
        if (StringUtils.isEmpty(filePath))
            return false;

        boolean isExceeding = false;
        long clientMaxBodySize = getClientMaxBodySize();

        long currentBodySize = ByteSize.getSize(filePath);
        if (0 < clientMaxBodySize && currentBodySize > clientMaxBodySize) {
            // Depending on the provider name, the cap goes either to SdkDelegate or to the session
            // callback. The bus event is posted in both cases.
            if ("Belrazo SDK".equals(SdkDelegate.getInstance().getProfileHolder().getProvider().getAppName())) {
                SdkDelegate.getInstance().showUploadLimitDialog(getClientMaxBodySize());
            } else if (null != MeetState.getSessionCallback())
                MeetState.getSessionCallback().onUserLeave(null, getClientMaxBodySize());

            BusEvent busEvent = new BusEvent(190);
            BusProvider.getBus().post(busEvent);
            isExceeding = true;
        }

        return isExceeding;
    }

    /**
     * Check file size
     *
     * @param filePaths List of local file paths to check
     * @return true is local file path exceed limitation
     */
    public static boolean checkUploadSize(List<String> filePaths) {

        if (null == filePaths)
            return false;

        boolean isExceeding = false;
        long totalSize = 0;

        // Check if a single file exceed max request size
        for (String fp : filePaths) {

            // One oversized file ends the check at once, and its size is not added to the total.
            if (checkFileSize(fp)) {
                // Request size
                return true;
            }

            totalSize += ByteSize.getSize(fp);
        }

        long userCloudMax = getUserCloudMax();
        // The total is checked with >=, so reaching the cloud cap exactly already fails. 0 means
        // no cap.
        if (0 != userCloudMax && totalSize >= userCloudMax) {
            BusEvent busEvent = new BusEvent(191);
            BusProvider.getBus().post(busEvent);
            isExceeding = true;
        }

        return isExceeding;
    }

    /**
     * Get history age
     *
     * @return the oldest age of history
     */
    public static long getHistoryAge() {

        // The reference time is the later of now and the profile's updated time. The cutoff is
        // that time minus the history max, or 0 (no cutoff) when no max is set or the max exceeds
        // the reference. For example, reference 10000 and max 3000 give 7000.
        long oldest = System.currentTimeMillis();
        UserBoard profile = SdkDelegate.getInstance().getUserProfile();
        if (null != profile) {
            long updatedTime = profile.getUpdatedTime();
            if (oldest <= updatedTime)
                oldest = updatedTime;
        }

        long boardHistoryMax = getBoardHistoryMax();
        return 0 != boardHistoryMax && oldest >= boardHistoryMax ? oldest - boardHistoryMax : 0;
    }

    /**
     * Get max # of user in session
     *
     * @return max # of user in session, return 9999 if not in list
     */
    public static long getSessionUsersMax() {
        // An unset cap defaults to 9999 users.
        return getLongSetting("session_users_max", 9999);
    }

    /**
     * Get max duration of meeting session
     *
     * @return max duration of meeting session, return 0 not has restriction
     */
    public static long getMeetDurationMax() {
        return getLongSetting("meet_duration_max", 0);
    }

    /**
     * Check if meet recorder is allowed
     *
     * @return true if allowed
     */
    public static boolean isMeetRecordingAllowed() {
        return getBooleanSetting("allow_meet_recording", true);
    }

    /**
     * Get history age of board for a user
     *
     * @return age of history, return 0 not has restriction
     */
    public static long getBoardHistoryMax() {
        return getLongSetting("board_history_max", 0);
    }

    public static boolean isMeetVoipAllowed() {
        return getBooleanSetting("allow_meet_voip", true);
    }

    public static boolean isMeetTelephonyAllowed() {
        return getBooleanSetting("allow_meet_telephony", true);
    }

    /**
     * Get max cloud size for a user
     *
     * @return max cloud size for a user
     */
    public static long getUserCloudMax() {
        return getLongSetting("user_cloud_max", 0);
    }

    /**
     * Get max # user of board
     *
     * @return max # user of board
     */
    public static long getBoardUsersMax() {
        return getLongSetting("board_users_max", 0);
    }

    /**
     * Get max body size on HTTP header
     *
     * @return max body size on HTTP header
     */
    public static long getClientMaxBodySize() {
        return getLongSetting("client_max_body_size", 0);
    }

    /**
     * Type 0 backs the Global getters, type 1 the plain ones.
     */
    private static long getLongSetting(int type, String key, long defValue) {
        return UserCapManager.getInstance().getCap(type, key, defValue);
    }

    private static boolean getBooleanSetting(int type, String key, boolean defValue) {
        // Booleans are stored as longs: any nonzero value is true, and the default maps to 1 or 0.
        long value = getLongSetting(type, key, defValue ? 1 : 0);
        return 0 != value;
    }

    private static long getLongSetting(String key, long defValue) {
        return getLongSetting(1, key, defValue);
    }

    private static boolean getBooleanSetting(String key, boolean defValue) {
        return getBooleanSetting(1, key, defValue);
    }

    /**
     * @return global max duration of meeting session, return 0 not has restriction
     */
    public static long getGlobalMeetDurationMax() {
        return getLongSetting(0, "meet_duration_max", 0);
    }

    /**
     * @return global max # of user in session, return 9999 if not in list
     */
    public static long getGlobalSessionUsersMax() {
        return getLongSetting(0, "session_users_max", 9999);
    }

    /**
     * Check if meet recorder is globally allowed
     *
     * @return true if allowed
     */
    public static boolean isGlobalMeetRecordingAllowed() {
        return getBooleanSetting(0, "allow_meet_recording", true);
    }

    /**
     * Check if meet voip is globally allowed
     *
     * @return true if allowed
     */
    public static boolean isGlobalMeetVoipAllowed() {
        return getBooleanSetting(0, "allow_meet_voip", true);
    }

    /**
     * Check if meet telephony is globally allowed
     *
     * @return true if allowed
     */
    public static boolean isGlobalMeetTelephonyAllowed() {
        return getBooleanSetting(0, "allow_meet_telephony", true);
    }


}
