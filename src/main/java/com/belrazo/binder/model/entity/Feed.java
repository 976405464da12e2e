package com.belrazo.binder.model.entity;

import com.belrazo.isdk.SdkApi.CallbackListener;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feed item whose values come from Entity properties by key. Online instances read the
 * properties on every call. Related objects are wrapped in lightweight entities carrying only id
 * and objectId, and the same wrapper is reused while the id is unchanged. Offline instances keep
 * type, times, actor and comment wrappers in local fields set through the setters.
 */
public class Feed extends Entity {

    private static final String TAG = "d";

    /**
     * The feed item is created offline.
     */
    private boolean mIsOffline = false;
    /**
     * The uploading progress state.
     */
    private int progressState = 0;
    /**
     * The uploading progress fraction. Only used when the {@link #progressState} is 10.
     */
    private float   progress;
    private int     type;
    private long    createdTime;
    private long    updatedTime;

    private BoardMember actor;
    private BoardMember ownerDelegate;
    private BinderFile          file;
    private SignatureFile   signatureFile;
    private SignatureFile   originalSignatureFile;
    private Signee  signatureSignee;
    private BinderFolder            folder;
    private BinderTodo           todo;
    private BinderTodo           activityTodo;
    private Workflow workflow;
    private BinderFlow                activityFlow;
    private Attachment          resource;
    private Attachment          originalResource;
    private BinderPage               firstPage;
    private Binder              board;
    private UserBoard userBoard;
    private UserBoard       meet;
    private List<Attachment> emailAttachments;
    private FeedItem boardComment;
    private FeedItem flowComment;
    private FeedItem pageComment;
    private PositionComment pagePositionComment;
    private FeedItem todoComment;
    private FeedSession session;

    public Feed(boolean isOffline) {
        this.mIsOffline = isOffline;
    }

    public Feed() {
        this(false);
    }

    /**
     * Creates the feed item instance with given ID and parent's object ID.
     */
    public static Feed create(String id, String parentId) {
        // Uses the no-arg constructor, so the result is an online item whose values come from
        // properties.
        Feed feed = new Feed();
        feed.setId(id);
        feed.setObjectId(parentId);
        return feed;
    }

    /**
     * Check if the feed item is created offline.
     *
     * @return true if the feed item is created offline
     */
    public boolean isOffline() {
        return mIsOffline;
    }

    /**
     * Sets the feed item created in offline.
     */
    public void setOffline(boolean isOffline) {
        if (mIsOffline != isOffline) {
            mIsOffline = isOffline;
        }
    }

    /**
     * Gets the time stamp of the feed item.
     *
     * @return the time stamp
     */
    public long getTimestamp() {
        return super.getLongProperty("timestamp");
    }

    /**
     * Gets the created time of the feed item.
     *
     * @return the created time
     */
    public long getCreatedTime() {
        // Online, every call overwrites the local field with the property value. That is why
        // setCreatedTime refuses to run online: the value would be lost on the next read.
        if (mIsOffline) {
            return createdTime;
        }

        createdTime = super.getLongProperty("created_time");
        return createdTime;
    }

    /**
     * Sets the created time fro feed item created in offline.
     */
    public void setCreatedTime(long time) {
        // Only offline items accept local values; online items throw, because their values come
        // from properties.
        if (mIsOffline) {
            this.createdTime = time;
        } else {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
    }

    /**
     * Gets the updated time of the feed item.
     *
     * @return the updated time
     */
    public long getUpdatedTime() {
        if (mIsOffline) {
            return updatedTime;
        }

        updatedTime = super.getLongProperty("updated_time");
        return updatedTime;
    }

    /**
     * Sets the updated time for feed item created in offline.
     */
    public void setUpdatedTime(long time) {
        if (mIsOffline) {
            this.updatedTime = time;
        } else {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
    }

    /**
     * Gets the type of the feed item.
     *
     * @return the feed type
     */
    public int getType() {
        // Online reads refresh the field. Offline reads return whatever setType stored, 0 if it
        // was never set.
        if (mIsOffline) {
            return type;
        }

        type = super.getIntProperty("type");
        return type;
    }

    /**
     * Sets the type for feed item created in offline.
     */
    public void setType(int type) {
        if (mIsOffline) {
            this.type = type;
        } else {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
    }

    /**
     * Gets the name of the corresponding board of the feed item.
     *
     * @return the board name
     */
    public String getBoardName() {
        return super.getStringProperty("board_name");
    }

    /**
     * Checks if the feed item is created from server.
     *
     * @return true if the feed item is created from server
     */
    public boolean isServerFeed() {
        return super.getBooleanProperty("is_server_feed");
    }

    public boolean isTodoFeed() {
        return super.getBooleanProperty("is_todo_feed");
    }

    public boolean isPositionComment() {
        return super.getBooleanProperty("is_position_comment");
    }

    public boolean isPositionCommentReply() {
        return super.getBooleanProperty("is_position_comment_reply");
    }

    /**
     * Gets the corresponding board comment of the feed item.
     *
     * @return the board comment
     */
    public FeedItem getBoardComment() {
        String boardCommentId;
        if (mIsOffline) {
            return boardComment;
        } else {
            boardCommentId = super.getStringProperty("board_comment");
        }
        // Offline returns before this point. Online, the wrapper is rebuilt only when the stored
        // id differs, so repeated calls hand back the same FeedItem instance. When the id fails
        // the non-empty check, the cache is dropped and null is returned.
        if (!StringUtils.isEmpty((CharSequence) boardCommentId)) {
            if (boardComment == null || !StringUtils.equals(boardComment.getId(), boardCommentId)) {
                boardComment = new FeedItem();
                boardComment.setId(boardCommentId);
                boardComment.setObjectId(objectId);
            }
        } else {
            boardComment = null;
        }
        return boardComment;
    }

    /**
     * Sets the board comment for feed item created in offline.
     */
    public void setBoardComment(FeedItem comment) {
        // Offline only; online items throw, because the comment is derived from the
        // "board_comment" property.
        if (mIsOffline) {
            this.boardComment = comment;
        } else {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
    }

    /**
     * Gets the files count of the corresponding board of the feed item.
     *
     * @return the files count
     */
    public int getFilesCount() {
        // The property is read as long and narrowed to int, so counts beyond the int range wrap.
        return (int) super.getLongProperty("files_count");
    }

    /**
     * Gets the pages count of the corresponding file of the feed item.
     *
     * @return the pages count
     */
    public int getPagesCount() {
        return super.getIntProperty("pages_count");
    }

    /**
     * Gets the first page of the corresponding file of the feed item.
     *
     * @return the first page
     */
    public BinderPage getFirstPage() {
        // Not offline-aware: the id always comes from the property, and the BinderPage wrapper is
        // reused while the id is unchanged.
        String firstPageId = super.getStringProperty("first_page");
        if (!StringUtils.isEmpty((CharSequence) firstPageId)) {
            if (firstPage == null || !StringUtils.equals(firstPage.getId(), firstPageId)) {
                firstPage = new BinderPage();
                firstPage.setId(firstPageId);
                firstPage.setObjectId(objectId);
            }
        } else {
            firstPage = null;
        }
        return firstPage;
    }

    /**
     * Gets the page comment of the feed item.
     *
     * @return the page comment
     */
    public FeedItem getPageComment() {
        String pageCommentId = super.getStringProperty("page_comment");
        if (!StringUtils.isEmpty((CharSequence) pageCommentId)) {
            if (pageComment == null || !StringUtils.equals(pageComment.getId(), pageCommentId)) {
                pageComment = new FeedItem();
                pageComment.setId(pageCommentId);
                pageComment.setObjectId(objectId);
            }
        } else {
            pageComment = null;
        }
        return pageComment;
    }

    public PositionComment getPagePositionComment() {
        String pageCommentId = super.getStringProperty("page_position_comment");
        if (!StringUtils.isEmpty((CharSequence) pageCommentId)) {
            if (pagePositionComment == null || !StringUtils.equals(pagePositionComment.getId(), pageCommentId)) {
                pagePositionComment = new PositionComment();
                pagePositionComment.setId(pageCommentId);
                pagePositionComment.setObjectId(objectId);
            }
        } else {
            pagePositionComment = null;
        }
        return pagePositionComment;
    }

    /**
     * Gets the corresponding resource(attachment) of the feed item.
     *
     * @return the resource
     */
    public Attachment getResource() {
        String resourceId = super.getStringProperty("resource");
        if (!StringUtils.isEmpty((CharSequence) resourceId)) {
            if (resource == null || !StringUtils.equals(resource.getId(), resourceId)) {
                resource = new Attachment();
                resource.setId(resourceId);
                resource.setObjectId(objectId);
            }
        } else {
            resource = null;
        }
        return resource;
    }

    /**
     * Gets the resource name (attachment name) of the feed item.
     *
     * @return the resource name
     */
    public String getResourceName() {
        Attachment attachment = getResource();
        if (attachment != null) {
            return attachment.getResourceName();
        }
        return null;
    }

    /**
     * Gets the original resource (original attachment) of the feed item.
     *
     * @return the original resource
     */
    public Attachment getOriginalResource() {
        String resourceId = super.getStringProperty("original_resource");
        if (!StringUtils.isEmpty((CharSequence) resourceId)) {
            if (originalResource == null || !StringUtils.equals(originalResource.getId(), resourceId)) {
                originalResource = new Attachment();
                originalResource.setId(resourceId);
                originalResource.setObjectId(objectId);
            }
        } else {
            originalResource = null;
        }
        return originalResource;
    }

    /**
     * Gets the original file name of the feed item.
     *
     * @return the file name
     */
    public String getFileName() {
        // Prefers the name from the file entity when a file id is present. Otherwise it falls back
        // to the raw "file_name" property, which getRawFileName always returns.
        if (getFile() != null) {
            return getFile().getName();
        }
        return super.getStringProperty("file_name");
    }

    @Override
    public String getEntityName() {
        return null;
    }

    public String getRawFileName() {
        return super.getStringProperty("file_name");
    }

    public String getSignatureName() {
        return super.getStringProperty("signature_name");
    }

    /**
     * Get email subject of this feed item.
     *
     * @return the subject string
     */
    public String getEmailSubject() {
        return super.getStringProperty("email_subject");
    }

    /**
     * Get email sender of this feed item.
     *
     * @return the sender email string
     */
    public String getSenderEmail() {
        return super.getStringProperty("sender_email");
    }

    /**
     * Load the email attachments of this feed item.<br/>
     *
     * @return the email attachment list. if no email attachment then return empty list.
     */
    public List<Attachment> loadEmailAttachments() {

        final List<Attachment> attachments = new ArrayList<>();
        emailAttachments = attachments;
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(entityId);
        request.setObjectId(objectId);
        request.addParam("property", "email_attachment_files");
        // The callback fills this list, but the method returns right after sendRequest, so whether
        // entries are present on return depends on when the client invokes the callback. Each call
        // builds a new list and stores it in the emailAttachments field, so a list returned by an
        // earlier call is left as it was.
        client.sendRequest(request, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();

                    List<ResponseData> jsonFiles = data.getList("email_attachment_files");
                    if (jsonFiles != null) {
                        for (ResponseData jsonFileItem : jsonFiles) {
                            String fileId = jsonFileItem.getString("id");
                            // Looking the id up first means an id repeated in one response yields
                            // a single Attachment entry.
                            Attachment mail_attachment = findEmailAttachment(attachments, fileId);
                            if (mail_attachment == null) {
                                mail_attachment = new Attachment();
                                mail_attachment.setObjectId(objectId);
                                mail_attachment.setId(fileId);
                                attachments.add(mail_attachment);
                            }
                        }
                    }
                }
            }
        });
        return attachments;
    }

    /**
     * Checks if the corresponding file is flagged.
     *
     * @return true if it is flaged.
     */
    public boolean isFavorite() {
        return super.getBooleanProperty("is_favorite");
    }

    /**
     * Gets the timestamp when the corresponding file is flagged.
     *
     * @return the timestamp when the file is flagged
     */
    public long getFavoriteTimestamp() {
        return super.getLongProperty("favorite_timestamp");
    }

    /**
     * check if feed is a Meet Feed
     *
     * @return true if it is a Meet feed
     */
    public boolean isMeetFeed() {
        return super.getBooleanProperty("is_meet_feed");
    }

    /**
     * check if feed is a deleted Meet Feed
     *
     * @return true if it is deleted Meet feed
     */
    public boolean isMeetDeleted() {
        return super.getBooleanProperty("is_meet_deleted");
    }

    /**
     * Gets the topic of corresponding Meet of the feed item.
     *
     * @return the meet topic
     */
    public String getMeetTopic() {
        return super.getStringProperty("meet_topic");
    }

    /**
     * Gets the last status of corresponding Meet of the feed item.
     *
     * @return the last status of Meet
     */
    public int getMeetLastStatus() {
        return super.getIntProperty("meet_last_status");
    }

    /**
     * Gets the schedule start time of corresponding Meet of the feed item.
     *
     * @return the schedule start time of Meet
     */
    public long getMeetScheduleStartTime() {
        return super.getLongProperty("meet_schedule_start_time");
    }

    /**
     * Gets the schedule end time of corresponding Meet of the feed item.
     *
     * @return the schedule end time of Meet
     */
    public long getMeetScheduleEndTime() {
        return super.getLongProperty("meet_schedule_end_time");
    }

    public long getMeetStartedTime() {
        return super.getLongProperty("meet_started_time");
    }

    public long getMeetEndedTime() {
        return super.getLongProperty("meet_ended_time");
    }

    /**
     * Gets the corresponding actor(operator) of the feed item.
     *
     * @return the feed actor
     */
    public BoardMember getActor() {
        // For type 1200, when the signature file has status 30, the signature file's creator is
        // returned in place of the feed's actor property. The offline cache is not consulted on
        // that path.
        if (getType() == 1200) {

            SignatureFile signatureFile = getSignatureFile();
            if (signatureFile != null && signatureFile.getStatus() == 30) {
                return signatureFile.getCreatorActor();
            }
        }
        String actorId = null;
        // Offline, the field is returned as is, so it stays null until setActor is called. Online,
        // both branches assign a non-null member: a fresh BoardMember without an id when the actor
        // id fails the non-empty check. The warnings below can therefore only fire in offline mode.
        if (mIsOffline) {
            // Always return the cached object for the feed created from offline mode.
        } else {
            actorId = super.getStringProperty("actor");
            if (!StringUtils.isEmpty((CharSequence) actorId)) {
                if (actor == null || !StringUtils.equals(actor.getId(), actorId)) {
                    actor = new BoardMember();
                    actor.setId(actorId);
                    actor.setObjectId(objectId);
                }
            } else {
                actor = new BoardMember();
            }
        }
        if (actor == null) {
            Log.w(TAG, "getActor(), id={}", actorId);
            Log.w(TAG, "getActor(), mIsOffline={}", mIsOffline);
            Log.w(TAG, "getActor(), feed type={}", getType());
        }
        return actor;
    }

    /**
     * Sets the corresponding actor for feed item created in offline.
     */
    public void setActor(BoardMember actor) {
        // Offline only. Online items throw, because the actor is rebuilt from the "actor" property
        // on every read.
        if (mIsOffline) {
            this.actor = actor;
        } else {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
    }

    /**
     * Gets the affected users of corresponding the feed item.
     *
     * @return a list of affected users, identified by BoardMembers.
     */
    public List<BoardMember> loadEffectedUsers() {

        final List<BoardMember> effectedUsers = new ArrayList<BoardMember>();

        String requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(objectId);
        request.setItemId(entityId);
        request.addParam("property", "effected_users");
        // The list is returned right after sendRequest, so its contents depend on when the
        // callback runs. Each call builds a new list and sends a new request.
        client.sendRequest(request, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();

                    List<ResponseData> effectedUserList = data.getList("effected_users");
                    if (effectedUserList != null) {
                        for (ResponseData effectedUser : effectedUserList) {
                            BoardMember reviewer = new BoardMember();
                            reviewer.setId(effectedUser.getString("id"));
                            reviewer.setObjectId(objectId);
                            effectedUsers.add(reviewer);
                        }
                    }
                }
            }
        });
        return effectedUsers;
    }

    /**
     * Gets the first affected user of corresponding the feed item.
     *
     * @return an affected user, identified by BoardMember.
     */
    public BoardMember getFirstEffectedUser() {
        // This sends a fresh RETRIEVE_LIST request on every call and reads element 0 of the
        // returned list. It returns null when nothing has been added by the time the list is
        // checked.
        List<BoardMember> users = loadEffectedUsers();
        if (users != null && !users.isEmpty()) {
            return users.get(0);
        }
        return null;
    }

    /**
     * Gets the corresponding todo comment of the feed item.
     *
     * @return the todo comment
     */
    public FeedItem getTodoComment() {
        String commentId = super.getStringProperty("todo_comment");
        if (!StringUtils.isEmpty((CharSequence) commentId)) {
            if (todoComment == null || !StringUtils.equals(todoComment.getId(), commentId)) {
                todoComment = new FeedItem();
                todoComment.setId(commentId);
                todoComment.setObjectId(objectId);
            }
        } else {
            todoComment = null;
        }
        return todoComment;
    }

    /**
     * Gets the corresponding folder name of the file feed item.
     *
     * @return the folder name
     */
    public String getFolderName() {
        // Prefers the folder entity's name and falls back to the "folder_name" property only when
        // no folder id is present.
        BinderFolder folder = getFolder();
        if (folder != null) {
            return folder.getName();
        }
        return super.getStringProperty("folder_name");
    }

    public int getPinnedContentType() {
        return super.getIntProperty("pinned_content_type");
    }

    /**
     * Get the list of files of the corresponding feed item.
     *
     * @return the list of files
     */
    public List<BinderFile> getFiles() {
        // A new list on every call, empty rather than null when the "files" property is absent.
        // The files are not cached.
        List<BinderFile> files = new ArrayList<BinderFile>();
        ArrayList<String> listProperty = super.getListProperty("files");
        if (listProperty != null) {
            for (String fileId : listProperty) {
                BinderFile binderFile = new BinderFile();
                binderFile.setId(fileId);
                binderFile.setObjectId(objectId);
                files.add(binderFile);
            }
        }
        return files;
    }

    /**
     * Gets the list of pages of the corresponding feed item.
     *
     * @return the list of pages
     */
    public List<BinderPage> getPages() {
        final List<BinderPage> pages = new ArrayList<BinderPage>();
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(entityId);
        request.setObjectId(objectId);
        request.addParam("property", "pages");
        // Same pattern as loadEffectedUsers: a new list per call, filled only by the callback and
        // only on SUCCESS, and returned before the response is handled.
        client.sendRequest(request, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    List<ResponseData> pageList = data.getList("pages");
                    if (pageList != null) {
                        for (ResponseData pageItem : pageList) {
                            String pageId = pageItem.getString("id");
                            BinderPage page = new BinderPage();
                            page.setId(pageId);
                            page.setObjectId(objectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });
        return pages;
    }

    /**
     * Gets the corresponding to do item of the feed item.
     *
     * @return the to do item
     */
    public BinderTodo getTodo() {
        String todoId = super.getStringProperty("todo");
        if (!StringUtils.isEmpty((CharSequence) todoId)) {
            if (todo == null || !StringUtils.equals(todo.getId(), todoId)) {
                todo = new BinderTodo();
                todo.setId(todoId);
                todo.setObjectId(objectId);
            }
        } else {
            todo = null;
        }
        return todo;
    }

    /**
     * Gets the corresponding todo item of the feed item's activity.
     *
     * @return the todo item
     */
    public BinderTodo getActivityTodo() {
        String todoId = super.getStringProperty("activity_todo");
        if (!StringUtils.isEmpty((CharSequence) todoId)) {
            if (activityTodo == null || !StringUtils.equals(activityTodo.getId(), todoId)) {
                activityTodo = new BinderTodo();
                activityTodo.setId(todoId);
                activityTodo.setObjectId(objectId);
            }
        } else {
            activityTodo = null;
        }
        return activityTodo;
    }

    /**
     * Gets the corresponding folder of the file feed item.
     *
     * @return the folder
     */
    public BinderFolder getFolder() {
        String folderId = super.getStringProperty("folder");
        if (!StringUtils.isEmpty((CharSequence) folderId)) {
            if (folder == null || !StringUtils.equals(folder.getId(), folderId)) {
                folder = new BinderFolder();
                folder.setId(folderId);
                folder.setObjectId(objectId);
            }
        } else {
            folder = null;
        }

        return folder;
    }

    /**
     * Gets the corresponding file of the feed item.
     *
     * @return the file
     */
    public BinderFile getFile() {
        String fileId = super.getStringProperty("file");
        if (!StringUtils.isEmpty((CharSequence) fileId)) {
            if (file == null || !StringUtils.equals(file.getId(), fileId)) {
                file = new BinderFile();
                file.setId(fileId);
                file.setObjectId(objectId);
            }
        } else {
            file = null;
        }
        return file;
    }

    /**
     * Gets the corresponding signature file of the feed item.
     *
     * @return the signature file
     */
    public SignatureFile getSignatureFile() {
        // Also called by getActor for type 1200 feeds. The cached wrapper is replaced only when
        // the id changes.
        String fileId = super.getStringProperty("feed_signature_file");
        if (!StringUtils.isEmpty((CharSequence) fileId)) {
            if (signatureFile == null || !StringUtils.equals(signatureFile.getId(), fileId)) {
                signatureFile = new SignatureFile();
                signatureFile.setId(fileId);
                signatureFile.setObjectId(objectId);
            }
        } else {
            signatureFile = null;
        }
        return signatureFile;
    }

    /**
     * Gets the corresponding original signature file of the feed item.
     *
     * @return the original signature file
     */
    public SignatureFile getOriginalSignatureFile() {
        String fileId = super.getStringProperty("feed_original_signature_file");
        if (!StringUtils.isEmpty((CharSequence) fileId)) {
            if (originalSignatureFile == null || !StringUtils.equals(originalSignatureFile.getId(), fileId)) {
                originalSignatureFile = new SignatureFile();
                originalSignatureFile.setId(fileId);
                originalSignatureFile.setObjectId(objectId);
            }
        } else {
            originalSignatureFile = null;
        }
        return originalSignatureFile;
    }

    /**
     * Gets the corresponding signature signee of the feed item.
     *
     * @return the signee
     */
    public Signee getSignatureSignee() {
        String fileId = super.getStringProperty("feed_signature_signee");
        if (!StringUtils.isEmpty((CharSequence) fileId)) {
            if (signatureSignee == null || !StringUtils.equals(signatureSignee.getId(), fileId)) {
                signatureSignee = new Signee();
                signatureSignee.setId(fileId);
                signatureSignee.setObjectId(objectId);
            }
        } else {
            signatureSignee = null;
        }
        return signatureSignee;
    }

    /**
     * Gets the corresponding Meet of this feed item.
     *
     * @return the Meet instance
     */
    public UserBoard getMeet() {
        String meetId = super.getStringProperty("meet");
        if (!StringUtils.isEmpty((CharSequence) meetId)) {
            // Unlike the other wrappers, the Meet is bound to client.getUserId() rather
            // than this feed's objectId.
            if (meet == null || !StringUtils.equals(meet.getId(), meetId)) {
                meet = new UserBoard();
                meet.setId(meetId);
                meet.setObjectId(client.getUserId());
            }
        } else {
            meet = null;
        }

        return meet;
    }

    /**
     * Find the email attachment.
     *
     * @param emailAttachments the list to look in.
     * @param emailAttachmentId email attachment id of this feed item.
     * @return the file of the given <b>fileId</b>, or <code>null</code> if not existed.
     */
    private Attachment findEmailAttachment(List<Attachment> emailAttachments, String emailAttachmentId) {
        // Linear scan over the cached list. Null entries are skipped, and the first entry whose id
        // equals the one asked for is returned.
        if (emailAttachments == null || emailAttachments.isEmpty()) {
            return null;
        }
        String fileId;
        for (Attachment emailAttachment : emailAttachments) {
            if (emailAttachment != null) {
                fileId = emailAttachment.getId();
                if (StringUtils.equals(fileId, emailAttachmentId)) {
                    return emailAttachment;
                }
            }
        }
        return null;
    }

    /**
     * This is a helper API to check if the current login user is the actor of this feed.<br>
     *
     * @return <code>true</code> if the current login user is the actor of this feed.
     */
    public boolean isCurrentUserActor() {
        BoardMember actor = getActor();
        // Needed for offline items, whose actor stays null until setActor is called.
        if (actor == null) {
            return false;
        }
        return actor.isMyself();
    }

    /**
     * Gets the corresponding board ID of the file feed item.
     *
     * @return the board ID
     */
    public String getBoardId() {
        return super.getStringProperty("board_id");
    }

    /**
     * Get the corresponding board object of this feed item.
     *
     * @return binder object
     */
    public Binder getBoard() {
        String boardObjectId = getObjectId();
        // The Binder is keyed and compared by objectId, not by id. When the object id is
        // empty, a new empty Binder is created on every call, so the result is never null.
        if (!StringUtils.isEmpty((CharSequence) boardObjectId)) {
            if (board == null || !StringUtils.equals(boardObjectId, board.getObjectId())) {
                board = new Binder();
                board.setObjectId(boardObjectId);
            }
        } else {
            board = new Binder();
        }
        return board;
    }

    /**
     * Gets the inner board of the corresponding user board of the feed item.
     *
     * @return the inner board
     */
    public Thumbnail getUserBoard() {
        Thumbnail thumbnail = new Thumbnail();
        String objectId = super.getStringProperty("userboard");
        if (!StringUtils.isEmpty((CharSequence) objectId)) {
            if (userBoard == null || !StringUtils.equals(objectId, userBoard.getId())) {
                UserBoard outerBoard = new UserBoard();
                // The outer UserBoard uses the client's current object id. The userBoard field is
                // only compared here, never assigned, so every call with a non-empty id builds a
                // new UserBoard. Otherwise an empty Thumbnail is returned, never
                // null.
                outerBoard.setObjectId(client.getUserId());
                outerBoard.setId(objectId);

                thumbnail = outerBoard.getInnerBoard();
            }
        }
        return thumbnail;
    }

    /**
     * This is a helper API to get actor's ID of this feed.<br>
     *
     * @return the feed actor's id
     */
    public String getActorId() {
        // Offline items without an actor make getActor return null.
        BoardMember actor = getActor();
        return actor != null ? actor.getId() : null;
    }

    /**
     * Gets the uploading progress state.
     *
     * @return the uploading state.
     */
    public int getProgressState() {
        return progressState;
    }

    /**
     * Sets the progressState.
     *
     * @param state the uploading progress state.
     */
    public void setProgressState(int state) {
        progressState = state;
    }

    /**
     * Sets the progress percent of the file feed item. Only used for uploading.
     *
     * @param progress the progress
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Gets the progress percent of the file feed item. Only used for uploading.
     *
     * @return the progress
     */
    public float getProgress() {
        // progressState 30 reports 100 and 10 scales the stored fraction, so 0.42 gives 42. Any
        // other state reports 0, whatever progress holds.
        switch (progressState) {
            case 30:
                return 100f;
            case 10:
                // The progress field is treated as a 0–1 fraction here.
                return progress * 100;
            default:
                return 0;
        }
    }

    /**
     * Gets the status of the feed item.
     *
     * @return the status
     */
    public int getStatus() {
        return super.getIntProperty("status");
    }

    /**
     * Returns the delegate of this feed item.
     *
     * @return the delegate info
     */
    public BoardMember getOwnerDelegate() {
        String delegateId = null;
        // Same rule as getActor: offline returns the cached field, which may be null. Online
        // never returns null, and an id that fails the non-empty check yields an empty BoardMember.
        if (mIsOffline) {
            // Always return the cached object for the feed created from offline mode.
        } else {
            delegateId = super.getStringProperty("owner_delegate");
            if (!StringUtils.isEmpty((CharSequence) delegateId)) {
                if (ownerDelegate == null || !StringUtils.equals(ownerDelegate.getId(), delegateId)) {
                    ownerDelegate = new BoardMember();
                    ownerDelegate.setId(delegateId);
                    ownerDelegate.setObjectId(objectId);
                }
            } else {
                ownerDelegate = new BoardMember();
            }
        }
        if (ownerDelegate == null) {
            Log.w(TAG, "getDelegate(), id={}", delegateId);
            Log.w(TAG, "getDelegate(), mIsOffline={}", mIsOffline);
            Log.w(TAG, "getDelegate(), feed type={}", getType());
        }
        return ownerDelegate;
    }

    /**
     * Returns the view token of this feed.<br>
     *
     * @return the view token for this feed.
     */
    public String getViewTokensToken() {
        return super.getStringProperty("view_tokens_token");
    }

    public long getFeedSequence() {
        return super.getLongProperty("feed_sequence");
    }

    /**
     * Returns the id of the current login user.<br>
     *
     * @return the id of the current login user.
     */
    public String getCurrentUserId() {
        return super.getStringProperty("current_user_id");
    }

    /**
     * return the token of user who logins.
     */
    public String getCurrentUserToken() {
        return super.getStringProperty("current_user_token");
    }

    /**
     * return the user who has got the view token
     */
    public BoardMember getViewTokenActor() {
        BoardMember actor = null;
        // The "view_token_actor_file_as" value is used as the member id. A new BoardMember is
        // built per call, and null is returned when the value fails the non-empty check.
        String actorFileAs = super.getStringProperty("view_token_actor_file_as");
        if (!StringUtils.isEmpty((CharSequence) actorFileAs)) {
            actor = new BoardMember();
            actor.setId(actorFileAs);
            actor.setObjectId(objectId);
        }
        return actor;
    }

    /**
     * Gets the corresponding flow of the feed item.
     *
     * @return the flow
     */
    public BinderFlow getFlow() {
        // No caching: each call creates a new BinderFlow, or returns null when the flow id fails the
        // non-empty check.
        BinderFlow flow = null;
        String flowId = super.getStringProperty("flow");
        if (!StringUtils.isEmpty((CharSequence) flowId)) {
            flow = new BinderFlow();
            flow.setId(flowId);
            flow.setObjectId(objectId);
        }
        return flow;
    }

    /**
     * IF <code>true</code>, the feed it a reply of corresponding flow.
     *
     * @return <code>true</code> or <code>false</code>
     */
    public boolean isFlowReply() {
        return super.getBooleanProperty("is_flow_reply");
    }

    /**
     * Gets the comment of Flow(Request)
     *
     * @return the board comment
     */
    public FeedItem getFlowComment() {
        String boardCommentId;
        // Like getBoardComment, offline returns the cached field without reading "flow_comment".
        // There is no setter for it here, so offline it stays null unless assigned within the
        // class.
        if (mIsOffline) {
            return flowComment;
        } else {
            boardCommentId = super.getStringProperty("flow_comment");
        }
        if (!StringUtils.isEmpty((CharSequence) boardCommentId)) {
            if (flowComment == null || !StringUtils.equals(flowComment.getId(), boardCommentId)) {
                flowComment = new FeedItem();
                flowComment.setId(boardCommentId);
                flowComment.setObjectId(objectId);
            }
        } else {
            flowComment = null;
        }
        return flowComment;
    }

    /**
     * Get the reference files of feed flow and todo.
     *
     * @return the reference files attached to feed flow and todo
     */
    public List<Entity> getReferences() {
        int type = getType();
        if (type == 606) {
            //todo reference
            TaskReference todoReference = getTodoReference();
            if (todoReference != null) {
                return todoReference.fetchReferences();
            }

        } else {
            // Any other type reads the flow reference. The result is null when the reference id
            // fails the non-empty check.
            ReferenceFiles flowReference = getFlowReference();
            if (flowReference != null) {
                return flowReference.getReferenceFiles();
            }
        }

        return null;
    }

    /**
     * Gets the corresponding flow reference of the feed item.
     *
     * @return the flow references
     */
    public ReferenceFiles getFlowReference() {
        // Built fresh on every call, and null when the reference id fails the non-empty check.
        ReferenceFiles reference = null;
        String referenceId = super.getStringProperty("flow_reference");
        if (!StringUtils.isEmpty((CharSequence) referenceId)) {
            reference = new ReferenceFiles();
            reference.setId(referenceId);
            reference.setObjectId(objectId);
        }
        return reference;
    }

    /**
     * Gets the corresponding todo reference of the feed item.
     *
     * @return the todo reference
     */
    public TaskReference getTodoReference() {
        // Built fresh on every call, and null when the reference id fails the non-empty check.
        TaskReference todoReference = null;
        String todoReferenceId = super.getStringProperty("todo_reference");
        if (!StringUtils.isEmpty((CharSequence) todoReferenceId)) {
            todoReference = new TaskReference();
            todoReference.setId(todoReferenceId);
            todoReference.setObjectId(objectId);
        }
        return todoReference;
    }

    public boolean isFeedSelfSign() {
        return super.getBooleanProperty("feed_is_self_sign");
    }
    /**
     * Whether the corresponding todo related to this feed has been deleted
     *
     * @return <code>true</code> if deleted, and <code>false</code> otherwise.
     */
    public boolean isTodoAttachmentDeleted() {
        return super.getBooleanProperty("todo_attachment_is_deleted");
    }

    /**
     * Whether the corresponding flow related to this feed has been deleted
     *
     * @return <code>true</code> if deleted, and <code>false</code> otherwise.
     */
    public boolean isFlowAttachmentDeleted() {
        return super.getBooleanProperty("flow_attachment_is_deleted");
    }

    /**
     * Gets the end time of corresponding flow of the feed item.
     *
     * @return the end time of flow
     */
    public long getFlowDueDate() {
        return super.getLongProperty("flow_due_date");
    }


    /**
     * Gets the end time of corresponding todo of the feed item.
     *
     * @return the end time of todo
     */
    public long getTodoDueDate() {
        return super.getLongProperty("todo_due_date");
    }

    /**
     * Gets the corresponding flow of the feed item's activity.
     *
     * @return the flow
     */
    public BinderFlow getFeedActivityFlow() {
        // Cached like the other wrappers: the same BinderFlow is returned while the id is unchanged,
        // and null when the id fails the non-empty check.
        String flowId = super.getStringProperty("feed_activity_flow");
        if (!StringUtils.isEmpty((CharSequence) flowId)) {
            if (activityFlow == null || !StringUtils.equals(activityFlow.getId(), flowId)) {
                activityFlow = new BinderFlow();
                activityFlow.setId(flowId);
                activityFlow.setObjectId(objectId);
            }
        } else {
            activityFlow = null;
        }

        return activityFlow;
    }

    /**
     * Gets the corresponding workflow of the feed item .
     *
     * @return the workflow
     */
    public Workflow getTransaction() {
        // The Workflow wrapper is cached by id, and null is returned when the "transaction" id
        // fails the non-empty check.
        String workflowId = super.getStringProperty("transaction");
        if (!StringUtils.isEmpty((CharSequence) workflowId)) {
            if (workflow == null || !StringUtils.equals(workflow.getId(), workflowId)) {
                workflow = new Workflow();
                workflow.setId(workflowId);
                workflow.setObjectId(objectId);
            }
        } else {
            workflow = null;
        }
        return workflow;
    }

    /**
     * Gets the corresponding workflow steps of the feed item .
     *
     * @return the workflow steps
     */
    public List<Workflow.WorkflowStep> getTransactionSteps() {
        ArrayList<String> stepsIds = super.getListProperty("transaction_steps");
        // Stays null unless at least one step id is present, so callers get null, not an empty
        // list, when the property is missing or empty.
        List<Workflow.WorkflowStep> steps = null;
        if (stepsIds != null) {
            for (String stepId : stepsIds) {
                Workflow.WorkflowStep step = new Workflow.WorkflowStep();
                step.setId(stepId);
                step.setObjectId(objectId);
                if (steps == null) {
                    steps = new ArrayList<Workflow.WorkflowStep>();
                }
                steps.add(step);
            }
        }
        return steps;
    }

    /**
     * Gets the transaction title of the ActivityFeed
     *
     * @return title
     */
    public String getTitle() {
        return super.getStringProperty("title");
    }

    public JSONObject getDisplayStatus() {
        JSONObject status = null;
        // Never returns null. A missing value, or an empty one, gives an empty
        // object. Malformed JSON also gives an empty object, after the stack trace is printed.
        String jsonStr = super.getStringProperty("display_status");
        try {
            if (!StringUtils.isEmpty((CharSequence) jsonStr)) {
                status = new JSONObject(jsonStr);
            } else {
                status = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = new JSONObject();
        }
        return status;
    }

    /**
     * Gets the corresponding workflow steps logs of the feed item .
     *
     * @return the workflow steps log
     */
    public List<Workflow.ActionLog> getTransactionStepLogs() {
        ArrayList<String> actionLogsIds = super.getListProperty("transaction_step_logs");
        // Same contract as getTransactionSteps: null when there are no log ids, and a list only
        // once one is added.
        List<Workflow.ActionLog> logSteps = null;
        if (actionLogsIds != null) {
            for (String logId : actionLogsIds) {
                Workflow.ActionLog log = new Workflow.ActionLog();
                log.setId(logId);
                log.setObjectId(objectId);
                if (logSteps == null) {
                    logSteps = new ArrayList<Workflow.ActionLog>();
                }
                logSteps.add(log);
            }
        }
        return logSteps;
    }

    public String getSessionRecordingUrl() {
        return super.getStringProperty("session_recording_url");
    }

    public String getSessionRecordingName() {
        return super.getStringProperty("session_recording_name");
    }

    public long getSessionRecordingSequence() {
        return super.getLongProperty("session_recording_sequence");
    }

    public boolean isTransactionInProgress() {
        // Requires both type 1222 and transaction status 10; getType follows the offline field
        // when the item is offline.
        return (getType() == 1222 && getTransactionStatus() == 10);
    }

    public boolean isDisplayStatusEmpty() {
        // Relies on getDisplayStatus returning an empty object for missing or malformed JSON, so
        // length() is 0 in those cases too.
        return (getType() == 1222 && getTransactionStatus() == 10 && getDisplayStatus().length() == 0);
    }
    public int getTransactionStatus() {

        return super.getIntProperty("transaction_status");
    }

    /**
     * Gets the call or meet session this feed tells about. Kept while the id is unchanged; an
     * empty id gives null.
     */
    public FeedSession getSession() {
        String sessionId = super.getStringProperty("session");
        if (!StringUtils.isEmpty((CharSequence) sessionId)) {
            if (session == null || !StringUtils.equals(session.getId(), sessionId)) {
                session = new FeedSession();
                session.setId(sessionId);
                session.setObjectId(objectId);
            }
        } else {
            session = null;
        }
        return session;
    }

    /**
     * Whether the feed has reached the server: a feed made offline is still being sent.
     */
    public boolean isSent() {
        return !mIsOffline;
    }

    /**
     * Gets the name the feed shows for its actor when the actor is not a member, such as a bot.
     */
    public String getActorDisplayName() {
        return super.getStringProperty("actor_display_name");
    }

    /**
     * Gets the full name of the member who made the feed.
     */
    public String getActorName() {
        BoardMember actor = getActor();
        return actor != null ? actor.getFullName() : null;
    }

    /**
     * Whether some content of the feed is pinned to the binder.
     */
    public boolean isPinned() {
        return getPinnedContentType() != 0;
    }
}
