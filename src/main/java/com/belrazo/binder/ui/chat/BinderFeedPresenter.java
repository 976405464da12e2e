package com.belrazo.binder.ui.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.core.ErrorListener;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderFileCreator;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.CommentInteractor;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.FeedService;
import com.belrazo.binder.model.service.FileImportInteractor;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.FlowController;
import com.belrazo.binder.model.service.FlowManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.bbcode.BBCodeMapping;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.page.signature.SignatureUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.jsoup.helper.StringUtil;
import org.parceler.Parcels;

/**
 * The interactors created in initBinder and attachView call straight back into this object through
 * the feed, file-folder, binder and load listener interfaces it implements. FeedCallback and
 * ChatPresenter are the faces it shows to the view side. view, showLoading, hideLoading and
 * newCallback are not declared in this class; they come from its supertypes.
 */
public class BinderFeedPresenter extends BasePresenter<FeedView, UserBoard>
        implements CommentInteractor.FeedListener, BinderFileFolderInteractor.FileFolderListener, BinderInteractor.BinderListener, BinderInteractor.BinderLoadListener, FileActionListener, FeedCallback, ChatPresenter {
    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "j";
    /**
     * Feed interactor created by initBinder and set to null by release. Most public methods test
     * it for null, so after release they quietly do nothing.
     */
    private CommentInteractor feedController;
    /**
     * Binder interactor that loads the board, reports through the BinderListener methods and
     * serves members, capabilities, share URLs and transactions. It is created in initBinder and
     * released in release.
     */
    private BinderInteractor binderController;
    /**
     * File interactor initialised in attachView with this presenter as listener and binderInfo as
     * its binder. It is reset in release.
     */
    private BinderFileFolderInteractor fileController;

    /**
     * Board given to initBinder. Its board id seeds binderInfo, builds share URLs and looks up the
     * chat controller; isEnabled, getTag and the visibility checks read its flags.
     */
    private UserBoard binder;
    /**
     * Binder entity created in initBinder with only the board id set. The header count reads its
     * self member, the subtitle reads its owner, and getPrivileges reads its access type.
     */
    private Binder binderInfo;
    private BinderTodo pendingTodo = null;
    /**
     * Feed whose resource bus event 119 copies to another board. That event clears it on success,
     * on failure, or when the board is null.
     */
    private Feed pendingFolderFeed = null;
    /**
     * Latest resource list from onFeedResourcesUpdated. Bus event 124 copies these files and
     * clears the field afterwards, or at once when the board is null.
     */
    private List<BinderFile> pendingFeedResources = null;
    /**
     * Attachment saved by shareFeedResource. Bus event 112 with link type 2 emails its public
     * link.
     */
    private Attachment pendingShareResource = null;
    /**
     * Document saved by requestPublicViewUrl. Bus event 112 with link type 1 emails its public
     * link.
     */
    private BinderFile pendingEmailFile = null;
    /**
     * Last element list delivered to the retrieve callback in getSvgTags, paired with
     * subscribedElementsPage. release sets it to null.
     */
    private AtomicReference<List<SvgTag>> subscribedElements = new AtomicReference<>();
    /**
     * Page the stored elements belong to. getSvgTags returns the stored list only when the
     * requested page equals this page.
     */
    private BinderPage subscribedElementsPage;

    /**
     * Base position for reloadFeeds, in one of two forms. One form is this feed sequence alone.
     * The other is baseFeedToken plus baseFeedOffset, which reloadFeeds resolves into a sequence.
     * setBaseFeed keeps only one form set at a time.
     */
    private Long baseFeedSequence = null;
    private String baseFeedToken = null;
    private Long baseFeedOffset = null;

    /**
     * Filled from the owner-capabilities response in setLoading. isBoardOwnerDelegate returns it,
     * and updateHeaderCount reads it through that method.
     */
    private boolean hasBoardOwnerDelegate;
    /**
     * Tag map from the owner capabilities. The is*Visible methods treat a null map or a missing
     * key as visible.
     */
    private Map<String, String> tags;

    /**
     * Chat controller found by board id in attachView. The add-files, share, avatar and delete
     * hooks only fire when it and the listener they need are non-null.
     */
    private ChatControllerImpl chatController;
    /**
     * Null until the signature-file subscription in setLoading completes with a list. The
     * onSignatureFiles* callbacks then edit that list in place.
     */
    private List<SignatureFile> signatureFiles;
    /**
     * Workflow list set by the transaction subscription in setLoading. The add and delete
     * transaction callbacks edit it in place.
     */
    private List<Workflow> transactions;
    /**
     * Privilege sets for the owner, editor and viewer access types. fetchBinderMemberPrivileges
     * fills them, and getPrivileges picks one by the binder's access type.
     */
    private PermissionFlags ownerPrivileges;
    private PermissionFlags editorPrivileges;
    private PermissionFlags viewerPrivileges;

    /**
     * Set by an empty forward page in loadMoreFeeds or by the unanchored branch of reloadFeeds,
     * and cleared by the anchored branch. While it is true, onFeedsCreated appends incoming feeds
     * to the local list and loadFeeds(false) does nothing.
     */
    private boolean reachedEnd = false;
    /**
     * Last up-to-date state reported by setLoading or onUpToDate. isUpToDate returns it.
     */
    private boolean upToDate = false;

    /**
     * Local copy of the loaded feeds in display order. loadMoreFeeds uses its first element as the
     * anchor for backward paging and its last element for forward paging. loadFeedsBy replaces it
     * entirely.
     */
    private final LinkedList<Feed> feeds = new LinkedList<>();

    @Override
    public void setBinder(Object binder) {
        initBinder((UserBoard) binder);
    }

    /**
     * Package-private factory that initBinder calls once per binder to get the feed interactor.
     * Overriding it in the same package swaps the implementation.
     */
    CommentInteractor createFeedController() {
        return new FeedService();
    }

    BinderInteractor createBinderController() {
        return new BinderModelImpl();
    }

    @Override
    public void attachData(UserBoard binder) {
        initBinder(binder);
    }

    /**
     * Registers on the bus, builds binderInfo from the board id, and starts the feed interactor
     * with this presenter as its listener. It only creates the binder and file interactors;
     * attachView gives them listeners and loads the board, so attachView must come after this.
     */
    public void initBinder(UserBoard binder) {
        // Registration is what lets onSubscribeEvent receive bus events. release unregisters.
        BusProvider.getBus().register(this);

        this.binder = binder;

        feedController = createFeedController();
        binderInfo = new Binder();
        binderInfo.setObjectId(this.binder.getBoardId());
        // Passing this presenter makes it the receiver of onFeedsCreated, onFeedsUpdated,
        // onFeedsDeleted, onTooManyFeeds and onFeedResourcesUpdated.
        feedController.initialize(binderInfo, this);

        binderController = createBinderController();
        fileController = createFileController();
    }

    BinderFileFolderInteractor createFileController() {
        return new FileRepositoryImpl();
    }

    /**
     * Hands new feeds to the view and recomputes the pending header count. When the view shows no
     * feeds yet and the end is not reached, the view first gets onFeedsLoaded with this batch's
     * size. The local list gains the feeds only while reachedEnd is true; otherwise loadMoreFeeds
     * is left to extend it.
     */
    @Override
    public void onFeedsCreated(List<Feed> feeds) {
        Log.d(TAG, "onBinderFeedsCreated()");

        if (view != null) {
            // For example, on a fresh view with reachedEnd false, a batch of 3 calls
            // onFeedsLoaded(true, 3) before addFeeds.
            if (!reachedEnd && !view.hasFeeds()) {
                view.onFeedsLoaded(true, feeds.size());
            }

            view.addFeeds(feeds, reachedEnd);
            if (reachedEnd) {
                this.feeds.addAll(feeds);
            }

            updateHeaderCount();
        }

        // auto trigger to download binder if receiving any new server feeds
        if (SdkDelegate.getInstance().isNetworkAvailable()
                && feeds != null && feeds.size() > 0) {
            for (Feed feed : feeds) {
                if (feed.isServerFeed()) {
                    refreshBinder();
                    break;
                }
            }
        }
    }

    @Override
    public void onFeedResourcesUpdated(List<BinderFile> resources) {
        // keep copy
        this.pendingFeedResources = resources;
    }

    @Override
    public void onFeedsUpdated(List<Feed> feeds) {
        Log.d(TAG, "onBinderFeedsUpdated()");

        if (view != null) {
            view.updateFeeds(feeds);
            updateHeaderCount();
        }

        // auto trigger to download binder if receiving any new server feeds
        if (SdkDelegate.getInstance().isNetworkAvailable()
                && feeds != null && feeds.size() > 0) {
            for (Feed feed : feeds) {
                if (feed.isServerFeed()) {
                    refreshBinder();
                    break;
                }
            }
        }
    }

    @Override
    public void onFeedsDeleted(List<Feed> feeds) {
        Log.d(TAG, "onBinderFeedsDeleted()");

        if (view != null) {
            this.feeds.removeAll(feeds);
            view.removeFeeds(feeds);
        }
    }

    @Override
    public void onTooManyFeeds() {
        Log.d(TAG, "onBinderTooManyFeeds()");

        if (hasReachedEnd()) {
            reloadFeeds();
        }
    }

    @Override
    public void release() {
        super.release();

        if (feedController != null) {
            feedController.unsubscribe();
            feedController = null;
        }

        if (binderController != null) {
            binderController.release();
            binderController = null;
        }

        if (fileController != null) {
            fileController.reset();
            fileController = null;
        }

        pendingFolderFeed = null;
        pendingFeedResources = null;
        pendingShareResource = null;
        pendingEmailFile = null;

        // Clears the last page elements delivered to getSvgTags.
        subscribedElements.set(null);

        BusProvider.getBus().unregister(this);
    }

    /**
     * Shows loading, registers this presenter as the binder, transaction and file listener, then
     * switches the binder interactor to the board. setLoading hides the loading when the load
     * reports back. It depends on binder, binderInfo and the controllers from initBinder.
     */
    public void attachView(FeedView view) {
        super.attachView(view);

        showLoading();

        binderController.setListeners(this);
        binderController.setTransactionListener(this);
        fileController.initialize(binderInfo, null, this);
        // Switching comes last so the listeners are already in place when load callbacks arrive.
        binderController.switchBinder(binder, null);

        // get chat controller.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBoardId(), "ChatController");
    }

    @Override
    public String getTitle(Feed feed) {
        String actorName = FeedMessageUtils.getSummaryText(feed);
        String title = null;
        switch (feed.getType()) {
            case 200:
            case 201:
                // Only entity state 6 produces a title here. The resource name is used when it is
                // present; otherwise a generic sentence is used.
                if (FeedMessageUtils.getEntityState(feed) == 6) {
                    Attachment r = feed.getResource();
                    if (r != null && !TextUtils.isEmpty(r.getResourceName())) {
                        title = SdkDelegate.getFormattedString(R.string.failed_to_generate_preview_pages, r.getResourceName());
                    } else {
                        title = SdkDelegate.getString(R.string.failed_to_generate_preview_page_for_this_file);
                    }
                }
                break;
            case 500: {
                BoardMember actor = feed.getActor();
                BoardMember user = feed.getFirstEffectedUser();
                // The joined wording is used when either member is missing or both user ids match.
                // StringUtils.equals also treats two null ids as equal.
                if (actor == null || user == null || org.apache.commons.lang3.StringUtils.equals(actor.getUserId(), user.getUserId())) {
                    title = SdkDelegate.getFormattedString(R.string.joined, actorName);
                } else {
                    // User type 100 selects the bot wording here, as it does for types 502,
                    // 504/505, 1210 and 1211.
                    if (user.getUserType() == 100) {
                        title = SdkDelegate.getFormattedString(R.string.Msg_Add_Bot, actorName, FeedMessageUtils.getTargetName(feed));
                    } else {
                        // Invitee names are joined with a comma and a space, so names A and B read
                        // "A, B".
                        String inviteeNames = org.apache.commons.lang3.StringUtils.join(FeedMessageUtils.getInviteeNames(feed), ", ");
                        title = SdkDelegate.getFormattedString(R.string.Msg_Invite_Binder_Member, actorName, inviteeNames);
                    }
                }
                break;
            }
            case 501: {
                title = SdkDelegate.getFormattedString(R.string.Msg_Leave_Binder, actorName, BinderUtils.getDisplayName(binder));
                break;
            }
            case 502: {
                String inviteeNames = org.apache.commons.lang3.StringUtils.join(FeedMessageUtils.getInviteeNames(feed), ", ");
                BoardMember user = feed.getFirstEffectedUser();
                if ((user != null) && (user.getUserType() == 100)) {
                    title = SdkDelegate.getFormattedString(R.string.Msg_Add_Bot, actorName, inviteeNames);
                } else {
                    // An empty join falls back to the generic member string, so the sentence never
                    // shows a blank name.
                    if (TextUtils.isEmpty(inviteeNames)) {
                        inviteeNames = SdkDelegate.getString(R.string.Member);
                    }
                    title = SdkDelegate.getFormattedString(R.string.Msg_Invite_Binder_Member, actorName, inviteeNames);
                }
                break;
            }
            case 503: {
                title = SdkDelegate.getFormattedString(R.string.declined_to_join, actorName);
                break;
            }
            case 504:
            case 505:
                BoardMember user = feed.getFirstEffectedUser();
                // check if it is bot user.
                if (user != null && user.getUserType() == 100) {
                    title = SdkDelegate.getFormattedString(R.string.feed_relationship_remove_bot,
                            actorName, FeedMessageUtils.getTargetName(feed));
                } else {
                    title = SdkDelegate.getFormattedString(R.string.feed_relationship_remove,
                            actorName, FeedMessageUtils.getTargetName(feed));
                }
                break;
            case 250: {
                List<BinderFile> files = feed.getFiles();
                List<String> fileNames = new ArrayList<>();
                // File names are joined with " , ", so files a and b read "a , b".
                for (BinderFile f : files) {
                    fileNames.add(f.getName());
                }
                String fileName = StringUtil.join(fileNames, " , ");
                title = SdkDelegate.getFormattedString(R.string.feed_pages_delete, actorName, fileName);
                break;
            }
            case 506: {
                BoardMember effectedUser = feed.getFirstEffectedUser();
                if (effectedUser != null) {
                    // Full access selects the viewer wording. Restricted access selects the
                    // delegate wording when the user is an owner delegate and the editor wording
                    // otherwise. Any other role, or a missing affected user, gets the generic
                    // role-changed text.
                    if (effectedUser.isFullAccess()) {
                        title = SdkDelegate.getFormattedString(R.string.x_changed_role_to_viewer, actorName, FeedMessageUtils.getTargetName(feed));
                    } else if (effectedUser.isRestricted()) {
                        if (effectedUser.isOwnerDelegate()) {
                            title = SdkDelegate.getFormattedString(R.string.x_changed_role_to_delegate, actorName, FeedMessageUtils.getTargetName(feed));
                        } else {
                            title = SdkDelegate.getFormattedString(R.string.x_changed_role_to_editor, actorName, FeedMessageUtils.getTargetName(feed));
                        }
                    } else {
                        title = SdkDelegate.getFormattedString(R.string.x_changed_role, actorName, FeedMessageUtils.getTargetName(feed));
                    }
                } else {
                    title = SdkDelegate.getFormattedString(R.string.x_changed_role, actorName, FeedMessageUtils.getTargetName(feed));
                }
                break;
            }
            case 101:
                title = SdkDelegate.getFormattedString(R.string.renamed_this_binder_to, actorName);
                break;
            case 100: {
                title = SdkDelegate.getFormattedString(R.string.user_started_this_conversation, actorName);
                break;
            }
            case 240: {
                // A count above 1 uses the plural string with the number, so 4 pages reads with 4.
                // Counts of 0 and 1 both use the single-page string.
                int pageCount = feed.getPagesCount();
                String pages = "";
                if (pageCount > 1) {
                    pages = SdkDelegate.getFormattedString(R.string.viewed_pages, pageCount);
                } else {
                    pages = SdkDelegate.getString(R.string.viewed_a_page);
                }
                title = pages;
                break;
            }
            case 700:
                String folderCreated = feed.getFolderName();
                String createFolder = SdkDelegate.getFormattedString(R.string.created_a_folder_, actorName, folderCreated);
                title = createFolder;
                break;
            case 701:
                String renamedFolder = feed.getFolderName();
                renamedFolder = SdkDelegate.getFormattedString(R.string.renamed_a_folder_to, actorName, renamedFolder);
                title = renamedFolder;
                break;
            case 703:
                String deletedFolder = feed.getFolderName();
                deletedFolder = SdkDelegate.getFormattedString(R.string.deleted_a_folder_, actorName, deletedFolder);
                title = deletedFolder;
                break;
            case 270:
                String renamedFileName = feed.getRawFileName();
                String renamedFile = SdkDelegate.getFormattedString(R.string.renamed_a_file_, actorName, renamedFileName);
                title = renamedFile;
                break;
            case 272:
                String movedFile;
                String movedFileName = feed.getFileName();
                // Without a file name, the argument-free moved string is used.
                if (!TextUtils.isEmpty(movedFileName)) {
                    movedFile = SdkDelegate.getFormattedString(R.string.moved_a_file_, movedFileName);
                } else {
                    movedFile = SdkDelegate.getString(R.string.moved_a_file);
                }
                title = movedFile;
                break;
            case 1100: {
                // Types 1100 and 1110 build the same pieces and choose a string by feed status 30,
                // 20 or 10; any other status gives an empty title. The owner name becomes an empty
                // string when there is no owner delegate or its name is empty. The status-10
                // strings do not take the owner name at all.
                String inviteeInfo = org.apache.commons.lang3.StringUtils.join(FeedMessageUtils.getInviteeNames(feed), ", ");
                String ownerName = null;
                BoardMember owner = feed.getOwnerDelegate();
                if (owner != null ) {
                    ownerName = NameUtils.getDisplayName(owner);
                }
                if (org.apache.commons.lang3.StringUtils.isEmpty(ownerName)) {
                    ownerName = "";
                }
                switch (feed.getStatus()) {
                    case 30:
                        title = SdkDelegate.getFormattedString(R.string.FR_invite_rejected, actorName, inviteeInfo, BinderUtils.getDisplayName(binder), ownerName);
                        break;
                    case 20:
                        title = SdkDelegate.getFormattedString(R.string.FR_invite_approved, actorName, inviteeInfo, BinderUtils.getDisplayName(binder), ownerName);
                        break;
                    case 10:
                        title = SdkDelegate.getFormattedString(R.string.FR_invite_waiting_approval, actorName, inviteeInfo, BinderUtils.getDisplayName(binder));
                        break;
                    default:
                        title = "";
                }
                break;
            }
            case 1110: {
                // Same construction as type 1100, but with the remove-request strings.
                String inviteeInfo = org.apache.commons.lang3.StringUtils.join(FeedMessageUtils.getInviteeNames(feed), ", ");
                String ownerName = null;
                BoardMember owner = feed.getOwnerDelegate();
                if (owner != null ) {
                    ownerName = NameUtils.getDisplayName(owner);
                }
                if (org.apache.commons.lang3.StringUtils.isEmpty(ownerName)) {
                    ownerName = "";
                }
                switch (feed.getStatus()) {
                    case 30:
                        title = SdkDelegate.getFormattedString(R.string.FR_remove_rejected, actorName, inviteeInfo, BinderUtils.getDisplayName(binder), ownerName);
                        break;
                    case 20:
                        title = SdkDelegate.getFormattedString(R.string.FR_remove_approved, actorName, inviteeInfo, BinderUtils.getDisplayName(binder), ownerName);
                        break;
                    case 10:
                        title = SdkDelegate.getFormattedString(R.string.FR_remove_waiting_approval, actorName, inviteeInfo, BinderUtils.getDisplayName(binder));
                        break;
                    default:
                        title = "";
                }
                break;
            }
            case 1210:
                // The actor here comes from the view token rather than from the feed's actor. User
                // type 100 selects the bot wording.
                BoardMember actor = feed.getViewTokenActor();
                if (actor != null && actor.getUserType() == 100) {
                    title = SdkDelegate.getFormattedString(R.string.feed_bot_create, actorName);
                } else {
                    title = SdkDelegate.getFormattedString(R.string.feed_integration_create, actorName);
                }
                break;
            case 1211:
                BoardMember delActor = feed.getViewTokenActor();
                if (delActor != null && delActor.getUserType() == 100) {
                    title = SdkDelegate.getFormattedString(R.string.feed_bot_delete, actorName);
                } else {
                    title = SdkDelegate.getFormattedString(R.string.feed_integration_delete, actorName);
                }
                break;
            case 1201: {
                // The deleted-signature sentence uses the path that SignatureUtils builds from the
                // feed.
                String filePath = SignatureUtils.getSignaturePath(feed);
                String msg = SdkDelegate.getFormattedString(R.string.deleted, actorName, filePath);
                title = msg;
                break;
            }
            case 1202: {
                String msg = feed.getSignatureName();
                msg = SdkDelegate.getFormattedString(R.string.x_renamed_a_file_, actorName, msg);
                title = msg;
                break;
            }
            case 104:
                // The enable_recall feature flag decides between the recalled wording and the
                // deleted wording.
                if (FeatureFlags.getInstance().isEnabled(R.bool.enable_recall)) {
                    title = SdkDelegate.getFormattedString(R.string.recalled_a_message, actorName);
                } else {
                    title = SdkDelegate.getFormattedString(R.string.deleted_a_message_, actorName);
                }
                break;
            case 606:{
                String removedFiles = FileUtils.getReferenceNames(feed.getTodoReference());
                title = SdkDelegate.getFormattedString(R.string.x_removed_an_attachment_file_name,
                        actorName, removedFiles);
                break;
            }
            default:
                title = "";
                break;
        }

        return title;
    }

    @Override
    public String getSubtitle(Feed feed) {
        String userName = null;
        if (binderInfo.getOwner() != null) {
            userName = binderInfo.getOwner().getFullName();
        }
        String datetimeText = DateUtils.formatDateTime(SdkDelegate.getInstance().getApplication(),
                feed.getTimestamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

        String title = SdkDelegate.getFormattedString(R.string.This_conversation_was_initiated_by, TextUtils.isEmpty(userName) ? "" : userName, datetimeText);

        return title;
    }

    @Override
    public void subscribeBinderStatus() {
        if (binderController != null) {
            binderController.sendTypingIndication(new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void setPaused(boolean pause) {
        // Passes the flag unchanged to setAutoRecording.
        if (binderController != null) {
            binderController.setAutoRecording(pause);
        }
    }

    @Override
    public void sendUrl(String url, List<String> hashTags) {
        createTodo(url, null, hashTags);
    }

    /**
     * Creates a URL file under parent, which may be null, using a throwaway BinderFileCreator
     * bound to binderInfo. Success is ignored and failures are only logged.
     */
    public void createUrlFile(String name, BinderFolder parent, String url) {
        FileImportInteractor fileImport = new BinderFileCreator();
        fileImport.setBinder(binderInfo);
        fileImport.createUrlFile(parent, name, url, false, new ApiCallbacks.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void sendTextMessage(final String message, String title, long eventId, String clientID, List<String> hashTags) {
        if (feedController != null) {
            String html = message;
            // Each key is used as a regular expression and each value as a replacement string, so
            // a $ or backslash in a value is read by replaceAll. Mappings are applied in the map's
            // iteration order.
            for (Map.Entry<String, String> b : BBCodeMapping.getMappings().entrySet()) {
                html = html.replaceAll(b.getKey().toString(), b.getValue().toString());
            }

            String richText = html.equals(message) ? null : message;

            feedController.sendTextMessage(html, richText, hashTags, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void updateTextMessage(Feed feedToUpdate, String message, List<String> hashTags) {
        if (feedController != null) {
            String html = message;
            for (Map.Entry<String, String> b : BBCodeMapping.getMappings().entrySet()) {
                html = html.replaceAll(b.getKey().toString(), b.getValue().toString());
            }

            String richText = html.equals(message) ? "" : message;

            feedController.updateTextMessage(feedToUpdate, html, richText, hashTags, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void setTodo(BinderTodo todo) {
        this.pendingTodo = todo;
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getType()) {
            case 124: {
                // Only events from action module 2 are handled here; copy requests from other
                // modules return at once.
                if (event.getExtras().getInt("action_module") != 2) {
                    return;
                }
                // The folder is optional. A missing PageItemVo leaves folder null for the copy
                // call.
                PageItemVo folderVO = Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));
                BinderFolder folder = null;
                if (folderVO != null) {
                    folder = folderVO.toEntity();
                }
                final UserBoard board = (UserBoard) event.getData();
                // A null board drops the saved resources without copying anything.
                if (board == null) {
                    this.pendingFeedResources = null;
                } else if (fileController != null && pendingFeedResources != null) {
                    // The enable_suppress_feed_for_copy_file flag is passed straight through as
                    // the suppress-feed argument.
                    boolean suppressFeed = FeatureFlags.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                    fileController.copyFiles(pendingFeedResources, board, folder, suppressFeed, false, new ApiCallbacks.Callback<List<BinderFile>>() {
                        @Override
                        public void onCompleted(List<BinderFile> response) {
                            if (view != null) {
                                // isSameBinder tells the view whether the copy stayed inside this
                                // binder.
                                view.onFeedCopied(board, isSameBinder(board));
                            }
                            pendingFeedResources = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMessage);
                            if (view != null) {
                                view.showCopyError();
                            }
                            pendingFeedResources = null;
                        }
                    });
                }
                break;
            }
            case 119: {
                // All three conditions must hold; otherwise the event is ignored and any pending
                // feed is kept.
                if (event.getExtras().getInt("action_module") == 2 && feedController != null && pendingFolderFeed != null) {
                    PageItemVo folderVO = Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));
                    BinderFolder folder = null;
                    if (folderVO != null) {
                        folder = folderVO.toEntity();
                    }
                    final UserBoard board = (UserBoard) event.getData();
                    if (board == null) {
                        this.pendingFolderFeed = null;
                        return;
                    }
                    feedController.copyFeedResource(pendingFolderFeed, board, folder, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (view != null) {
                                view.onFeedCopied(board, isSameBinder(board));
                            }
                            pendingFolderFeed = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMessage);
                            if (view != null) {
                                view.showCopyError();
                            }
                            pendingFolderFeed = null;
                        }
                    });
                }
                break;
            }
            case 112: {
                Bundle bundle = event.getExtras();
                int linkType = bundle.getInt("email_public_link_type");
                // Unchecked cast: the event data must be a list of IndexedItem or null.
                final List<IndexedItem> indexedItems = (List<IndexedItem>) event.getData();
                String textReceiver = bundle.getString("email_public_link_url");
                final List<String> receivers = new ArrayList<>();
                if (indexedItems != null) {
                    for (IndexedItem item : indexedItems) {
                        // Each picked item's subtitle becomes one receiver.
                        receivers.add(item.getSubtitle());
                    }
                }
                // Link type 2 emails the attachment saved by shareFeedResource. Link type 1 emails
                // the document saved by requestPublicViewUrl. Both are cleared after the call
                // ends either way.
                if (linkType == 2) {
                    // With no saved attachment, or after release, no email is sent and the field
                    // keeps its value.
                    if (binderController != null && pendingShareResource != null) {
                        binderController.emailPublicViewUrl(pendingShareResource, receivers, null, new ApiCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                pendingShareResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                                pendingShareResource = null;
                            }
                        });

                    }
                } else if (linkType == 1) {
                    if (pendingEmailFile == null) {
                        return;
                    }
                    // A local file interactor is created here, shadowing the field. It is
                    // initialised with binderInfo and no listener.
                    final BinderFileFolderInteractor fileController = new FileRepositoryImpl();
                    fileController.initialize(binderInfo, null, null);
                    List<BinderFile> files = new ArrayList<>();
                    files.add(pendingEmailFile);
                    fileController.emailPublicUrl(null, files, null, receivers, null, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            pendingEmailFile = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                            pendingEmailFile = null;
                        }
                    });
                }
                break;
            }
            case 115: {
                final UserBoard board = (UserBoard) event.getData();
                Log.d(TAG, "todo copy to binder: {}", board == null ? null : board.getDisplayName());
                if (pendingTodo != null && board != null) {
                    showLoading();
                    final BinderApi api = new TodoModel();
                    api.attachListener(pendingTodo, null);
                    api.updateItem(board, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            pendingTodo = null;
                            hideLoading();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "copyTodo errorCode = {}, message = {}", errorCode, errorMessage);
                            pendingTodo = null;
                            hideLoading();
                        }
                    });
                }
                break;
            }
            case 114: {
                final UserBoard board = (UserBoard) event.getData();
                Bundle bundle = event.getExtras();
                String data = null;
                if (bundle != null) {
                    data = bundle.getString("data");
                }
                // Both the text and the board are required; an empty string counts as missing.
                if (TextUtils.isEmpty(data) || board == null) {
                    return;
                }
                Log.d(TAG, "chat copy \"{}\" to binder {}:", data, board.getDisplayName());
                Binder binder = new Binder();
                binder.setObjectId(board.getBoardId());
                // A temporary binder interactor and feed service are built for the target board,
                // so the comment goes there rather than into this binder.
                final BinderInteractor binderController = new BinderModelImpl();
                binderController.setListeners(null);
                binderController.switchBinderById(board.getBoardId(), null);
                final CommentInteractor controller = new FeedService();
                controller.initialize(binder, null);
                showLoading();
                String message = data;
                controller.createInstantComment(message, null, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        hideLoading();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                        hideLoading();
                    }
                });
                // The temporary binder interactor is released right after the comment request
                // starts, without waiting for its callback.
                binderController.release();
                break;
            }
            case 120:
                Bundle clearBundle = event.getExtras();
                // Reloads the chat only when the request came from CHAT and a view exists, then
                // falls through to open the feed detail exactly as type 128 does.
                if (clearBundle != null && "CHAT".equals(clearBundle.getString("REQUEST_FROM")) && view != null) {
                    view.reloadChat();
                }
                // falls through
            case 128:
                // The event data must be a Feed or null; anything else throws ClassCastException.
                Feed feed = (Feed) event.getData();
                if (feed != null && view != null) {
                    view.showFeedDetail(feed, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestPublicViewUrl(final BinderFile document, final List<BinderPage> subDocuments) {
        if (document == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // save the document for email link.
        pendingEmailFile = document;

        final BinderFileFolderInteractor fileController = new FileRepositoryImpl();
        // This interactor uses the binder interactor's binder, not binderInfo.
        fileController.initialize(binderController.getBinder(), null, null);
        fileController.requestPublicUrl(Arrays.asList(document), subDocuments, new UrlCallback() {
            @Override
            public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    view.showPublicViewUrl(document, subDocuments, viewUrl, pictureUrl, downloadUrl);
                }
                fileController.reset();
            }

            @Override
            public void onError(int errorCode, String errorMesssage) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMesssage);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorCode, errorMesssage);
                }
                fileController.reset();
            }
        });
    }

    @Override
    public void updateBinderTitle() {
        if (binderController == null) {
            return;
        }

        String binderName = binderController.getBinderName();
        if (view != null) {
            view.setTitle(binderName);
        }
    }

    /**
     * Saves the description that the user edited in the chat's description dialog.
     */
    @Override
    public void onDescriptionChanged(String description) {
        if (binderController != null) {
            showLoading();
            // Loading is shown here. The callback from newCallback, declared outside this class,
            // receives Void.class and the log tag.
            binderController.updateDescription(description, newCallback(Void.class, TAG));
        }
    }

    @Override
    public void renameBinder(String name) {
        if (binderController != null) {
            // Renames with a null callback, so neither success nor failure is reported here.
            binderController.renameBinder(name, null);
        }
    }

    @Override
    public void setFavorite(Feed feed, boolean favorite) {
        if (feedController != null) {
            showLoading();
            feedController.setFavorite(feed, favorite, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "setFavorite errorCode = {}, message = {}", errorCode, errorMessage);
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void createTodo(String title, String desc, List<String> hashTags) {
        if (feedController != null) {
            feedController.createTodo(title, desc, hashTags, new ApiCallbacks.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo todo) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void showFeed(String feed) {
        if (feedController != null) {
            Feed f = feedController.createVoiceMessageFeed(feed);
            if (view != null) {
                view.highlightFeed(f);
            }
        }
    }

    @Override
    public void sendVoiceMessage(Feed feed, String data, long duration, String text) {
        if (feedController != null) {
            feedController.sendVoiceMessage(feed, data, duration, text, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "sendVoiceMessage success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "sendVoiceMessage errorCode = {}, message = {}", errorCode,
                            errorMessage);
                }
            });
        }
    }

    @Override
    public void confirmDeleteFeed(Feed feed) {
        if (feed != null) {
            String resourceName = feed.getResourceName();
            if (resourceName != null && resourceName.length() > 0) {
                deleteFeed(feed, true);
            } else {
                deleteFeed(feed, false);
            }
        }
    }

    @Override
    public void deleteFeed(Feed feed, boolean ptDeleted) {
        if (feed == null) {
            return;
        }
        if (feedController != null) {
            feedController.deleteFeed(feed, ptDeleted, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteFeed errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void shareFeedResource(final Feed feed, Attachment resource) {
        if (binderController != null) {
            pendingShareResource = resource;
            showLoading();

            binderController.fetchPublicViewUrl(resource, new UrlCallback() {
                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode,
                            errorMesssage);
                    if (view != null) {
                        view.showShareError(errorCode, errorMesssage);
                    }
                    hideLoading();
                }

                @Override
                public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl,
                            pictureUrl, downloadUrl);
                    if (view != null) {
                        view.showShareLinks(feed, viewUrl, pictureUrl, downloadUrl);
                    }
                    hideLoading();
                }
            });
        }
    }

    /**
     * Checks identity first, then uses BinderUtils.isSameItem for distinct objects that describe
     * the same board. A null board is never the same.
     */
    private boolean isSameBinder(UserBoard board) {
        if (board == null) {
            return false;
        }
        if (board == binder) {
            return true;
        }
        return BinderUtils.isSameItem(binder, board);
    }

    /**
     * Returns the elements stored for this page, or null. The stored value is replaced when
     * retrieveElements calls back.
     */
    @Override
    public List<SvgTag> getSvgTags(final BinderPage page) {
        // Every call starts a new retrieval but returns whatever an earlier callback stored. The
        // first call for a page therefore returns null, unless the callback already ran before the
        // return; a later call for the same page gets the list.
        final ElementSubscriber svgController = new PageServiceImpl();
        svgController.attach(page, null);
        svgController.retrieveElements(new ApiCallbacks.Callback<List<SvgTag>>() {
            @Override
            public void onCompleted(List<SvgTag> response) {
                // The page is recorded before the list. The check at the return compares pages
                // with equals.
                subscribedElementsPage = page;
                subscribedElements.set(response);
                svgController.reset();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMessage);
                svgController.reset();
            }
        });
        return page != null && page.equals(subscribedElementsPage) ? subscribedElements.get() : null;
    }

    @Override
    public void shareFeedFile(final String code, final Attachment resource) {
        if (resource == null) {
            return;
        }

        final String fileName = resource.getFullName();
        if (binderController != null) {
            showLoading();
            binderController.fetchPublicViewUrl(resource, new UrlCallback() {
                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode,
                            errorMesssage);
                    if (view != null) {
                        view.showFileShareError(errorCode, errorMesssage);
                    }
                    hideLoading();
                }

                @Override
                public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl,
                            pictureUrl, downloadUrl);
                    String hostUrl = SdkDelegate.getInstance().getServerUrl();
                    String domain = hostUrl + "/board/" + binder.getBoardId();
                    // lastIndexOf picks the last "&t=", so any parameters before it are dropped
                    // and everything after it is kept.
                    String suffix = downloadUrl.substring(downloadUrl.lastIndexOf("&t="),
                            downloadUrl.length());
                    String shareURL = domain + code + suffix;
                    if (view != null) {
                        view.shareFile(shareURL, fileName);
                    }
                    hideLoading();
                }
            });
        }

    }

    @Override
    public void requestShareLinks(final String code, List<BinderPage> subDocuments, boolean isOriginal) {
        // An empty or null page list does nothing, since the name is taken from the first page.
        if (subDocuments == null || subDocuments.isEmpty()) {
            return;
        }

        final BinderFileFolderInteractor fileController = new FileRepositoryImpl();
        final BinderPage page = subDocuments.get(0);
        String fileName = null;
        BinderFile pageDocument = page.getFile();
        if (pageDocument != null) {
            fileName = pageDocument.getName();
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(page.getSequence());
        }

        int pageType = page.getPageType();
        // Page type 70 gets ".mp4" appended before the original check runs.
        if (pageType == 70) {
            fileName = fileName + ".mp4";
        }

        // For a non-original share, everything from the first dot on is replaced by ".pdf". So
        // "report.v2.docx" becomes "report.pdf", "12" becomes "12.pdf", and "clip" with page type
        // 70 goes "clip.mp4" then "clip.pdf".
        if (!isOriginal) {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            fileName = fileName + ".pdf";
        }

        if (view != null) {
            view.showProgress();
        }

        fileController.initialize(binderController.getBinder(), null, null);
        final String shareFileName = fileName;
        // Only the pages are passed; the document list is null.
        fileController.requestPublicUrl(null, subDocuments, new UrlCallback() {
            @Override
            public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
                        pictureUrl, downloadUrl);
                String hostUrl = SdkDelegate.getInstance().getServerUrl();
                String domain = hostUrl + "/board/" + binder.getBoardId();
                String suffix = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                String shareURL = domain + code + suffix;
                if (view != null) {
                    view.hideProgress();
                    view.shareFile(shareURL, shareFileName);
                }
            }

            @Override
            public void onError(int errorCode, String errorMesssage) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMesssage);
                if (view != null) {
                    view.hideProgress();
                    view.showFileShareError(errorCode, errorMesssage);
                }
            }
        });
    }

    @Override
    public void refreshBinder() {
        if (binder != null) {
            binder.clearCache();
        }
    }

    @Override
    public boolean addFiles() {
        boolean isDeliver = false;
        if (binder != null && chatController != null
                && chatController.getAddFilesActionListener() != null) {
            MeetState.setSessionInfo(binderInfo, null);
            isDeliver = true;
        }
        return isDeliver;
    }

    @Override
    public boolean shareToSocial(String domain, String url, String text) {
        boolean isDeliver = false;
        if (binder != null && chatController != null
                && chatController.getShareActionListener() != null) {
            chatController.getShareActionListener().onAction(null, new ShareData(domain, text));
            isDeliver = true;
        }
        return isDeliver;
    }

    @Override
    public boolean dispatchError(int code, String message) {
        boolean isDeliver = false;
        ErrorListener errorListener = MeetState.getErrorListener();
        if (errorListener != null) {
            errorListener.onError(code, message);
            isDeliver = true;
        }
        return isDeliver;
    }

    @Override
    public boolean onMemberAvatarClicked(BoardMember boardMember) {
        boolean isDeliver = false;
        if (boardMember != null && binder != null && chatController != null
                && chatController.getMemberAvatarClickedActionListener() != null) {
            chatController.getMemberAvatarClickedActionListener().onAction(null, new UserImpl(boardMember));
            isDeliver = true;
        }
        return isDeliver;
    }

    // BinderListener
    @Override
    public void setLoading(boolean upToDate) {
        Log.d(TAG, "onBinderLoadSuccess, upToData={}", upToDate);
        hideLoading();
        this.upToDate = upToDate;

        // Stale data only adds an out-of-date notice; loading goes on all the same.
        if (!upToDate) {
            if (view != null) {
                view.showOutOfDate();
            }
        }

        if (feedController != null) {
            // The feeds are subscribed first, then reloadFeeds loads the list around the base
            // position.
            feedController.subscribeAllFeeds(null);
            reloadFeeds();
        }

        subscribePendingInvites();

        if (binderController != null) {
            // fetch the owner capabilities
            binderController.fetchOwnerCap(new ApiCallbacks.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> response) {
                    // Missing keys leave the fields as they were. The casts throw when the values
                    // have other types.
                    if (response.containsKey("has_board_owner_delegate")) {
                        hasBoardOwnerDelegate = (Boolean) response.get("has_board_owner_delegate");
                    }
                    if (response.containsKey("tags")) {
                        tags = (Map<String, String>) response.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });

            // fetch all members of this Binder
            binderController.fetchMembers(new ApiCallbacks.Callback<List<BoardMember>>() {
                @Override
                public void onCompleted(List<BoardMember> response) {
                    if (view != null) {
                        view.showMembers(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
            // update privileges
            fetchBinderMemberPrivileges();
            // fetch all bots of this Binder
            binderController.fetchBots(new ApiCallbacks.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> response) {
                    if (view != null) {
                        view.showBots(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
            // Refreshes the active flag and menu once the requests above are started.
            updateBinderState();
        }
        if (fileController != null) {
            fileController.subscribeSignatureFiles(new ApiCallbacks.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> response) {
                    Log.i(TAG, "subscribeSignatureFiles onCompleted() called with: size = {}", response == null ? 0 : response.size());
                    // A null response becomes an empty list, so the onSignatureFiles* callbacks
                    // and updateSignatureCount can iterate it.
                    signatureFiles = response != null ? response : new ArrayList<SignatureFile>();
                    updateSignatureCount();
                }

                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "subscribeSignatureFiles() - onError() called with: errorCode = {}, message = {}", errorCode, errorMesssage);
                }
            });
        }
        binderController.subscribeTransactions(new ApiCallbacks.Callback<List<Workflow>>() {
            @Override
            public void onCompleted(List<Workflow> response) {
                Log.i(TAG, "subscribeTransactions: size={}", response == null ? 0 : response.size());
                // The whole list is replaced. The added and deleted transaction callbacks then
                // edit this same list object.
                transactions = response;
                updateTransactionCount();
            }

            @Override
            public void onError(int errorCode, String errorMesssage) {
                Log.e(TAG, "subscribeTransactions(): errorCode = {}, message = {}", errorCode, errorMesssage);
            }
        });
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (view != null) {
            view.setPendingCount(0);
        }
    }

    @Override
    public void onUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
        upToDate = true;
        if (view != null) {
            view.showUpToDate();
            view.refreshList();
        }
        refreshBinder();
    }

    @Override
    public void onBoardDeleted() {
    }

    @Override
    public void onMembersUpdated(List<BoardMember> members) {
        if (members != null) {
            for (BoardMember user : members) {
                if (user.isMyself()) {
                    BusEvent updEvent = new BusEvent(153);
                    updEvent.setData(user);
                    BusProvider.getBus().post(updEvent);
                    updateBinderState();

                    updateHeaderCount();
                    break;
                }
            }
            if (view != null) {
                view.updateMenu();
            }
        }
    }

    @Override
    public void onMembersRemoved(List<BoardMember> members) {
        checkChatDeleted();
    }

    @Override
    public void onBoardUpdated() {
        if (view != null) {
            view.updateMenu();
        }
    }

    @Override
    public void onMembersAdded(List<BoardMember> boardMembers) {
        // do nothing for group typing indication
    }

    @Override
    public void onFatalError(int errorCode, String errorMessage) {

    }

    @Override
    public void onThumbnailUpdated() {

    }

    @Override
    public void onUserTyping(BoardMember boardMember, long timeInMilliSecond) {
        Log.d(TAG, "ChatPresenter onBinderMemberTyping");
        if (view != null) {
            view.showMemberTyping(boardMember, timeInMilliSecond);
        }
    }

    @Override
    public void onUserEntered(BinderInteractor.BinderEvent event) {
        if (view != null) {
            view.handleBinderEvent(event);
        }
    }

    @Override
    public void cancelUpload(Feed feed) {
        if (feedController != null) {
            feedController.cancelUploadingFeed(feed, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "cancelUploading(), success!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "cancelUploading(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public boolean hasPendingUploads() {
        if (binderController != null) {
            return binderController.isBinderActive();
        }
        return false;
    }

    /**
     * Posts bus event 123 carrying the paths, with REQUEST_FROM set to CHAT. A null or empty list
     * posts nothing.
     */
    public void forwardFilesToChat(List<String> paths) {
        if (paths != null && paths.size() > 0) {
            BusEvent event = new BusEvent(null, 123);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", "CHAT");
            event.setExtras(bundle);
            event.setItems(paths);
            BusProvider.getBus().post(event);
        }
    }

    @Override
    public void handleShareIntent(UserBoard board) {
        if (board == null) {
            return;
        }
        UserBoard userBinder = SdkDelegate.getInstance().getUserProfile();
        List<Uri> uris = SdkDelegate.getInstance().getPendingUris();
        if (uris != null && !uris.isEmpty() && userBinder != null && BinderUtils.isSameItem(board, userBinder)) {
            List<String> pendingFileList = new ArrayList<>();
            ContentResolver cr = SdkDelegate.getContentResolver();
            if (cr != null) {
                for (Uri uri : uris) {
                    if (StringUtils.isUrl(uri.toString())) {
                        createUrlFile(uri.toString(), (BinderFolder) null, uri.toString());
                    } else if (Patterns.WEB_URL.matcher(uri.toString()).matches()) {
                        sendTextMessage(uri.toString(), null, 0, null, null);
                    } else {
                        String path = null;
                        // File URIs are used where they are. Other schemes are copied into the
                        // cache directory first, because the app can only read them through the
                        // resolver.
                        if (uri.getScheme().equals("file")) {
                            path = uri.getPath();
                        } else {
                            try {
                                String name = getDisplayName(cr, uri);
                                File localcopy = SdkDelegate.getContext().getCacheDir();
                                if (!TextUtils.isEmpty(name)) {
                                    // keep only the last path segment so the copy stays inside the cache dir
                                    localcopy = new File(localcopy, new File(name).getName());
                                } else {
                                    // Without a display name, a temp file starting with "share" is
                                    // created in the cache directory. Its extension comes from the
                                    // resolver's MIME type through MimeTypeMap.
                                    localcopy = File.createTempFile("share", "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(
                                                cr.getType(uri)), localcopy);
                                }

                                // copyInputStreamToFile overwrites any cache file of the same
                                // name. On IOException the URI is skipped, because path stays
                                // null.
                                org.apache.commons.io.FileUtils.copyInputStreamToFile(cr.openInputStream(uri), localcopy);
                                path = localcopy.getAbsolutePath();
                            } catch (IOException e) {
                                Log.e(TAG, "Error when create temp file", e);
                            }
                        }
                        if (!TextUtils.isEmpty(path)) {
                            pendingFileList.add(path);
                        }
                    }
                }
            }
            if (!pendingFileList.isEmpty()) {
                forwardFilesToChat(pendingFileList);
            }
            SdkDelegate.getInstance().setPendingUris((List<Uri>)null);
        }
    }

    /**
     * Reads the _display_name column of the first row. It returns an empty string when there are
     * no rows, no such column, or the query throws. The cursor is closed in finally.
     */
    private String getDisplayName(ContentResolver cr, Uri uri) {
        String name = "";
        Cursor cursor = cr.query(uri, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_display_name");
                if (index != -1) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    private void subscribePendingInvites() {
        // Each completion only recomputes the header count; the returned feeds themselves are not
        // used.
        if (feedController != null) {
            feedController.subscribePendingInvites(new ApiCallbacks.Callback<Collection<Feed>>() {
                @Override
                public void onCompleted(Collection<Feed> feeds) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    updateHeaderCount();
                }

                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode,
                            errorMesssage);
                }
            });
        }
    }

    /**
     * Shows the pending delegate count when the current member exists and one of three things
     * holds: the member has limited access and MyProfileInteractorImpl reports favourite, the
     * member is an owner delegate on a board with owner delegates, or binderInfo has owner
     * delegate enabled. Otherwise the count shown is zero. Both binderInfo and a view are
     * required.
     */
    private void updateHeaderCount() {
        if (binderInfo != null) {
            BoardMember selfBoardMember = binderInfo.getSelfBoardUser();
            if (view != null) {
                if (selfBoardMember != null && ((selfBoardMember.isLimitedAccess()
                        && MyProfileInteractorImpl.getInstance().isFavorite())
                        || (selfBoardMember.isOwnerDelegate() && isBoardOwnerDelegate())
                        || binderInfo.isOwnerDelegateEnabled())) {
                    view.setPendingCount(binderInfo.getPendingDelegateFeedCount());
                } else {
                    view.setPendingCount(0);
                }
            }
        }
    }

    private void updateBinderState() {
        // Pushes the binder's active flag to the view and refreshes the menu; it does nothing
        // without a view.
        if (view != null) {
            boolean isActive = binderController.isBinderActive();
            view.setBinderActive(isActive);
            view.updateMenu();
        }
    }

    @Override
    public void loadMembers() {
        if (binderController != null) {
            binderController.loadMembersList(false, new ApiCallbacks.Callback<List<BoardMember>>() {
                @Override
                public void onCompleted(List<BoardMember> boardMembers) {
                    if (view != null) {
                        view.showMembers(boardMembers);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMesssage) {
                }
            });
        }
    }

    private void checkChatDeleted() {
        // Treats the chat as deleted when no member in the binder's list is the current user,
        // which includes an empty list.
        if (binderController == null) {
            return;
        }
        boolean isDeleted = true;
        List<BoardMember> members = binderController.getBinder().getMembers();
        for (BoardMember member : members) {
            if (member.isMyself()) {
                isDeleted = false;
                break;
            }
        }
        if (isDeleted) {
            // Current user is no longer a member, so delete the chat from list.
            notifyChatDeleted();
        }
    }

    private void notifyChatDeleted() {
        // Fires the chat-delete listener only while a view is attached and the chat controller has
        // that listener.
        if (view != null && chatController != null
                && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        }
    }

    @Override
    public void onBinderAccessChanged(boolean active) {
        BusEvent event = new BusEvent(active, 162);
        BusProvider.getBus().post(event);
    }

    @Override
    public boolean isEnabled() {
        if (binder != null) {
            return binder.isExternal();
        }
        return false;
    }

    @Override
    public String getTag() {
        if (binder != null) {
            return binder.getBoardId();
        }
        return null;
    }

    @Override
    public void onSignatureFilesAdded(List<SignatureFile> files) {
        signatureFiles.addAll(files);
        updateSignatureCount();
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        signatureFiles.removeAll(files);
        signatureFiles.addAll(files);
        updateSignatureCount();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        signatureFiles.removeAll(files);
        updateSignatureCount();
    }

    @Override
    public void onTransactionsAdded(List<Workflow> transactions) {
        this.transactions.addAll(transactions);
        updateTransactionCount();
    }

    @Override
    public void onTransactionsUpdated(List<Workflow> transactions) {
        updateTransactionCount();
    }

    @Override
    public void onTransactionsDeleted(List<Workflow> transactions) {
        this.transactions.removeAll(transactions);
        updateTransactionCount();
    }

    /**
     * Counts signature files in status 20 whose pending signee's actor is the current user, and
     * shows that number. For example, three files in status 20 with two waiting on the current
     * user give 2.
     */
    private void updateSignatureCount() {
        List<SignatureFile> list = new ArrayList<>();
        for (SignatureFile sf : signatureFiles) {
            if (sf.getStatus() == 20) {
                Signee pendingSignee = sf.getPendingSignee();
                if (pendingSignee != null && pendingSignee.getActor().isMyself()) {
                    list.add(sf);
                }
            }
        }
        if (list != null && list.size() > 0) {
            view.setSignatureCount(list.size());
        } else {
            view.setSignatureCount(0);
        }
    }

    /**
     * Counts non-null workflows that are ready to advance and have a status of 30 or less. For
     * example, ready workflows with statuses 10, 30 and 40 give 2.
     */
    private void updateTransactionCount() {
        List<Workflow> list = new ArrayList<>();
        if (transactions != null) {
            for (Workflow t : transactions) {
                if (t != null
                        && t.isReadyToAdvance()
                        && t.getStatus() <= 30) {
                    list.add(t);
                }
            }
        }

        if (list != null && list.size() > 0) {
            view.setTransactionCount(list.size());
        } else {
            view.setTransactionCount(0);
        }
    }

    @Override
    public void onFeedLinkRequested(Feed feed) {
        showLoading();
        if (feedController != null) {
            feedController.createWebappToken(feed, new ApiCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String link) {
                    hideLoading();
                    if (view != null) {
                        view.showFeedLink(link);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void startExportTask(final Feed feed, final String token, final String settings,
                                final String responseMsg, final String downloadLink) {
        showLoading();
        new BotPostbackTask(feed, token, settings, responseMsg, downloadLink, view).execute();
    }

    @Override
    public void setBookmark(BinderFlow flow, final boolean bookmarked) {
        if (flow == null) {
            return;
        }
        final FlowController flowController = new FlowManager();
        flowController.initialize(flow, null, null, null, null);
        flowController.setBookmarked(bookmarked, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                flowController.unsubscribeAll();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, errorMessage);
                flowController.unsubscribeAll();
            }
        });
    }

    @Override
    public void deleteComment(Feed feedToDelete) {
        if (feedToDelete == null) {
            return;
        }
        if (feedToDelete.isFlowReply()) {
            FeedItem feedItem = FeedMessageUtils.commentOf(feedToDelete);
            feedController.deleteComment(feedItem, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "deleteComment errorCode = {}, message = {}", errorCode, errorMesssage);
                }
            });
        } else {
            BinderFlow flow = feedToDelete.getFlow();
            if (flow == null) {
                return;
            }
            FeedItem flowComment = feedToDelete.getFlowComment();
            if (flowComment == null) {
                return;
            }
            final FlowController flowController = new FlowManager();
            flowController.initialize(flow, null, null, null, null);
            flowController.deleteTextMessage(flowComment, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    flowController.unsubscribeAll();
                }

                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "deleteFlowComment errorCode = {}, message = {}", errorCode, errorMesssage);
                    flowController.unsubscribeAll();
                }
            });
        }

    }

    @Override
    public void deleteFiles(Feed f) {
        if (f == null) {
            return;
        }
        BinderFlow flow = f.getFlow();
        if (flow == null) {
            return;
        }
        ReferenceFiles reference = f.getFlowReference();
        if (reference == null) {
            return;
        }
        List<Entity> files = reference.getReferenceFiles();
        final List<BinderFile> docsToDel = new ArrayList<>();
        for (Entity e : files) {
            if (e instanceof BinderFile) {
                docsToDel.add((BinderFile) e);
            } else if (e instanceof BinderPage) {
                BinderFile doc = ((BinderPage) e).getFile();
                if (doc != null) {
                    docsToDel.add(doc);
                }
            }
        }
        final BinderFileFolderInteractor fileController = new FileRepositoryImpl();
        fileController.initialize(binderController.getBinder(), null, null);
        fileController.deleteFiles(docsToDel, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                fileController.reset();
            }

            @Override
            public void onError(int errorCode, String errorMesssage) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMesssage);
                fileController.reset();
            }
        });
    }

    @Override
    public void updateFlowComment(Feed feedToUpdate, String message, List<String> hashTags) {
        if (feedToUpdate == null) {
            return;
        }
        BinderFlow flow = feedToUpdate.getFlow();
        if (flow == null) {
            return;
        }
        FeedItem flowComment = feedToUpdate.getFlowComment();
        final FlowController flowController = new FlowManager();
        flowController.initialize(flow, null, null, null, null);
        if (flowController != null) {
            String html = message;
            for (Map.Entry<String, String> b : BBCodeMapping.getMappings().entrySet()) {
                html = html.replaceAll(b.getKey().toString(), b.getValue().toString());
            }

            String html2 = html.equals(message) ? null : message;
            flowController.updateTextMessage(flowComment, html, html2, hashTags, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    flowController.unsubscribeAll();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                    flowController.unsubscribeAll();
                }
            });
        }
    }

    @Override
    public void updatePageComment(Feed feed, String htmlString, List<String> hashTags) {
        if (feed == null) {
            return;
        }
        FeedItem feedItem = null;
        BinderPage page = null;
        if (feed.isPositionComment()) {
            feedItem = feed.getPagePositionComment();
            page = feedItem.getPage();
        } else {
            feedItem = feed.getPageComment();
            page = feed.getFirstPage();
        }
        if (feedItem != null && page != null) {
            final ElementSubscriber api = new PageServiceImpl();
            api.attach(page, null);
            api.updateComment(feedItem, htmlString, hashTags, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "PAGE updateComment(), completed.");
                    if (api != null) {
                        api.reset();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode,
                            errorMesssage);
                    if (api != null) {
                        api.reset();
                    }
                }
            });
        }
    }

    @Override
    public void deletePageComment(Feed feed) {
        if (feed == null) {
            return;
        }
        FeedItem feedItem = null;
        BinderPage page = null;
        if (feed.isPositionComment()) {
            feedItem = feed.getPagePositionComment();
            page = feedItem.getPage();
        } else {
            feedItem = feed.getPageComment();
            page = feed.getFirstPage();
        }
        if (feedItem != null && page != null) {
            final ElementSubscriber api = new PageServiceImpl();
            api.attach(page, null);
            api.deleteComment(feedItem, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "PAGE deleteComment(), completed.");
                    if (api != null) {
                        api.reset();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode,
                            errorMesssage);
                    if (api != null) {
                        api.reset();
                    }
                }
            });
        }
    }

    @Override
    public void updateTodoComment(Feed feed, String htmlString, List<String> hashTags) {
        if (feed == null) {
            return;
        }
        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }
        final BinderApi api = new TodoModel();
        api.attachListener(todo, null);

        api.shareBinder(feed.getTodoComment(), htmlString, hashTags, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
                if (api != null) {
                    api.refresh();
                }
            }

            @Override
            public void onError(int errorCode, String errorMesssage) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode,
                        errorMesssage);
                if (api != null) {
                    api.refresh();
                }
            }
        });
    }

    @Override
    public void deleteTodoComment(Feed feed) {
        if (feed == null) {
            return;
        }
        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }
        final BinderApi api = new TodoModel();
        api.attachListener(todo, null);

        api.deleteBinder(feed.getTodoComment(), new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
                if (api != null) {
                    api.refresh();
                }
            }

            @Override
            public void onError(int errorCode, String errorMesssage) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode,
                        errorMesssage);
                if (api != null) {
                    api.refresh();
                }
            }
        });
    }

    @Override
    public void deleteTodoFiles(Feed feed) {
        if (feed == null) {
            return;
        }
        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }
        TaskReference reference = feed.getTodoReference();
        if (reference == null || reference.isDeleted()) {
            return;
        }
        // Same rule as deleteFiles: pages add their parent document, and other entities are
        // ignored.
        List<Entity> files = reference.fetchReferences();
        final List<BinderFile> docsToDel = new ArrayList<>();
        for (Entity e : files) {
            if (e instanceof BinderFile) {
                docsToDel.add((BinderFile) e);
            } else if (e instanceof BinderPage) {
                BinderFile doc = ((BinderPage) e).getFile();
                if (doc != null) {
                    docsToDel.add(doc);
                }
            }
        }
        final BinderFileFolderInteractor fileController = new FileRepositoryImpl();
        fileController.initialize(binderController.getBinder(), null, null);
        fileController.deleteFiles(docsToDel, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                fileController.reset();
            }

            @Override
            public void onError(int errorCode, String errorMesssage) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMesssage);
                fileController.reset();
            }
        });
    }

    @Override
    public void deleteSignatureFile(Feed feed) {
        if (feed == null) {
            return;
        }
        SignatureFile signatureFile = feed.getSignatureFile();

        if (binderController != null) {
            binderController.deleteSignatureFile(signatureFile, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteSignatureFile(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "deleteSignatureFile(), errorCode={}, message={}", errorCode,
                            errorMesssage);
                }
            });
        }
    }

    @Override
    public void deletePureTodo(Feed feed) {
        if (feed == null){
            return;
        }
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        if (binderController != null) {
            binderController.deleteTodo(flow, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {

                }

                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, errorMesssage);
                }
            });
        }
    }

    /**
     * Fills the three privilege fields from the owner capabilities and tells the view. Keys that
     * are missing leave their field unchanged. On error each field gets a fixed default set, so
     * getPrivileges returns non-null after a failed fetch.
     */
    public void fetchBinderMemberPrivileges() {
        if (binderController != null) {
            binderController.fetchOwnerCap(new ApiCallbacks.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> response) {
                    if (response.containsKey("board_owner_privileges")) {
                        ownerPrivileges = (PermissionFlags) response.get("board_owner_privileges");
                    }

                    if (response.containsKey("board_editor_privileges")) {
                        editorPrivileges = (PermissionFlags) response.get("board_editor_privileges");
                    }

                    if (response.containsKey("board_viewer_privileges")) {
                        viewerPrivileges = (PermissionFlags) response.get("board_viewer_privileges");
                    }
                    if (view != null) {
                        view.updatePrivileges();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorCode, errorMessage);
                    ownerPrivileges = new PermissionFlags(16380L);
                    editorPrivileges = new PermissionFlags(16364L);
                    viewerPrivileges = new PermissionFlags(12288L);
                    if (view != null) {
                        view.updatePrivileges();
                    }
                }
            });
        }
    }

    @Override
    public PermissionFlags getPrivileges() {
        if (binderInfo != null) {
            if (binderInfo.getAccessType() == 300) {
                return ownerPrivileges;
            } else if (binderInfo.getAccessType() == 200) {
                return editorPrivileges;
            } else {
                return viewerPrivileges;
            }
        }

        return null;
    }

    @Override
    public boolean isBinderOwner() {
        if (binder != null && binder.isOwner()) {
            return true;
        } else if (binderInfo != null) {
            if (binderInfo.getSelfBoardUser() != null && binderInfo.getSelfBoardUser().isOwnerDelegate()) {
                return true;
            }
            if (binderInfo.getSelfMember() != null && binderInfo.getSelfMember().isOwnerDelegate()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isBoardOwnerDelegate() {
        return hasBoardOwnerDelegate;
    }

    @Override
    public void addTodoWithFeedResource(Feed feed, String title, List<String> hashTags) {
        final List<Entity> resources = new ArrayList<>();
        // load feed resource sequence
        Attachment r = feed.getResource();
        if (r != null) {
            BinderFile doc = r.getResourceFile();
            if (doc != null) {
                resources.add(doc);
            }
        }

        if (resources.isEmpty()) {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                resources.add(page);
            }
        }

        if (resources.isEmpty()) {
            Log.e(TAG, "addToDoWithFeedResource: Can not create todo if without resource.");
            return;
        }
        if (feedController != null) {
            feedController.createTodo(title, null, hashTags, new ApiCallbacks.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo todo) {
                    final BinderApi api = new TodoModel();
                    api.attachListener(todo, null);
                    api.reorderItems(resources, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "onCompleted called with: response = {}", response);
                            api.refresh();
                        }

                        @Override
                        public void onError(int errorCode, String errorMesssage) {
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}",
                                    errorCode, errorMesssage);
                            api.refresh();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode,
                            errorMessage);
                }
            });
        }
    }

    @Override
    public boolean isAddFileVisible() {
        if (tags == null || !tags.containsKey("Show_Add_File")) {
            return true;
        }
        if (tags.get("Show_Add_File").equals("1")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCopyMoveVisible() {
        if (tags == null || !tags.containsKey("Allow_CopyMove_AnotherBinder")) {
            return true;
        }
        if (tags.get("Allow_CopyMove_AnotherBinder").equals("1")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isTodoVisible() {
        if (tags == null || !tags.containsKey("Show_Todo")) {
            return !binder.isOrgPublicBoard();
        }
        if (tags.get("Show_Todo").equals("1")) {
            return !binder.isOrgPublicBoard();
        }
        return false;
    }

    @Override
    public boolean isShareVisible() {
        if (tags == null || !tags.containsKey("Show_Share")) {
            return true;
        }
        if (tags.get("Show_Share").equals("1")) {
            return true;
        }
        return false;
    }

    @Override
    public void callMember(BoardMember boardMember) {
        BusEvent event = new BusEvent(boardMember, 198);
        BusProvider.getBus().post(event);
    }

    @Override
    public void copyFeedToBinder(final Feed feed, UserBoard board, long feedSequence) {
        final ShareFeedTask shareTask = new ShareFeedTask(feed, feedSequence);
        shareTask.addToBinder(board);
    }

    /**
     * Owns its own binder interactor for one target board. Its listener reacts only to load,
     * up-to-date and error events: the first two fetch the share link, and an error releases the
     * task. The interactor is released after the link callback, so each task serves a single
     * share.
     */
    private class ShareFeedTask {
        private final BinderInteractor binderController;
        private final long feedSequence;
        private final Feed feed;

        ShareFeedTask(Feed feed, long feedSequence) {
            this.feed = feed;
            this.feedSequence = feedSequence;
            binderController = new BinderModelImpl();
            BinderInteractor.BinderListener binderListener = new BinderInteractor.BinderListener() {
                @Override
                public void setLoading(boolean upToDate) {
                    fetchShareLink();
                }

                @Override
                public void onUpToDate() {
                    fetchShareLink();
                }

                @Override
                public void onError(int errorCode, String message) {
                    ShareFeedTask.this.release();
                }

                @Override
                public void onMembersUpdated(List<BoardMember> users) { }

                @Override
                public void onBoardDeleted() { }

                @Override
                public void onMembersRemoved(List<BoardMember> users) { }

                @Override
                public void onMembersAdded(List<BoardMember> users) { }

                @Override
                public void onBoardUpdated() { }

                @Override
                public void onThumbnailUpdated() { }

                @Override
                public void onFatalError(int errorCode, String errorMesssage) { }

                @Override
                public void onUserTyping(BoardMember user, long timeInMillisecond) { }

                @Override
                public void onUserEntered(BinderInteractor.BinderEvent event) { }
            };

            binderController.setListeners(binderListener);
        }

        private void addToBinder(UserBoard board) {
            binderController.switchBinder(board, null);

        }

        private void fetchShareLink() {
            // Looks up the resource by feed sequence in the target board. If none is found, the
            // task releases at once without showing anything.
            Attachment resource = binderController.findResourceBySequence(feedSequence);
            if (resource == null) {
                release();
                return;
            }
            showLoading();
            binderController.fetchPublicViewUrl(resource, new UrlCallback() {
                @Override
                public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl,
                            pictureUrl, downloadUrl);

                    if (view != null) {
                        view.showShareLinks(feed, viewUrl, pictureUrl, downloadUrl);
                    }
                    hideLoading();
                    release();
                }

                @Override
                public void onError(int errorCode, String errorMesssage) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode,
                            errorMesssage);
                    if (view != null) {
                        view.showShareError(errorCode, errorMesssage);
                    }
                    hideLoading();
                    release();
                }
            });
        }

        private void release() {
            binderController.release();
        }
    }

    @Override
    public void loadFeeds(boolean isRefresh) {
        if (isRefresh || !reachedEnd) {
            loadMoreFeeds(isRefresh, null, false);
        }
    }

    @Override
    public void loadMoreFeeds(final boolean isBackward, Integer moreCount,  final boolean isInitial) {
        Log.d(TAG, "loadMoreFeeds, isBackward={}", isBackward);

        Feed sibling = null;
        if (!feeds.isEmpty()) {
            // pagination with the sibling feed
            sibling = isBackward ? feeds.get(0) : feeds.get(feeds.size() - 1);
        }

        Integer limit = 30;
        if (moreCount == null ) {
            moreCount = limit;
        } else if (moreCount < limit) {
            moreCount = limit;
        } else {
            moreCount = moreCount + limit;
        }

        feedController.getFeedsByPagination(sibling == null ? null : sibling.getFeedSequence(),
                isBackward ? moreCount : null,
                isBackward ? null : limit,
                new ApiCallbacks.Callback<Collection<Feed>>() {
                    @Override
                    public void onCompleted(Collection<Feed> feeds) {
                        if (feeds == null) return;

                        Log.d(TAG, "loadMoreFeeds, isBackward={}, count={}", isBackward, feeds.size());

                        int count = 0;
                        for (Feed f : feeds) {
                            if (isBackward) {
                                // The running index keeps the returned order at the head, so
                                // existing [c] plus returned [a, b] becomes [a, b, c].
                                BinderFeedPresenter.this.feeds.add(count++, f);
                            } else {
                                BinderFeedPresenter.this.feeds.addLast(f);
                            }
                        }

                        // Only an empty forward page marks the end; an empty backward page leaves
                        // reachedEnd as it was.
                        if (!isBackward && feeds.isEmpty()) {
                            reachedEnd = true;
                        }

                        if (view != null) {
                            view.showLoadedFeeds(new ArrayList<Feed>(feeds), isBackward, isInitial);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.d(TAG, "loadMoreFeeds, isBackward={}, error={}, message={}",
                                isBackward, errorCode, errorMessage);
                    }
                });
    }

    @Override
    public boolean hasReachedEnd() {
        return reachedEnd;
    }

    @Override
    public void reloadFeeds() {
        Log.d(TAG, "reloadFeeds, mBaseFeedSequence = {}", baseFeedSequence);
        if (baseFeedSequence != null) {
            reachedEnd = false;
            loadFeedsBy(baseFeedSequence, 30, 30);
        } else if (baseFeedOffset == null || baseFeedToken == null) {
            reachedEnd = true;
            loadFeedsBy(null, 30, null);
        } else {
            // locate base feed by parent token and feed offset
            if (binderController != null) {
                binderController.fetchEntityBySequence(baseFeedToken, baseFeedOffset, new ApiCallbacks.Callback<Entity>() {
                    @Override
                    public void onCompleted(Entity response) {
                        if (response == null) {
                            return;
                        }
                        Feed feed = null;
                        if (response instanceof Feed) {
                            feed = (Feed)response;
                        } else if (response instanceof BinderTodo) {
                            feed = ((BinderTodo)response).getBaseObjectFeed();
                        }

                        if (feed != null) {
                            baseFeedSequence = feed.getFeedSequence();
                        }

                        if (view != null) {
                            // scrollToFeed is called even when no feed was found, so it can
                            // receive null.
                            view.scrollToFeed(feed);
                        }

                        // reset token and offset
                        baseFeedToken = null;
                        baseFeedOffset = null;

                        // load feeds with baseFeedSequence
                        reloadFeeds();
                    }

                    @Override
                    public void onError(int errorCode, String errorMesssage) {

                    }
                });
            }
        }
    }

    public void loadFeedsBy(final Long sibling, Integer leftCount, Integer rightCount) {
        // Replaces the local list with the returned page and shows it. Unlike loadMoreFeeds, it
        // changes nothing when no view is attached, and it leaves reachedEnd alone.
        Log.d(TAG, "loadFeedsBy, mBaseFeedSequence = {}", sibling);
        feedController.getFeedsByPagination(sibling, leftCount,
                rightCount, new ApiCallbacks.Callback<Collection<Feed>>() {
                    @Override
                    public void onCompleted(Collection<Feed> feeds) {
                        if (feeds == null) return;

                        Log.d(TAG, "loadFeedsBy, baseFeedSequence={}, count={}", sibling, feeds.size());

                        if (view == null) return;

                        BinderFeedPresenter.this.feeds.clear();
                        BinderFeedPresenter.this.feeds.addAll(feeds);

                        view.showLoadedFeeds(new ArrayList<Feed>(BinderFeedPresenter.this.feeds));
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.d(TAG, "loadFeedsBy, baseFeedSequence={}, error={}, message={}",
                                sibling, errorCode, errorMessage);
                    }
                });
    }

    @Override
    public void setBaseFeed(String parentToken, Long feedOffset) {
        if (parentToken == null) {
            baseFeedSequence = feedOffset;
            baseFeedToken = null;
            baseFeedOffset = null;
        } else {
            baseFeedSequence = null;
            baseFeedToken = parentToken;
            baseFeedOffset = feedOffset;
        }
    }

    @Override
    public void refreshFeeds() {
        if (reachedEnd) {
            if (view != null) {
                view.showNoMoreFeeds();
            }
        } else {
            reloadFeeds();
        }
    }

    @Override
    public boolean isUpToDate() {
        return upToDate;
    }

    @Override
    public boolean isSelectable() {
        return (binder != null && binder.isOrgPublicBoard());
    }
}
