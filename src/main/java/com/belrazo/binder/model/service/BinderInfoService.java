/*
 * Declares the operations on one binder. Queries such as title, owner, lock state, upgrade state
 * and members return at once. Actions finish asynchronously through an ApiCallbacks.Callback,
 * typed with the value they yield, such as String, Binder, LinkInfo or a list. BinderEventListener
 * is the set of calls that addListener and removeListener take. Signature and initials downloads
 * report through an Entity.PropertyCallback instead. LinkInfo is the value type that fetchLinkInfo
 * hands back, and UpgradeState the one that getUpgradeState returns.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

import org.json.JSONObject;

public interface BinderInfoService {
    /**
     * Receives binder-level notifications: changes, refresh, deletion, lock and unlock, and
     * upgrade. onBinderChanged carries the Binder itself, and onMemberAdded carries the event that
     * describes the member.
     */
    interface BinderEventListener {
        void onChanged();

        void onMemberAdded(ConversationEvent event);

        void onBinderChanged(Binder binder);

        void onRefresh();

        void onDeleted();

        void onLocked();
        void onUnlocked();

        void onUpgraded();
    }

    /**
     * Two public mutable fields that fetchLinkInfo passes to its callback. There are no accessors
     * or checks, so either field is null unless an implementation sets it.
     */
    class LinkInfo {
        public String url;
        public String token;
    }

    /**
     * The values getUpgradeState can report. The enum itself puts no order on how one value leads
     * to another.
     */
    enum UpgradeState {
        NONE,
        UPGRADING,
        UPGRADE_COMPLETED
    }

    /**
     * Turns a link id into a String id, which reaches the callback rather than being returned.
     */
    void resolveId(final String linkId, final ApiCallbacks.Callback<String> callback);

    void lock(final ApiCallbacks.Callback<Void> callback);

    boolean isLocked();

    void refresh();

    /**
     * Drops the listeners and subscriptions, so that the next getInstance starts afresh.
     */
    void startUpgrade();

    void syncAll(ApiCallbacks.Callback<Void> callback);

    void commit(final ApiCallbacks.Callback<Void> callback);

    void mute(String myId, ApiCallbacks.Callback<Void> callback);

    void unmute(String myId, ApiCallbacks.Callback<Void> callback);

    void hide(String myId, ApiCallbacks.Callback<Void> callback);

    void unhide(String myId, ApiCallbacks.Callback<Void> callback);

    int getVersion();

    void changeRole(String id, String new_role, String jid, ApiCallbacks.Callback<Void> callback);

    String getCreatedAt();

    String getModifiedAt();

    void fetchLinkInfo(String myId, String link, ApiCallbacks.Callback<LinkInfo> callback);

    void unlink(String myId, ApiCallbacks.Callback<Void> callback);

    void grant(String myId, String level, ApiCallbacks.Callback<Void> callback);

    void revoke(String myId, String jid, ApiCallbacks.Callback<Void> callback);

    void inviteMembers(InviteesVO invitees, final ApiCallbacks.Callback<Void> callback);

    /**
     * The current user, made on first use.
     */
    OrgUser getSettings();

    void setBinderEntity(Binder binder);

    void createBinder(final ApiCallbacks.Callback<String> callback, String message);

    /**
     * Returns an int at once and also takes a callback, so the caller gets results by two separate
     * paths. countMembers has the same shape.
     */
    int getCount(final ApiCallbacks.Callback<Void> callback);

    void renameFile(String fileName, final ApiCallbacks.Callback<Void> callback);

    void shareWith(String myId, String userId, final ApiCallbacks.Callback<Void> callback);

    boolean isSyncing();

    void setName(String binderName);

    String getPersonalUrl();

    void leave(final ApiCallbacks.Callback<Void> callback);

    void updateLevel(final int level, final ApiCallbacks.Callback<Void> callback);

    void setEnabled(final boolean enabled, final ApiCallbacks.Callback<Void> callback);

    UserBoard getOwner();

    void setSortOrder(int order, final ApiCallbacks.Callback<Void> callback);

    boolean isReadOnly();

    boolean isOwner();

    void delete(final ApiCallbacks.Callback<Void> callback);

    int countMembers(final ApiCallbacks.Callback<Void> callback);

    void updateMember(final String myId, String jid, final ApiCallbacks.Callback<Void> callback);

    void updateTag(ConversationEvent tag, String tagValue, final ApiCallbacks.Callback<Void> callback);

    void removeInvitee(final String myId, String jid, final ApiCallbacks.Callback<Void> callback);

    void removeMember(final String myId, final ApiCallbacks.Callback<Void> callback);

    List<ConversationEvent> getMembers();

    /**
     * Takes the role first, while changeRole takes the id first. Both pass three strings, so
     * swapped arguments still compile.
     */
    void updateMemberRole(String role, String memberId, String jid, final ApiCallbacks.Callback<Void> callback);


    UpgradeState getUpgradeState();

    String getTitle();

    String getDescription();

    String getUrl();

    boolean isArchived();

    boolean isShared();

    boolean isDeleted();

    boolean isFavorite();

    String getLabel();

    String getIconUrl();

    String getThumbnail();

    boolean isPinned();

    String getOwnerId();

    /**
     * findBinder and fetchBinder have the same signature, and each delivers a Binder for the given
     * id through the callback.
     */
    void findBinder(final String binderId, final ApiCallbacks.Callback<Binder> callback);

    void fetchBinder(final String binderId, final ApiCallbacks.Callback<Binder> callback);

    void listItems(final ApiCallbacks.Callback<List<OrderedItem>> callback);

    void fetchConfig(final ApiCallbacks.Callback<JSONObject> callback);

    void addListener(BinderEventListener listener);

    void removeListener(BinderEventListener listener);

    /**
     * The signature and the initials reach the callback given here, apart from the
     * BinderEventListener.
     */
    void downloadSignature(Entity.PropertyCallback callback);

    void downloadInitials(Entity.PropertyCallback callback);

    boolean isPublic();
}
