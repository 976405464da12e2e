package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * What the chat screen asks of its presenter: the feeds to load and page through, the messages
 * to send, edit and delete, and the actions on a feed's files, to-dos and links.
 */
public interface ChatPresenter extends Presenter<FeedView, UserBoard> {

    /**
     * The binder whose feeds are shown; a UserBoard.
     */
    void setBinder(Object binder);

    void subscribeBinderStatus();

    void setPaused(boolean pause);

    void sendUrl(String url, List<String> hashTags);

    void sendTextMessage(String message, String title, long eventId, String clientID, List<String> hashTags);

    void updateTextMessage(Feed feedToUpdate, String message, List<String> hashTags);

    void setTodo(BinderTodo todo);

    void requestPublicViewUrl(BinderFile document, List<BinderPage> subDocuments);

    void updateBinderTitle();

    void renameBinder(String name);

    void setFavorite(Feed feed, boolean favorite);

    void createTodo(String title, String desc, List<String> hashTags);

    void showFeed(String feed);

    void sendVoiceMessage(Feed feed, String data, long duration, String text);

    void confirmDeleteFeed(Feed feed);

    void deleteFeed(Feed feed, boolean ptDeleted);

    void shareFeedResource(Feed feed, Attachment resource);

    void shareFeedFile(String code, Attachment resource);

    void requestShareLinks(String code, List<BinderPage> subDocuments, boolean isOriginal);

    void refreshBinder();

    boolean addFiles();

    boolean shareToSocial(String domain, String url, String text);

    boolean dispatchError(int code, String message);

    boolean onMemberAvatarClicked(BoardMember boardMember);

    void cancelUpload(Feed feed);

    boolean hasPendingUploads();

    void handleShareIntent(UserBoard board);

    void loadMembers();

    void onBinderAccessChanged(boolean active);

    void onFeedLinkRequested(Feed feed);

    void startExportTask(Feed feed, String token, String settings, String responseMsg, String downloadLink);

    void setBookmark(BinderFlow flow, boolean bookmarked);

    void deleteComment(Feed feedToDelete);

    void deleteFiles(Feed f);

    void updateFlowComment(Feed feedToUpdate, String message, List<String> hashTags);

    void updatePageComment(Feed feed, String htmlString, List<String> hashTags);

    void deletePageComment(Feed feed);

    void updateTodoComment(Feed feed, String htmlString, List<String> hashTags);

    void deleteTodoComment(Feed feed);

    void deleteTodoFiles(Feed feed);

    void deleteSignatureFile(Feed feed);

    void deletePureTodo(Feed feed);

    PermissionFlags getPrivileges();

    boolean isBinderOwner();

    boolean isBoardOwnerDelegate();

    void addTodoWithFeedResource(Feed feed, String title, List<String> hashTags);

    boolean isAddFileVisible();

    boolean isCopyMoveVisible();

    boolean isTodoVisible();

    boolean isShareVisible();

    /**
     * Calls the member; with none, the conversation calls its other member.
     */
    void callMember(BoardMember boardMember);

    void copyFeedToBinder(Feed feed, UserBoard board, long feedSequence);

    void loadFeeds(boolean isRefresh);

    void loadMoreFeeds(boolean isBackward, Integer moreCount, boolean isInitial);

    boolean hasReachedEnd();

    void reloadFeeds();

    void setBaseFeed(String parentToken, Long feedOffset);

    void refreshFeeds();

    boolean isUpToDate();

    void onFeedResourcesUpdated(List<BinderFile> resources);

    /**
     * The user edited the chat's description.
     */
    void onDescriptionChanged(String description);
}
