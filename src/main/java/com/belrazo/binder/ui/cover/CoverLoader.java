package com.belrazo.binder.ui.cover;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.service.OrgSettingsApi;
import com.belrazo.binder.model.service.OrgSettingsStore;

/**
 * What the user's organization allows and shows: the default binder cover of its branding, and
 * the switches among its settings ("org_tags") that turn features of meets, chats and settings
 * on or off. A switch that the organization does not set keeps its default.
 */
public class CoverLoader {
    private static final String TAG = "CoverLoader";
    private static CoverLoader instance;

    private OrgSettingsApi settingStore;

    private CoverLoader() {
    }

    public static synchronized CoverLoader getInstance() {
        if (instance == null) {
            instance = new CoverLoader();
        }
        return instance;
    }

    private synchronized OrgSettingsApi getStore() {
        if (settingStore == null) {
            settingStore = new OrgSettingsStore();
        }
        return settingStore;
    }

    /**
     * Whether the organization's setting is on; "true", "1" and any other number but 0 count as
     * on.
     */
    private boolean isOn(String property, boolean def) {
        String value = getStore().getOrgString(property, null);
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        value = value.trim();
        if (value.matches("-?\\d+")) {
            return Long.parseLong(value) != 0;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Whether to-dos are on.
     */
    public boolean isEnabled() {
        return isOn("B_Enable_Todo", true);
    }

    public boolean isAudioAllowed() {
        return isOn("B_Allow_Meet_Audio", true);
    }

    public boolean isVideoAllowed() {
        return isOn("B_Allow_Meet_Video", true);
    }

    public boolean isVoipAllowed() {
        return isOn("B_Allow_Meet_Voip", true);
    }

    public boolean isShareAllowed() {
        return isOn("B_Allow_Meet_Share", true);
    }

    public boolean isTelephonyEnabled() {
        return isOn("B_Enable_Meet_Telephony", true);
    }

    public boolean isAutoJoinBlocked() {
        return isOn("B_Block_Meet_Auto_Join", false);
    }

    public boolean isParticipantPanelVisible() {
        return isOn("B_Show_Meet_Participants", true);
    }

    public boolean isVideoMeetEnabled() {
        return isOn("B_Enable_Video_Meet", true);
    }

    public boolean isScheduleMeetEnabled() {
        return isOn("B_Enable_Schedule_Meet", true);
    }

    /**
     * Whether files of a chat may be shared out of the app.
     */
    public boolean isShareEnabled() {
        return isOn("B_Enable_Share", true);
    }

    public boolean isFeedbackEnabled() {
        return isOn("B_Enable_Feedback", true);
    }

    public boolean isReviewEnabled() {
        return isOn("B_Enable_Review", true);
    }

    /**
     * The local file of the organization's binder cover, or null while it has none or it is not
     * downloaded yet.
     */
    public String getCoverPath() {
        return getStore().getBrandingBinderCoverPath();
    }

    /**
     * Downloads the organization's binder cover; the callback gets its path.
     */
    public void loadCover(Entity.PropertyCallback callback) {
        getStore().updateBinderCover(callback);
    }

    /**
     * Forgets the settings read so far, as after a sign-out.
     */
    public void clearCache() {
        getStore().clearCache();
    }
}
