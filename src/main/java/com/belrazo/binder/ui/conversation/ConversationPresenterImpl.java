/*
 * Drives a conversation screen for one board: it loads the board through a binder interactor,
 * turns that interactor's callbacks and bus events into view updates, and starts uploads, copies,
 * calls and meets. attachBinder must run before attachView, because attachView reads the board's
 * owner and members and starts the load whose result comes back in setLoading. The shared member
 * list, the peer of a one-to-one board and the tag map loaded in refreshTodoVisibility together
 * decide when the call button and several options are visible. Every upload first goes through
 * ensureSubFile, which may park a choice in the static pendingActions map until the view answers
 * it through handleActionCallback. release drops this instance's parked choices, stops the
 * connection monitor and unregisters from the bus.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.api.ParticipantUtils;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AgentService;
import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileCreator;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.FileImportInteractor;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.call.CallEntry;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.tags.TagLoader;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ConnectionStatusMonitor;
import com.belrazo.binder.ui.util.ListUtil;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.vo.TodoItemVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo.ChangedStatus;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * 1. load Binder object, when binder is loaded, setTitle
 * 2. handle bus events.
 */
public class ConversationPresenterImpl extends BasePresenter<ConversationView, UserBoard> implements BinderInteractor.BinderListener, ConversationPresenter {
    private static final String TAG = "c";
    /**
     * Maps a callback id to a replace-file choice that is waiting for the user's answer. Because
     * the map is static, handleActionCallback on any instance can resolve an id. An entry leaves
     * the map when it is answered or when the instance that added it is released.
     */
    private static final HashMap<String, ChoiceCallback> pendingActions = new HashMap<>();
    /**
     * Ids this instance put into pendingActions, so that release removes only its own entries and
     * leaves those of other live screens in place.
     */
    private final List<String> ownActionIds = new ArrayList<>();

    /**
     * The board given to attachBinder. It supplies the board id, owner, members, read-only state
     * and access type used throughout.
     */
    private UserBoard binder;
    /**
     * A Binder entity built in attachBinder with only the board id set. The same object is handed
     * to the file creator and the file copier, and setLoading reads its conversation flag and
     * members.
     */
    private Binder binderEntity;
    private FileImportInteractor fileCreator;
    private BinderFileFolderInteractor fileCopier;
    private BinderInteractor binderManager;
    /**
     * Number of files in the current upload batch that have not yet reached an end state. Upload
     * progress is hidden once it drops to zero or below.
     */
    private int pendingUploadCount = 0;
    /**
     * Null until fetchMembers completes in setLoading, then patched in place by onMembersAdded and
     * onMembersRemoved. updateCallButton and getMembers read it.
     */
    private List<BoardMember> members;
    /**
     * The other member of a one-to-one board. It is set in setLoading or startAudioCall, and
     * cleared on release or when fewer than two members remain.
     */
    private BoardMember peerMember;
    /**
     * Tag map from refreshTodoVisibility. While it is null, or a key is missing, each permission
     * check below returns true.
     */
    private Map<String, String> binderTags;
    /**
     * Looked up by board id in attachBinder and cast to ChatControllerImpl. Each use below checks
     * it for null, and when its listeners are set, member changes, uploads and the more-files
     * action are passed to it.
     */
    private ChatControllerImpl chatController;
    /**
     * Connection monitor created on fatal error 3000 and removed once it has triggered a reload or
     * when the presenter is released.
     */
    private ConnectionStatusMonitor importProgress;

    /**
     * Create the Binder manager instance
     *
     * @return the binder interactor
     */
    BinderInteractor createBinderManager() {
        // Package-private factory used by attachBinder, so a subclass in this package can supply
        // another BinderInteractor.
        return new BinderModelImpl();
    }

    @Override
    public void attachData(UserBoard board) {
        attachBinder(board);
    }

    /**
     * Registers on the bus first so that bus events reach onSubscribeEvent while this board is
     * attached. The matching unregister is the last step of release.
     */
    public void attachBinder(final UserBoard board) {
        BusProvider.getBus().register(this);

        this.binder = board;
        // Only the object id is set here; the interactors that receive this entity use that id to
        // target the board.
        this.binderEntity = new Binder();
        this.binderEntity.setObjectId(binder.getBoardId());

        this.binderManager = createBinderManager();
        // Makes this presenter the listener, so load results arrive in setLoading and remote
        // member changes arrive in the onMembers methods.
        this.binderManager.setListeners(this);

        this.fileCreator = new BinderFileCreator();
        this.fileCreator.setBinder(binderEntity);

        fileCopier = new FileRepositoryImpl();
        // The copier serves the same-name lookup and replace-delete in findSubFile and
        // ensureSubFile. It is initialized with no further arguments because only the board is
        // needed for those calls.
        fileCopier.initialize(binderEntity, null, null);

        this.chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBoardId(), "ChatController");
    }

    public void attachView(ConversationView view) {
        // refreshTodoVisibility reads binder, so attachBinder must already have run. The progress
        // shown here is hidden by setLoading once the board has loaded.
        super.attachView(view);

        refreshTodoVisibility();
        this.view.showProgress();

        fetchBinder();
    }

    /**
     * Starts or restarts loading of the board. Completion is reported through setLoading. After
     * release binderManager is null, so a pending reload from the connection monitor does nothing.
     */
    private void fetchBinder() {
        if (binderManager != null) {
            binderManager.switchBinder(binder, null);
        }
    }

    @Override
    public void release() {
        super.release();

        // Clearing the peer here makes updateCallButton hide the call button if it runs again for
        // a one-to-one board.
        peerMember = null;

        // The interactor is released and nulled so that later fetchBinder, updateCallButton and
        // member fetches become no-ops.
        if (binderManager != null) {
            binderManager.release();
            binderManager = null;
        }
        if (fileCreator != null) {
            fileCreator = null;
        }
        if (fileCopier != null) {
            // The copier is reset before being dropped; findSubFile then reports no existing file.
            fileCopier.reset();
            fileCopier = null;
        }

        // pendingActions is static, so only the choices queued by this instance are dropped. A
        // dialog of this screen answered after release finds nothing and does nothing.
        for (String id : ownActionIds) {
            pendingActions.remove(id);
        }
        ownActionIds.clear();
        // Resets the batch counter so a later batch starts from a clean count.
        pendingUploadCount = 0;

        // Stops a pending reconnect watch so it cannot call fetchBinder after the screen is gone.
        if (importProgress != null) {
            importProgress.removeConnectionListener();
            importProgress = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onError(int errorCode, String message) {

    }

    /**
     * Runs when the board has loaded. For a one-to-one board it first picks the peer, then fills
     * the view if one is attached, and finally fetches the member list asynchronously; the call
     * button is evaluated once now and again when the members arrive.
     */
    @Override
    public void setLoading(boolean fromServer) {
        Log.d(TAG, "The binder was loaded: {}" + binder.getBoardId());

        if (binderEntity.isConversation()) { // 1-1 binder
            // This local list shadows the members field, which is set only by the fetch below. The
            // first member that is not myself becomes the peer; if every member is myself,
            // peerMember keeps its earlier value.
            List<BoardMember> members = binderEntity.getMembers();
            for (BoardMember member : members) {
                if (member.isMyself()) {
                    continue;
                }

                peerMember = member;
                break;
            }
        }

        if (view != null) {
            view.setTitle(BinderUtils.getDisplayName(binderEntity));
            view.initViews();
            view.refreshToolbar();
            // If the tags have not loaded yet, isBinderOptionsShown falls back to true.
            view.setBinderOptionsVisible(isBinderOptionsShown());
            view.hideProgress();
            updateCallButton();
        }

        // The result replaces the whole members field. A fetch error leaves the field as it was,
        // possibly null.
        binderManager.fetchMembers(new ApiCallbacks.Callback<List<BoardMember>>() {
            @Override
            public void onCompleted(List<BoardMember> result) {
                members = result;
                updateCallButton();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /**
     * Decides call button visibility in a fixed order: no interactor, entity or view means no
     * change; a read-only board hides it; a known member list with exactly one participant after
     * filtering hides it; otherwise a one-to-one board needs a peer with a user id and a group
     * board needs to be active. In both of those cases the Start_Meet_From_Binder tag must also
     * allow it. Example: an active group board with three participants and no such tag shows the
     * button.
     */
    private void updateCallButton() {
        if (binderEntity == null || binderManager == null) {
            Log.w(TAG, "checkCallButton: no binder object!");
            return;
        }

        if (view == null) {
            Log.w(TAG, "checkCallButton: mView is null!");
            return;
        }

        if (isReadOnly()) {
            view.setCallButtonVisible(false);
            return;
        }

        // Before the member fetch completes, members is null and this single-participant check is
        // skipped.
        if (members != null) {
            List<BoardMember> filteredList = ParticipantUtils.filterParticipants(members);
            if (filteredList.size() == 1) {
                view.setCallButtonVisible(false);
                return;
            }
        }

        if (binderEntity.isConversation()) { // 1-1 binder
            // A peer that exists but has an empty user id counts the same as no peer.
            if (peerMember == null || org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) peerMember.getUserId())) {
                //no peer member yet, hide the call button first
                view.setCallButtonVisible(false);
            } else if (canStartMeetFromBinder()) {
                view.setCallButtonVisible(true);
            } else {
                view.setCallButtonVisible(false);
            }
        } else { //group binder
            if (binderManager.isBinderActive() && canStartMeetFromBinder()) {
                view.setCallButtonVisible(true);
            } else {
                view.setCallButtonVisible(false);
            }
        }
    }

    /**
     * Fired when binder members have been created from other side.
     */
    @Override
    public void onMembersAdded(final List<BoardMember> members) {
        // The new members are appended as they arrive, without a check for ones already in the
        // list, and the count shown is the size of the list after appending.
        Log.d(TAG, "onBinderMembersCreated");

        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.addAll(members);

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            // Each added member is forwarded to the chat controller as a JOINED change.
            chatController.getOnMembersChangedEventListener().onEvent((buildChangedMemberInfos(members, ChangedStatus.JOINED)));
        }

        if (view != null) {
            updateCallButton();
            view.setMembersCount(this.members.size());
        }
    }

    /**
     * Fired when binder members have been updated from other side
     */
    @Override
    public void onMembersUpdated(List<BoardMember> members) {
        // Only an update that includes myself, for example a change of my own role, can change the
        // call button. Updates to other members are just forwarded.
        Log.d(TAG, "onBinderMembersUpdated");
        if (members != null) {
            //check if myself update when set as owner
            for (BoardMember member : members) {
                if (member.isMyself()) {
                    updateCallButton();
                    break;
                }
            }
        }
        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            // A null or empty list is forwarded as an empty change list, because
            // buildChangedMemberInfos returns one for that input.
            chatController.getOnMembersChangedEventListener().onEvent((buildChangedMemberInfos(members, ChangedStatus.UPDATED)));
        }
    }

    /**
     * Fired when binder members have been deleted from other side.
     */
    @Override
    public void onMembersRemoved(final List<BoardMember> members) {
        // Removal matches on getId: every local entry whose id equals the id of any removed member
        // is dropped. Example: local ids [a, b, c] and removed [b] leave [a, c].
        Log.d(TAG, "onBinderMembersDeleted");

        // If the member fetch has not completed, the local list is created empty, so the count
        // shown becomes zero.
        if (this.members == null) {
            this.members = new ArrayList<>();
        }

        Iterator<BoardMember> iterator = this.members.iterator();
        while (iterator.hasNext()) {
            BoardMember bm = iterator.next();
            for (BoardMember member : members) {
                if (bm.getId().equals(member.getId())) {
                    iterator.remove();
                }
            }
        }

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            // The removed members are forwarded as LEFT even if they were not in the local list.
            chatController.getOnMembersChangedEventListener().onEvent((buildChangedMemberInfos(members, ChangedStatus.LEFT)));
        }

        // Once a one-to-one board has fewer than two known members, the peer is cleared so
        // updateCallButton hides the call button.
        if (binder != null && binder.isConversation() && this.members.size() < 2) {
            peerMember = null;
        }

        if (view != null) {
            updateCallButton();
            view.setMembersCount(this.members.size());
        }
    }

    /**
     * Fired when the binder object has updated to date.
     */
    @Override
    public void onUpToDate() {
        // An up-to-date board asks the view to open an item, passing no entity and a sequence of
        // -1.
        Log.d(TAG, "onBinderUpToDate");

        if (view != null) {
            view.openItemByType(null, -1L);
        }
    }

    /**
     * Fired when the cover of the binder has been changed.
     */
    @Override
    public void onThumbnailUpdated() {
        Log.d(TAG, "onBinderThumbnailUpdated");

        if (view != null) {
            // A changed cover only needs the board view redrawn.
            view.refreshBinderView();
        }
    }

    @Override
    public boolean isBinderLoading() {
        return false;
    }

    @Override
    public void onBoardUpdated() {
        Log.d(TAG, "onBinderUpdated");

        if (view != null) {
            view.refreshBinderView();
        }
    }

    @Override
    public void onBoardDeleted() {
        // A deleted board calls updateBinderView, while a changed board calls refreshBinderView.
        Log.d(TAG, "onBinderUpdated");

        if (view != null) {
            view.updateBinderView();
        }
    }

    @Override
    public void onFatalError(int errorCode, String message) {
        // Only error 3000 is handled. Any earlier monitor is removed before a new one is created,
        // so at most one reconnect listener exists.
        if (errorCode == 3000) {
            // watch the connection and reload the binder when the monitor reports state 1
            if (importProgress != null) {
                importProgress.removeConnectionListener();
            }
            importProgress = new ConnectionStatusMonitor();
            importProgress.addConnectionListener(new ApiCallbacks.Callback<Integer>() {
                @Override
                public void onCompleted(Integer result) {
                    switch (result) {
                        case 1:
                            fetchBinder();

                            // After one reload the monitor is removed, so later connection changes
                            // do not reload the board again.
                            if (importProgress != null) {
                                importProgress.removeConnectionListener();
                                importProgress = null;
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /**
     * BusEvent handler
     *
     * @param event the posted bus event
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Events whose extras say REQUEST_FROM "MEET" are ignored before the type switch, so none
        // of the cases below run for them.
        if (event.getExtras() != null) {
            String requestFrom = event.getExtras().getString("REQUEST_FROM");
            if ("MEET".equals(requestFrom)) return;
        }
        switch (event.getType()) {
            case 123: // files selected for upload
                BinderFolder folder = (BinderFolder) event.getData();
                List<String> files = (List<String>) event.getItem();

                // When the chat controller supplies an upload listener, the session info is set
                // and the upload is handed over; the return ends the handler, so no local upload
                // or progress starts.
                if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
                    MeetState.setSessionInfo(binderEntity, folder);
                    chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(binderEntity.getTotalSize(), files));
                    return;
                }
                uploadFiles(folder, files);
                break;
            case 121: // copy files from another binder
                // The files are copied using a new copier separate from fileCopier, initialized
                // with a Binder whose id comes from the "binder_id" extra. That copier is reset
                // after success or failure.
                List<FileItem> pages = (List<FileItem>) event.getData();

                Bundle extras = event.getExtras();
                String binderId = extras.getString("binder_id", null);
                if (pages != null && binderId != null) {
                    List<BinderFile> documents = new ArrayList<>();
                    for (FileItem s : pages) {
                        BinderFile d = (BinderFile)s.getEntity();
                        documents.add(d);
                    }

                    final BinderFileFolderInteractor copier = new FileRepositoryImpl();
                    Binder to = new Binder();
                    to.setObjectId(binderId);
                    // The parent folder is optional and is unwrapped from the parceled
                    // "BinderFolderVO" extra. When it is absent, parent stays null.
                    PageItemVo parentVO = Parcels.unwrap(extras.getParcelable("BinderFolderVO"));
                    BinderFolder parent = null;
                    if (parentVO != null) {
                        parent = parentVO.toEntity();
                    }

                    // A feature flag decides whether the copy suppresses its feed entry.
                    boolean suppressFeed = FeatureFlags.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                    copier.initialize(to, null, null);
                    copier.copyFiles(documents, binder, parent, suppressFeed, false, new ApiCallbacks.Callback<List<BinderFile>>() {
                        @Override
                        public void onCompleted(List<BinderFile> result) {
                            if (copier != null) {
                                copier.reset();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                            if (copier != null) {
                                copier.reset();
                            }
                        }
                    });
                } else {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                }
                break;
            case 128:
                if (view != null) {
                    view.refreshHeader();
                }
                break;
            case 198:
                // With no member in the event, startAudioCall chooses between a direct call and
                // the member picker. With a member, that member is called directly.
                BoardMember callee = (BoardMember) event.getData();
                if (callee == null) {
                    startAudioCall();
                } else {
                    startCallWithMember(callee);
                }
                break;
            case 165: {
                UserBoard board = (UserBoard) event.getData();
                // Cover and title changes for other binders are ignored. 165 carries the local
                // path of the uploaded cover.
                if (board != null && binder != null && BinderUtils.isSameItem(board, binder)) {
                    String desc = (String) event.getItem();
                    if (view != null) {
                        view.setCoverImage(desc);
                    }
                }
                break;
            }
            case 136: {
                UserBoard board = (UserBoard) event.getData();
                // As with the cover event, a title change applies only when the event's board is
                // the same item as this one.
                if (board != null && binder != null && BinderUtils.isSameItem(board, binder)) {
                    String title = (String) event.getItem();
                    if (view != null) {
                        view.setTitle(title);
                    }
                }
                break;
            }
            case 129:
                BinderTodo todo = (BinderTodo) event.getData();
                if (todo != null && view != null) {
                    view.showTodo(todo);
                }
                break;
            case 132:
                if (view != null) {
                    view.onBinderDeleted();
                }
                break;
            case 162:
                // The data is a read-only flag, so the view becomes editable when it is false.
                boolean readOnly = (Boolean) event.getData();
                if (view != null) {
                    view.setEditable(!readOnly);
                }
                break;
            case 145:
                ClientDevice device = (ClientDevice) event.getData();
                BinderEntry entry = (BinderEntry) event.getItem();
                // Both values come from the event, and importDesktopFiles ignores the event if
                // either is null.
                importDesktopFiles(device, entry);
                break;
            default:
                break;
        }
    }

    /**
     * Imports an entry from another client device into this board through a new AgentService that
     * gets the user's settings as listener. The target board id comes from binderManager.getBoard
     * rather than the binder field. On success or failure, progress is hidden and the agent is
     * unsubscribed.
     */
    public void importDesktopFiles(final ClientDevice device, final BinderEntry entry) {
        if (device != null && entry != null) {
            if (view != null) {
                view.showProgress();
            }

            // The agent service is created per import and unsubscribed in its own callback, so
            // imports do not share listener state.
            final OrgUser user = MyProfileInteractorImpl.getInstance().getSettings();
            final AgentService agentService = new AgentServiceImpl();
            agentService.setListener(user, null);
            if (agentService != null && binderManager != null) {
                UserBoard binder = binderManager.getBoard();
                if (binder != null) {
                    agentService.importEntryTo(device, entry, binder.getBoardId(), new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.d(TAG, "import desktop files - import files successfully!");
                            if (view != null) {
                                view.hideProgress();
                            }
                            if (agentService != null) {
                                agentService.unsubscribe();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // On failure, the view hides progress and then shows the error code
                            // and message.
                            Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + message);
                            if (view != null) {
                                view.hideProgress();
                            }
                            if (view != null) {
                                view.showError(errorCode, message);
                            }
                            if (agentService != null) {
                                agentService.unsubscribe();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void createPage(BinderFolder parent, int width, int height, String name) {
        if (fileCreator != null) {
            fileCreator.createWhiteboardFile(parent, width, height, name, false, new ApiCallbacks.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile result) {
                    if (view != null) {
                        view.showNewDocument(result);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Wraps each member in a ChatMemberImpl and gives all of them the same status. A null or empty
     * input gives an empty list, never null. Example: two removed members with LEFT give two LEFT
     * infos in the same order.
     */
    private List<ChangedChatMemberInfo> buildChangedMemberInfos(List<BoardMember> members, ChangedStatus status) {
        List<ChangedChatMemberInfo> infos = new ArrayList<>();
        if (members == null || members.isEmpty()) {
            return infos;
        }
        ChangedChatMemberInfo info = null;
        for (BoardMember member : members) {
            info = new ChangedChatMemberInfo(status, new ChatMemberImpl(member));
            infos.add(info);
        }
        return infos;
    }

    /**
     * When UsageLimits.checkUploadSize returns true, nothing is uploaded and false is returned.
     * Otherwise progress is shown for a non-empty list, the counter is set to the batch size and
     * each path is passed to uploadFile.
     */
    private boolean uploadFiles(final BinderFolder parent, List<String> filePaths) {
        boolean pathTooLong = UsageLimits.checkUploadSize(filePaths);
        if (pathTooLong) {
            return false;
        }

        if (ListUtil.isNotEmpty(filePaths)) {
            if (view != null) {
                view.showUploadProgress();
            }
        }

        // upload files
        pendingUploadCount = filePaths.size();
        // The count is set to the full batch size before any upload starts. Each file then lowers
        // it once: when missing, on a lookup error, on cancel, or when its upload completes or fails.
        // Example: 3 paths with one missing leaves 2 after the loop, and progress hides after the
        // other two finish.
        for (int index = 0; index < filePaths.size(); ++index) {
            // Uploads start in list order, but each finishes in its own asynchronous callback, so
            // counter decrements can come in any order.
            uploadFile(parent, filePaths.get(index));
        }
        return true;
    }

    /**
     * A path whose file does not exist counts as finished at once. If it is the last outstanding
     * file, progress is hidden.
     */
    private void uploadFile(BinderFolder parent, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            --pendingUploadCount;
            if (pendingUploadCount <= 0) {
                if (view != null) {
                    view.hideUploadProgress();
                }
            }
            return;
        }
        // The display name is the file's last path segment.
        uploadFileWithName(parent, filePath, file.getName());
    }

    @Override
    public void uploadFileWithName(final BinderFolder parent, final String filePath, final String fileName) {
        // ensure there is no file of same name
        ensureSubFile(parent, resolveFileName(filePath, fileName), new ApiCallbacks.Callback<Boolean>() {

            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);

                // A lookup or replace-delete failure ends this file's part of the batch and also
                // shows the error.
                --pendingUploadCount;
                if (pendingUploadCount <= 0) {
                    if (view != null) {
                        view.hideUploadProgress();
                    }
                }

                if (view != null) {
                    view.showError(errorCode, message);
                }
            }

            @Override
            public void onCompleted(Boolean ok) {
                // False means the user chose cancel in the replace dialog, so this file counts as
                // finished without being uploaded.
                if (!ok) {
                    --pendingUploadCount;
                    if (pendingUploadCount <= 0) {
                        if (view != null) {
                            view.hideUploadProgress();
                        }
                    }
                    return;
                }
                // After release fileCreator is null and the upload is dropped here.
                if (fileCreator == null) {
                    return;
                }
                fileCreator.uploadResourceFile(parent, filePath, fileName, false, new ApiCallbacks.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile result) {
                        Log.d(TAG, "uploadResourceFile onCompleted");
                        --pendingUploadCount;
                        if (pendingUploadCount <= 0) {
                            if (view != null) {
                                view.hideUploadProgress();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                        --pendingUploadCount;
                        if (pendingUploadCount <= 0) {
                            if (view != null) {
                                view.hideUploadProgress();
                            }
                        }

                        if (view != null) {
                            view.showError(errorCode, message);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void createVideo(final MediaInfo.VideoInfo info, final BinderFolder folder) {
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        if (TextUtils.isEmpty(info.path)) {
            return;
        }

        boolean pathTooLong = UsageLimits.checkFileSize(info.path);
        if (pathTooLong) {
            Log.w(TAG, "createVideoFile: exceed max file size!");
            return;
        }

        final List<String> filePaths = Arrays.asList(info.path);
        if (ListUtil.isNotEmpty(filePaths)) {
            if (view != null) {
                view.showUploadProgress();
            }
        }

        // upload single file
        final File file = new File(info.path);
        // A missing file hides the progress that was just shown, and nothing is uploaded.
        if (!file.exists()) {
            if (view != null) {
                view.hideUploadProgress();
            }
            return;
        }

        // With no new name given, the name is the tail of the absolute path.
        final String newFileName = resolveFileName(file.getAbsolutePath(), null);
        // ensure there is no file of same name
        ensureSubFile(folder, newFileName, new ApiCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean ok) {
                // If the user cancels the replace dialog, progress is hidden and no video is
                // created.
                if (!ok) {
                    if (view != null) {
                        view.hideUploadProgress();
                    }
                    return;
                }

                if (fileCreator == null) {
                    return;
                }

                fileCreator.createVideoFile(folder, file.getAbsolutePath(), null, info.width, info.height, info.name, info.thumbnail, info.duration, false, new ApiCallbacks.Callback<BinderFile>() {

                    @Override
                    public void onCompleted(BinderFile result) {
                        if (view != null) {
                            view.hideUploadProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, message);
                        if (view != null) {
                            view.hideUploadProgress();
                            view.showError(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String message) {
                // A failed lookup or replace-delete hides progress and shows the error, the same
                // as a failed creation.
                Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideUploadProgress();
                    view.showError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void createImageFile(final MediaInfo.ImageInfo info, final BinderFolder parent) {
        boolean pathTooLong = UsageLimits.checkFileSize(info.path);
        if (pathTooLong) {
            return;
        }

        final String newFileName = resolveFileName(info.path, null);
        // ensure there is no file of same name
        ensureSubFile(parent, newFileName, new ApiCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean ok) {
                if (!ok) {
                    return;
                }

                if (fileCreator == null) {
                    return;
                }
                // The gif flag is set only when gifPath is non-empty and AppUtils.isGifPath
                // accepts it. The gif path is passed to the creator only when the flag is set, and
                // a flag already true on the info stays true.
                if (!TextUtils.isEmpty(info.gifPath) && AppUtils.isGifPath(info.gifPath)) {
                    info.isGif = true;
                }
                fileCreator.createImageFile(parent, info.path, null, info.width, info.height, info.name, info.isGif ? info.gifPath : null, false, new ApiCallbacks.Callback<BinderFile>() {

                    @Override
                    public void onCompleted(BinderFile result) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                        if (view != null) {
                            view.showError(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.showError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void createImagesWithGroup(List<MediaInfo.ImageInfo> model, BinderFolder parent) {
        if (model == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (model.size() > 0) {
            for (MediaInfo.ImageInfo image : model) {
                createImageFile(image, parent);
            }
        }
    }

    @Override
    public boolean handleMoreFilesAction(Context context, BinderFolder folder) {
        if (chatController != null && chatController.getMoreFilesActionListener() != null) {
            MeetState.setSessionInfo(binderEntity, folder);
            chatController.getMoreFilesActionListener().onAction(null, null);
            return true;
        }
        return false;
    }

    @Override
    public void createLocationFile(MediaInfo.ImageInfo info, BinderFolder parent, String caption) {
        if (fileCreator != null) {
            fileCreator.createLocationFile(parent, info.path, caption, info.width, info.height, info.name, info.attributes, false, new ApiCallbacks.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile result) {
                    Log.d(TAG, "createLocationFile onCompleted(),getName {}", result.getName());
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void inviteMembers(InviteesVO invitees) {
        if (binderManager != null) {
            binderManager.inviteInvitees(invitees, 200, null, true, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "inviteMembers onCompleted");
                    // The owner capability is fetched only while the interactor exists and the
                    // board is available; otherwise the owner-delegate option is hidden.
                    if(binderManager != null && BinderUtils.isAvailable(binderEntity)) {
                        binderManager.fetchOwnerCap(new ApiCallbacks.Callback<Map<String, Object>>() {
                                                        @Override
                                                        public void onCompleted(Map<String, Object> properties) {
                                                            // The option is shown only when
                                                            // "has_board_owner_delegate" is present and true. A
                                                            // missing key or a failed fetch hides it.
                                                            if (properties.containsKey("has_board_owner_delegate")) {
                                                                boolean flag = (Boolean) properties.get("has_board_owner_delegate");
                                                                Log.d(TAG, "fetchOwnerCap: value={}", flag);
                                                                if (view != null) {
                                                                    if (flag) {
                                                                        view.showOwnerDelegate();
                                                                    } else {
                                                                        view.hideOwnerDelegate();
                                                                    }
                                                                }

                                                            } else {
                                                                if (view != null) {
                                                                    view.hideOwnerDelegate();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(int errorCode, String message) {
                                                            if (view != null) {
                                                                view.hideOwnerDelegate();
                                                            }
                                                        }
                                                    }
                        );
                    }else {
                        if (view != null) {
                            view.hideOwnerDelegate();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    UsageLimits.checkBoardJoinError(errorCode);
                    if (view != null) {
                        view.showInviteError(errorCode, message);
                    }
                }
            });
        }
    }

    @Override
    public void startAudioCall() {
        Log.d(TAG, "startAudioCall: begin");
        if (binderEntity != null) {
            if (binderEntity.getMembersCount() == 2) {
                // The scan sets found if any member is an editor, and fills an empty peer with the
                // first member that is neither an editor nor myself. Example: [me, B] with B not
                // an editor gives peer B and a direct call; [me, B] with B an editor leaves found
                // true and opens the picker.
                List<BoardMember> members = binderEntity.fetchMembers(true);
                boolean found = false;
                if (members != null) {
                    for (BoardMember m : members) {
                        if (m.isEditor()) {
                            found = true;
                        } else if (!m.isMyself() && peerMember == null) {
                            peerMember = m;
                        }
                    }
                }

                Log.d(TAG, "startAudioCall: mPeerMember={}", peerMember);
                if (peerMember != null && !found) { //if having editor member, then face to face call invalid
                    // With VoIP available, a direct audio call to the peer is started. Otherwise a
                    // meet is started and the peer is invited to it.
                    if (MeetFeatures.canUseVoIP()) {
                        view.showCallProgress();

                        CallEntry.CallOptions callOptions = new CallEntry.CallOptions();
                        callOptions.binder = binder;
                        MeetManager.getInstance().startAudioCall(null, new UserImpl(peerMember), callOptions, new ApiCallback<AudioCall>() {
                            @Override
                            public void onCompleted(AudioCall result) {
                                // The new call is stored in CallManager before the call screen
                                // opens.
                                CallManager.getInstance().setMeet(result);

                                if (view != null) {
                                    view.openCallScreen(peerMember);
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (view != null) {
                                    view.showCallError();
                                    view.hideProgress();
                                }
                            }
                        });
                    } else {
                        if (view != null) {
                            view.showMeetProgress();
                        }

                        // The meet topic is the _Meet string formatted with my own full name.
                        String meetTopic = SdkDelegate.getFormattedString(R.string._Meet, MyProfileInteractorImpl.getInstance().getSettings().getFullName());
                        MeetManager.getInstance().startMeet(meetTopic, null, new MeetManager.StartCallback() {
                            @Override
                            public void onStarted(String meetId) {
                                // The peer is invited by email when it has one. Its user id is
                                // used only when the email list stays empty.
                                InviteesVO vo = new InviteesVO();
                                List<String> emails = new ArrayList<>();
                                if (!TextUtils.isEmpty(peerMember.getEmail())) {
                                    emails.add(peerMember.getEmail());
                                }
                                vo.setEmails(emails);
                                if (emails.isEmpty()) {
                                    List<String> userIds = new ArrayList<>();
                                    userIds.add(peerMember.getUserId());
                                    vo.setUserIds(userIds);
                                }
                                MeetManager.getInstance().invite(vo, null, null);

                                if (view != null) {
                                    view.showMeetInvite(meetId);
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void onStartFailed(int errorCode, String message) {
                                if (view != null) {
                                    view.hideProgress();
                                }
                            }
                        });
                    }
                } else {
                    // go to call member page
                    view.showCallMembers(getMemberVOs());
                }
            } else {
                // go to call member page
                view.showCallMembers(getMemberVOs());
            }
        }
        Log.d(TAG, "startAudioCall: end");
    }

    /**
     * Calls the given member directly, without the member-count and editor checks that
     * startAudioCall applies. The call is stored in CallManager and the call screen opens for the
     * same member.
     */
    private void startCallWithMember(final BoardMember member) {
        if (view != null) {
            view.showCallProgress();
        }
        CallEntry.CallOptions callOptions = new CallEntry.CallOptions();
        callOptions.binder = binder;
        MeetManager.getInstance().startAudioCall(null, new UserImpl(member), callOptions, new ApiCallback<AudioCall>() {
            @Override
            public void onCompleted(AudioCall result) {
                CallManager.getInstance().setMeet(result);
                if (view != null) {
                    view.openCallScreen(member);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showCallError();
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public List<BoardMember> getMembers() {
        if (members != null) {
            return ParticipantUtils.filterParticipants(members);
        }
        return null;
    }

    @Override
    public void fetchEntityBySequence(final String eid, final long seq) {
        if (binderManager != null) {
            binderManager.fetchEntityBySequence(eid, seq, new ApiCallbacks.Callback<Entity>() {
                @Override
                public void onCompleted(Entity result) {
                    if (view != null && result != null) {
                        // Feed is tested before BinderFlow. Entities of any other type are not shown.
                        if (result instanceof Feed) {
                            Feed feed = (Feed) result;
                            view.showFeed(feed);
                        } else if (result instanceof BinderFlow) {
                            BinderFlow feed = (BinderFlow) result;
                            view.showFlow(feed);
                        } else if (result instanceof AbsTodo) {
                            AbsTodo todo = (AbsTodo) result;
                            view.showTodoItem(todo);
                        } else if (result instanceof BinderPage) {
                            BinderPage page = (BinderPage) result;
                            view.showPage(page);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, final String message) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public ArrayList<TitleSubtitle> getMemberVOs() {
        if (binderEntity != null) {
            List<BoardMember> members = binderEntity.fetchMembers(true);
            ArrayList<TitleSubtitle> items = new ArrayList<>();
            TitleSubtitle vo = null;
            for (BoardMember m : members) {
                vo = new TodoItemVo();
                vo.setTitle(m.getObjectId());
                vo.setSubtitle(m.getId());
                items.add(vo);
            }
            return items;
        }
        return null;
    }

    @Override
    public void startScheduledMeet(UserBoard binder) {
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        if (binder == null || !binder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }

        if (binder.isMeetStarted()) {
            joinMeet(binder);
        } else {
            // The peer is looked up only for the log line; startScheduledMeetNow does not use it.
            BoardMember peer = BinderUtils.getPeer(binder);
            Log.d(TAG, "startScheduledMeet: peer={}", peer);
            startScheduledMeetNow(binder);
        }
    }

    /**
     * Starts the board's scheduled meet. On success the view shows the invite screen for the new
     * meet id, and on failure only the progress is hidden.
     */
    private void startScheduledMeetNow(final UserBoard binder) {
        if (view != null) {
            view.showMeetProgress();
        }
        MeetManager.getInstance().startScheduledMeet(binder, null, new MeetManager.StartCallback() {
            @Override
            public void onStarted(String meetId) {
                if (view != null) {
                    view.showMeetInvite(meetId);
                    view.hideProgress();
                }
            }

            @Override
            public void onStartFailed(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        }, null);
    }

    @Override
    public void joinMeet(UserBoard binder) {
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d("CalendarPresenterImpl", "joinMeet meetId" + binder.getMeetSessionKey());

        if (TextUtils.isEmpty(binder.getMeetSessionKey())) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        MeetManager.getInstance().joinMeet(binder.getMeetSessionKey(), new MeetManager.JoinCallback() {
            @Override
            public void onSessionReady(String meetId) {
                if (view != null) {
                    view.showMeetInvite(meetId);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onStatus(MeetManager.JoinStatus status) {

            }
        }, null);
    }

    /**
     * refresh the todo Visibility
     */
    public void refreshTodoVisibility() {
        String owner  = null;
        BoardMember boardOwner= binder.getOwner();

        if(boardOwner!=null && !org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) boardOwner.getId())) {
            owner = boardOwner.getGroupId();
        }else{
            List<String> groups = new ArrayList<>();
            List<BoardMember> members = binder.getInnerBoard().fetchMembers(true);
            if(members!=null) {
                for (BoardMember m : members) {
                    String groupId = m.getGroupId();
                    if (groupId == null) {
                        groupId = "";
                    }

                    if (!groups.contains(groupId)) {
                        groups.add(groupId);
                    }
                }
            }
            // With exactly one distinct group, that group is used even when it is "" for members
            // without a group.
            if(groups.size() == 1) {
                owner = groups.get(0);
            }
        }
        TagLoader.loadTags(owner, new ApiCallbacks.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> binderTags) {
                // binderTags is replaced only when the result has a "tags" entry. Checks that read
                // binderTags before this callback runs use their defaults.
                if (binderTags.containsKey("tags")) {
                    Map<String, String> tags = (Map<String, String>) binderTags.get("tags");
                    ConversationPresenterImpl.this.binderTags = tags;
                    if (tags.containsKey("Show_Todo") && !tags.get("Show_Todo").equals("1") && view != null) {
                        view.onTodoEnabledChanged(false);
                        return;
                    }
                }
                // otherwise show todo by default
                if (view != null) {
                    view.onTodoEnabledChanged(true);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.onTodoEnabledChanged(true);
                }
            }
        });
    }

    /**
     * check whether the Binder Options should be shown
     */
    private boolean isBinderOptionsShown() {
        // Like the other tag checks below, a missing map or key means allowed. When the key is
        // present, only the exact value "1" allows it, so "0", "true" or "" hide the options.
        if (binderTags == null || !binderTags.containsKey("Show_Binder_Options")) {
            return true;
        }
        String value = binderTags.get("Show_Binder_Options");
        return value.equals("1");
    }

    private boolean canStartMeetFromBinder() {
        // Used by updateCallButton for both one-to-one and group boards, with the same
        // default-true rule.
        if (binderTags == null || !binderTags.containsKey("Start_Meet_From_Binder")) {
            return true;
        }
        String value = binderTags.get("Start_Meet_From_Binder");
        return value.equals("1");
    }

    /**
     * Check whether we can add file.
     */
    @Override
    public boolean canAddFile() {
        // Same rule for Show_Add_File: allowed unless the tag is present with a value other than
        // "1".
        if (binderTags == null || !binderTags.containsKey("Show_Add_File")) { //default to support
            return true;
        }

        String value = binderTags.get("Show_Add_File");
        return value.equals("1");
    }

    @Override
    public boolean canMeetNow() {
        // Same rule for Show_Meet_Now, which isMeetAllowed also checks.
        if (binderTags == null || !binderTags.containsKey("Show_Meet_Now")) { //default to support
            return true;
        }

        String value = binderTags.get("Show_Meet_Now");
        return value.equals("1");
    }

    @Override
    public boolean canScheduleMeet() {
        // Same rule for Show_Schedule_Meet.
        if (binderTags == null || !binderTags.containsKey("Show_Schedule_Meet")) { //default to support
            return true;
        }

        String value = binderTags.get("Show_Schedule_Meet");
        return value.equals("1");
    }

    /**
     * Handle user action callback, e.g. replace, keep both, cancel to file selection etc.
     *
     * @param callbackId The callback id.
     * @param choice     One of [replace / keep / cancel]
     */
    @Override
    public void handleActionCallback(String callbackId, final int choice) {
        // The entry is removed before it is dispatched, so each id is answered at most once.
        // Unknown ids, or ids dropped by release, do nothing. A choice other than 0, 1 or 2
        // removes the entry without calling back.
        ChoiceCallback callback = pendingActions.remove(callbackId);
        if (callback != null) {
            switch (choice) {
                case 0:
                    callback.onChoiceConfirm();
                    break;
                case 1:
                    callback.onChoiceSkip();
                    break;
                case 2:
                    callback.onChoiceCancel();
                    break;
            }
        }
    }

    /**
     * Get current binder' read-only status
     *
     * @return Returns true if read-only is enabled for this binder, false otherwise
     */
    @Override
    public boolean isReadOnly() {
        // A board counts as read-only only when it is an organization public board, the same test
        // isOrgBinder uses.
        if (binder != null && binder.isOrgPublicBoard()) {
            return  true;
        }
        return false;
    }

    @Override
    public boolean isOrgBinder() {
        return binder != null && binder.isOrgPublicBoard();
    }

    /**
     * Editors and owners (access 200 and above) of a binder that is not read-only may invite.
     */
    @Override
    public boolean canInvite() {
        // Read-only boards cannot invite whatever their access type is.
        return binder != null && !isReadOnly() && binder.getAccessType() >= 200;
    }

    @Override
    public boolean isMeetAllowed() {
        // Needs both a board that is not read-only and Show_Meet_Now allowing it.
        return !isReadOnly() && canMeetNow();
    }

    /**
     * A video meet also needs a camera on the device.
     */
    @Override
    public boolean isVideoMeetAllowed() {
        return isMeetAllowed() && SdkDelegate.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Lists the parent folder's files and reports the file whose name equals fileName exactly, or
     * null. If several share the name, the last one in the list wins. With no copier, for example
     * after release, it reports null at once, so the caller sees no conflict.
     */
    private void findSubFile(final BinderFolder parent, final String fileName, final ApiCallbacks.Callback<BinderFile> callback) {
        if (fileCopier == null) {
            callback.onCompleted(null);
            return;
        }
        fileCopier.subscribeFiles(parent, new ApiCallbacks.Callback<List<BinderFile>>() {

            @Override
            public void onError(final int errorCode, final String message) {
                // A listing error is passed on to the caller's onError unchanged.
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                callback.onError(errorCode, message);
            }

            @Override
            public void onCompleted(List<BinderFile> files) {
                BinderFile foundFile = null;
                if (files != null) {
                    for (BinderFile f : files) {
                        if (fileName.equals(f.getName())) {
                            foundFile = f;
                        }
                    }
                }
                callback.onCompleted(foundFile);
            }

        });
    }

    /**
     * Checks for an existing file of the same name and, if there is one, asks the user how to proceed.
     * The callback receives false when the user cancels.
     */
    private void ensureSubFile(final BinderFolder parent, final String fileName, final ApiCallbacks.Callback<Boolean> callback) {
        findSubFile(parent, fileName, new ApiCallbacks.Callback<BinderFile>() {

            @Override
            public void onCompleted(final BinderFile oldFile) {
                // No same-named file means the upload can proceed without asking.
                if (oldFile == null) {
                    callback.onCompleted(true);
                } else {
                    // ask user if replace same name file
                    final ChoiceCallback choice = new ChoiceCallback() {

                        @Override
                        public void onChoiceConfirm() {
                            // replace, delete the old and upload new file
                            List<BinderFile> toBeDeleted = new ArrayList<>();
                            toBeDeleted.add(oldFile);
                            fileCopier.deleteFiles(toBeDeleted, new ApiCallbacks.Callback<Void>() {

                                @Override
                                public void onCompleted(Void result) {
                                    callback.onCompleted(true);
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    callback.onError(errorCode, message);
                                }
                            });
                        }

                        @Override
                        public void onChoiceSkip() {
                            callback.onCompleted(true);
                        }

                        @Override
                        public void onChoiceCancel() {
                            // cancel
                            callback.onCompleted(false);
                        }
                    };
                    // The id is the choice's default toString, its class name and hash code. It is
                    // recorded in the shared map and in this instance's list before the dialog
                    // opens. Without a view, no dialog is shown and the caller's callback is not
                    // called.
                    if (view != null) {
                        pendingActions.put(choice.toString(), choice);
                        ownActionIds.add(choice.toString());
                        view.showReplaceFileDialog(fileName, choice.toString());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed lookup reaches the caller as an error, not as a cancel.
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * Returns newName when it is non-empty. Otherwise it returns the text after the last
     * File.separator in path, the whole path when there is no separator, or "" when path is empty
     * too. Example: no new name and path "/data/a/b.jpg" give "b.jpg".
     */
    private static String resolveFileName(String path, String newName) {
        String name = newName;
        if (TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(path)) {
                name = "";
            } else {
                int index = path.lastIndexOf(File.separator);
                if (index >= 0) {
                    name = path.substring(index + 1);
                } else {
                    name = path;
                }
            }
        }
        return name;
    }

    @Override
    public void onUserEntered(BinderInteractor.BinderEvent eventResult) {
    }

    @Override
    public void onUserTyping(BoardMember member, long updateTime) {
    }

    /**
     * The three outcomes of the replace-file dialog. handleActionCallback maps choice 0 to
     * confirm, 1 to skip and 2 to cancel.
     */
    private interface ChoiceCallback {

        void onChoiceConfirm();

        void onChoiceSkip();

        void onChoiceCancel();
    }
}
