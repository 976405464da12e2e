package com.belrazo.binder.model.service;

import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;
import java.util.Map;

/**
 * One binder's board, members, waiting room, transactions and resources, kept up to date by the
 * board subscription. Pushed changes go to the listeners; requests report through Callback.
 */
public interface BinderInteractor extends ApiCallbacks {

    /**
     * A member's event on the board: who, when (a read receipt's read time), and whether that time
     * is exact, and so shown as a date rather than as a time ago.
     */
    class BinderEvent {
        public BoardMember member;
        public long readTime;
        public boolean showAbsoluteTime;
    }

    /**
     * Receives the board's state and pushed changes.
     */
    interface BinderListener {
        /**
         * Called once as the board opens: with false when it is ready first (its UPTODATE state
         * then comes as onUpToDate), or with true when its first state is UPTODATE.
         */
        void setLoading(boolean upToDate);

        /**
         * A later UPTODATE state, after the first one.
         */
        void onUpToDate();

        void onThumbnailUpdated();

        void onBoardUpdated();

        void onUserTyping(BoardMember member, long timestamp);

        void onBoardDeleted();

        void onUserEntered(BinderEvent event);

        void onMembersAdded(List<BoardMember> members);

        void onMembersUpdated(List<BoardMember> members);

        void onMembersRemoved(List<BoardMember> members);

        void onError(int errorCode, String message);

        /**
         * An error after which the board can't be used (codes 1002 and 3000).
         */
        void onFatalError(int errorCode, String message);
    }

    /**
     * Kept beside the BinderListener by setListeners.
     */
    interface BinderErrorListener {
    }

    /**
     * Receives the changes of the board's transactions.
     */
    interface BinderLoadListener {
        void onTransactionsAdded(List<Workflow> transactions);

        void onTransactionsUpdated(List<Workflow> transactions);

        void onTransactionsDeleted(List<Workflow> transactions);
    }

    /**
     * Receives the changes of the meet's waiting room.
     */
    interface RoomUsersListener {
        void onUsersAdded(List<SessionRoster> users);

        void onUsersUpdated(List<SessionRoster> users);

        void onUsersRemoved(List<SessionRoster> users);
    }

    void setListeners(BinderListener listener);

    void setListeners(BinderListener eventListener, BinderErrorListener errorListener);

    void setTransactionListener(BinderLoadListener txListener);

    Binder getBinder();

    UserBoard getBoard();

    void switchBinder(UserBoard board, Callback<ParticipantEnums.BinderDetail> callback);

    void switchBinderById(String binderId, Callback<ParticipantEnums.BinderDetail> callback);

    void release();

    void setAutoRecording(boolean enabled);

    boolean isBinderActive();

    String getBinderName();

    void updateDescription(String description, Callback<Void> callback);

    void deleteBinder(Callback<Void> callback);

    void inviteInvitees(InviteesVO invitees, int accessType, String message, boolean emailOff, Callback<Void> callback);

    void inviteWithOptions(InviteesVO invitees, int accessType, String message, boolean emailOff, boolean inviteDirectly, Callback<Void> callback);

    void sendInvite( List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teams, List<Map<String, Object>> orgUniqueIds, int accessType, String message, boolean emailOff, boolean inviteDirectly, boolean isMeet, Callback<Void> callback);

    boolean isAutoRecordingEnabled();

    void fetchMembers(Callback<List<BoardMember>> callback);

    void subscribeMembers(boolean skipLimited, Callback<List<BoardMember>> callback);

    void subscribeTransactions(Callback<List<Workflow>> callback);

    void loadMembers(Callback<List<BoardMember>> callback);

    void loadMembersList(boolean skipLimited, Callback<List<BoardMember>> callback);

    void copyResource(Attachment resource, UserBoard dstBoard, BinderFolder folder, Callback<Void> callback);

    void fetchPublicViewUrl(Attachment resource, UrlCallback callback);

    void changeMemberRole(BoardMember user, int accessType, Callback<Void> callback);

    void setMemberAsOwner(BoardMember member, Callback<Void> callback);

    void setMemberAsDelegate(BoardMember user, boolean toBeDelegate, Callback<Void> callback);

    void removeMember(BoardMember user, Callback<Void> callback);

    void renameBinder(String name, Callback<Void> callback);

    void uploadBoardCover(String filePath, String fileName, Callback<Void> callback);

    void duplicateBinder(String newName, Callback<UserBoard> callback);

    void emailPublicViewUrl(Attachment resource, List<String> emails, String message, Callback<Void> callback);

    void sendTypingIndication(Callback<Void> callback);

    void createTags(Map<String, String> tags, Callback<Void> callback);

    void createUniqueTags(Map<String, String> tags, Callback<Void> callback);

    Attachment findResourceBySequence(long sequence);

    List<Attachment> getResources();

    void createSignatureFile(BinderFile original, boolean copyAnnotations, Callback<SignatureFile> callback);

    void deleteSignatureFile(BinderFile file, Callback<Void> callback);

    void declineSignatureFile(BinderFile file, String reason, Callback<Void> callback);

    void finalizeSignatureFile(BinderFile file, Callback<Void> callback);

    void submitSignatureFile(BinderFile file, Callback<Void> callback);

    void fetchOwnerCap(Callback<Map<String, Object>> callback);

    void fetchBots(Callback<List<Bot>> callback);

    void fetchFeedStatus(Feed feed, Callback<List<BinderEvent>> callback);

    void fetchEntityBySequence(String type, long sequence, Callback<Entity> callback);

    void copyTodo(BinderFlow todo, UserBoard destBoard, Callback<Void> callback);

    void setOwnerDelegateEnabled(boolean enabled, Callback<Void> callback);

    void deleteTodo(BinderFlow todo, Callback<Void> callback);

    void fetchFlow(Entity entity, Callback<BinderFlow> callback);
}
