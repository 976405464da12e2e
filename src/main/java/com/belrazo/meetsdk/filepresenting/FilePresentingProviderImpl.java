/*
 * Runs file presenting for a meeting session: it creates or uploads content into the session
 * binder, waits until that content has a page, then shares that page. It also relays board events,
 * annotation tool actions and laser-pointer moves between the share fragment, the annotation
 * listener and the server. joinShare turns the mComponentValid gate on, while cleanup or a
 * sharing-stopped event turns it off; share, quit and save calls fail with error 260 while it is
 * off. Content without a first page waits in mShareFiles until onItemsAdded shares it or
 * onItemUpdated fails it. Every share ends in startShareWithPage.
 */
package com.belrazo.meetsdk.filepresenting;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.service.AgentService;
import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderFileCreator;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BoardEventSubscriber;
import com.belrazo.binder.model.service.FileImportInteractor;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.FilePresentingSettings;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.session.ConnectionListener;
import com.belrazo.meetsdk.share.FileShareFragment;
import com.belrazo.meetsdk.share.FileShareListener;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays four roles at once: item listener of the BinderService for page and file changes, the
 * AnnotationSession handed to callers, a ConnectionListener whose callbacks are empty, and the
 * FileShareListener of the share fragment. The constructor registers it with the given
 * BinderService and cleanup removes it again.
 */
public class FilePresentingProviderImpl implements BinderService.ItemListener, AnnotationSession, ConnectionListener, FileShareListener {
    private static final String logTag = "b";
    /**
     * The fragment now showing the shared pages. attachShareSession sets it; detachShareSession
     * and releaseSharingFragment clear it. While it is null, board events that would update the
     * view are dropped and annotation tool actions do nothing.
     */
    private FileShareFragment mFilePresentingFragment;
    /**
     * Created lazily by getToolProvider and released by cleanup. onPageSharingSwitched resets it
     * to Tool.None when it exists.
     */
    private AnnotationTool mAnnotationTool;
    private FilePresentingSettings.FilePresentingListener mFilePresentingListener;
    /**
     * Created once by init, which also subscribes it to board events. cleanup tears it down and
     * nulls it, so a later init subscribes anew.
     */
    private BoardEventSubscriber mBoardEventSubscriber;

    /**
     * Set by the first page-sharing switch event and cleared by resetSharingState and cleanup; in
     * this class it is otherwise only written to logs.
     */
    private boolean mIsSharingStarted;
    /**
     * Gate for the whole component. Only joinShare sets it to true; resetSharingState and cleanup
     * set it to false. Public share operations fail with error 260 while it is false, and most
     * deferred callbacks return early, so results arriving after teardown are ignored.
     */
    private boolean mComponentValid = false;
    /**
     * Receives annotation events relayed from the share fragment and the cleared signal on page
     * switches. Every use is null-checked, so it may stay unset.
     */
    private AnnotationListener mIFilePresentingEventListener;
    private BinderService mSessionInteractor;
    private SdkApi mSessionClient;
    /**
     * Built on first use and bound to a Binder whose object id is mSessionInteractor.getEmail();
     * it is then reused by later calls until cleanup nulls it.
     */
    private FileImportInteractor mShareFileCreator;
    /**
     * One-shot completion hook set by setAnnotationListenerInternal. resetSharingState and
     * clearSharingListener each run it and then clear it, so it fires at most once per setting.
     */
    private DoneCallback mIFileCleaner;
    /**
     * Single pending callback of loadAnnotations. It stays set after the import succeeds and is
     * completed or failed by onItemsAdded once pages arrive; a second loadAnnotations call
     * replaces an unfinished one.
     */
    private AsyncCallback<Void> mAgentShareCallback;
    /**
     * Read by getSharingPage, which prefers its last element over the page returned by
     * getCurrentUser.
     */
    private List<Entity> mSharedPages = new ArrayList<Entity>();
    // files still converting, waiting to be shared once their first page exists
    private Map<BinderFile, AsyncCallback<Void>> mShareFiles = new HashMap<BinderFile, AsyncCallback<Void>>();
    /**
     * Time in milliseconds of the last laser-pointer request sent; notifyLaserPointerMoved uses it
     * to allow at most one move per 200 ms.
     */
    private long mLastLaserPointSentTS;

    /**
     * Keeps the SDK client for raw requests and the BinderService for binder data, and registers
     * this object for item changes; the Context is not stored. The interactor may be null here,
     * but init and most share methods dereference it without a check, so it must be non-null
     * before they are called.
     */
    public FilePresentingProviderImpl(Context context, SdkApi sdkApi, BinderService sessionInteractor) {
        Log.w(logTag, "FilePresentingProviderImpl");
        mSessionClient = sdkApi;
        mSessionInteractor = sessionInteractor;

        if(mSessionInteractor != null)
            mSessionInteractor.setItemListener(this);
        // Starting the throttle clock now means a laser move within the first 200 ms after
        // construction is dropped.
        mLastLaserPointSentTS = System.currentTimeMillis();
    }

    /**
     * Subscribes to board events for the binder id returned by mSessionInteractor.getEmail(). The
     * null check makes repeated calls do nothing until cleanup clears the subscriber. The handlers
     * bail out when the fragment or the page lookup is missing, so events arriving before a
     * fragment is attached are lost, not queued.
     */
    public void init() {
        Log.w(logTag, "init");
        logToSession("init");

        if(mBoardEventSubscriber == null) {
            mBoardEventSubscriber = new BoardEventSubscriber(mSessionClient,
                    mSessionInteractor.getEmail());
            mBoardEventSubscriber.setPageShareListener(new BoardEventSubscriber.PageShareListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.i(logTag, "onPageSharingSwitched mIsSharingStarted=" + mIsSharingStarted);
                    logToSession("onPageSharingSwitched mIsSharingStarted=" + mIsSharingStarted);

                    if(!mIsSharingStarted){
                        mIsSharingStarted = true;
                    }

                    // A switch to another page clears annotations on the listener side and sets
                    // the tool to None, so a tool chosen on the old page does not carry over.
                    if(mIFilePresentingEventListener != null){
                        mIFilePresentingEventListener.onAnnotationCleared();
                    }

                    if(mAnnotationTool != null) {
                        Log.i(logTag, "onPageSharingSwitched reset tool type");
                        mAnnotationTool.setTool(AnnotationTool.Tool.None);
                    }
                }

                @Override
                public void onPageSharingStopped() {
                    logToSession("onPageSharingStopped ");

                    // State is reset before the listener hears of the end, so a listener that
                    // calls back in already sees the component off and gets error 260 from share
                    // calls.
                    resetSharingState();
                    if(mFilePresentingListener != null){
                        mFilePresentingListener.onFilePresentingEnded(FilePresentingProviderImpl.this);
                    }

                }

                @Override
                public void onLaserPointCleared(String pageId) {
                    logToSession("onLaserPointerCleared pageId= " + pageId);

                    if (mFilePresentingFragment == null) {
                        return;
                    }
                    // Pages are looked up by id in the session; an id the session does not know is
                    // logged and ignored. Handing the page to onPageChanged is how the cleared
                    // pointer reaches the view.
                    BinderPage contact = mSessionInteractor.getContact(pageId);
                    if (contact == null) {
                        Log.e(logTag, "onLaserPointerCleared no this page pageId=" + pageId);
                        return;
                    }
                    mFilePresentingFragment.onPageChanged(contact);
                }

                @Override
                public void onLaserPointMoved(String pageId, long px, long py) {
                    if(mFilePresentingFragment == null || mSessionInteractor == null){
                        return;
                    }

                    BinderPage contact = mSessionInteractor.getContact(pageId);
                    if (contact == null) {
                        Log.e(logTag, "onLaserPointerMoved no this page pageId=" + pageId);
                        return;
                    }

                    // The remote coordinates go to onPageSizeChanged as received; no scaling
                    // happens here.
                    mFilePresentingFragment.onPageSizeChanged(contact, px, py);//laser pointer
                }

                @Override
                public void onVideoStatusUpdated(String pageId, int videoStatus, long ts) {
                    // The presenter ignores video status updates, so only non-presenters apply
                    // them, together with the event timestamp, to their page view.
                    if(mFilePresentingFragment == null || mSessionInteractor == null || isPresenter()){
                        return;
                    }

                    BinderPage contact = mSessionInteractor.getContact(pageId);
                    if (contact == null) {
                        Log.e(logTag, "onLaserPointerMoved no this page pageId=" + pageId);
                        return;
                    }

                    mFilePresentingFragment.applyPageEdit(contact, videoStatus, ts);
                }
            });
            // Subscription starts only after the listener is set, so every event delivered after
            // subscribing finds a handler.
            mBoardEventSubscriber.subscribeEvents();
        }
    }

    /**
     * Called on the sharing-stopped event, from quitShare and from onItemsRemoved. Besides
     * dropping both flags it runs the one-shot mIFileCleaner hook and clears it, so a second reset
     * does not run it again. Unlike cleanup it keeps listeners, the fragment and waiting
     * mShareFiles entries.
     */
    private void resetSharingState() {
        mIsSharingStarted = false;
        mComponentValid = false;
        if (mIFileCleaner != null) {
            mIFileCleaner.onComplete();
            mIFileCleaner = null;
        }
    }

    /**
     * Full teardown: turns the component off, unsubscribes board events, removes the item
     * listener, releases the annotation tool, drops waiting shares and the fragment, and nulls the
     * session references. Afterwards, methods that check mComponentValid return early, and methods
     * that dereference mSessionInteractor without a check must not be called.
     */
    public void cleanup() {
        Log.w(logTag, "cleanup");
        logToSession("cleanup");
        mIsSharingStarted = false;
        mComponentValid = false;
        if(mBoardEventSubscriber != null) {
            mBoardEventSubscriber.cleanup();
            mBoardEventSubscriber = null;
        }

        if(mSessionInteractor != null) {
            mSessionInteractor.removeItemListener(this);
        }
        if(mAnnotationTool != null) {
            mAnnotationTool.release();
            mAnnotationTool = null;
        }
        if(mShareFileCreator != null) {
            mShareFileCreator = null;
        }

        // mShareFiles becomes null here; onItemsAdded and onItemUpdated check mComponentValid, set
        // false above, before touching it.
        if(mShareFiles != null) {
            mShareFiles.clear();
            mShareFiles = null;
        }
        mIsSharingStarted = false;
        releaseSharingFragment();

        mSessionInteractor = null;
        mSessionClient = null;
        mAgentShareCallback = null;
    }

    /**
     * Sends the message to the session's server log when a session is attached and falls back to
     * the local log before one is set or after cleanup.
     */
    public void logToSession(String msg){
        if(mSessionInteractor != null)
            mSessionInteractor.postServerLog("FilePresentingProviderImpl", msg);
        else
            Log.w("FilePresentingProviderImpl", msg);
    }

    @Override
    public void setAnnotationListener(AnnotationListener annotationEventListener) {
        Log.i(logTag, "setOnIFilePresentingEventListener");
        mIFilePresentingEventListener = annotationEventListener;
    }

    @Override
    public void clearAnnotations(AsyncCallback<Void> callback) {
        logToSession("shareExistedFile");

        if(!mComponentValid){
            if(callback != null){
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }

        Log.i(logTag, "share existed file!");

        // The last entity is taken: with 4 entities the one at index 3 is shared. It is cast to
        // BinderPage, so the list must hold a page at that position.
        int count = mSessionInteractor.getEntities().size();
        if(count > 0) {
            List<Entity> pages  = mSessionInteractor.getEntities();
            startShareWithPage((BinderPage)pages.get(count-1), callback);
        } else {
            Log.e(logTag, "share existed file faild for no sharing page found!");
            if(callback != null) {
                callback.onFailed(MeetErrors.create(784));
            }
        }
    }

    @Override
    public void loadAnnotations(ClientDevice clientDevice, BinderEntry binderEntry, AsyncCallback<Void> callback) {
        logToSession("shareAgentFiles");
        Log.i(logTag, "shareAgentFiles");

        if(callback == null){
            Log.e(logTag, "shareAgentFiles  callback is null!");
            return;
        }
        if(!mComponentValid){
            callback.onFailed(MeetErrors.create(260));
            Log.e(logTag, "Component invalid already");
            return;
        }
        // Stored before the import starts, so a page batch reported from this point on is shared
        // for this caller.
        mAgentShareCallback = callback;
        OrgUser currentUser = MyProfileInteractorImpl.getInstance().getSettings();
        final AgentService agentService = new AgentServiceImpl();
        agentService.setListener(currentUser, null);

        if(mSessionInteractor != null && agentService != null) {
            String binderId = mSessionInteractor.getEmail();
            agentService.importEntryTo(clientDevice, binderEntry, binderId, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(logTag,"share desktop files - import files successfully!");
                    if (agentService != null) {
                        agentService.unsubscribe();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag,"share desktop files failed and error code is "
                            + errorCode + ", error message is " + errorMessage);

                    // On import failure the caller is told at once and the slot is cleared, so a
                    // later page batch is not shared for this request.
                    callback.onFailed(MeetErrors.create(errorCode, errorMessage));
                    mAgentShareCallback = null;

                    if (agentService != null) {
                        agentService.unsubscribe();
                    }
                }
            });
        }
    }

    @Override
    public void addAnnotation(long width, long height, String fileName, AsyncCallback<Void> callback) {
        logToSession("shareWhiteBoard width="+width+" height="+height);

        if(!mComponentValid){
            if(callback != null){
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }


        Log.w(logTag, "shareWhiteBoardWithFileName size=(" + width + ":"+ height
                +" callback="+callback + " fileName="+fileName);
        createWhiteboardFile(width, height, fileName, new AsyncCallbacks.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                Log.i(logTag, "create white board successfully!");
                // Creation is asynchronous; if the component was turned off meanwhile, the result
                // is ignored and the callback never fires.
                if(!mComponentValid){
                    return;
                }
                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    Log.w(logTag, "shareWhiteBoard file is converting, waiting for callback!");
                    mShareFiles.put(file, callback);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!mComponentValid) {
                    return;
                }
                // A creation failure also fires the one-shot mIFileCleaner hook before the caller
                // is failed.
                clearSharingListener();
                if (callback != null) {
                    callback.onFailed(MeetErrors.create(errorCode, message));
                }
                Log.e(logTag, "Failed to create white board file and error code is "
                        + errorCode + ", error message is " + message);
            }
        });
    }

    @Override
    public void shareFile(final String filePath, final AsyncCallback<Void> callback) {
        logToSession("addFile filePath=" + filePath);

        Log.w(logTag, "shareFile filePath=" + filePath + " callback=" + callback);
        if(!mComponentValid){
            if(callback != null){
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }

        if (StringUtils.isNullOrEmpty(filePath)) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(2, "Invalid FilePath!"));
            }
            Log.e(logTag, "Empty file path");
            return;
        }

        // uploadLocalFile reports a missing file synchronously through onError with code 771,
        // which this callback passes on to the caller.
        uploadLocalFile(filePath, new AsyncCallbacks.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                Log.i(logTag, "add file - uploadfile complete and file is " + file);
                if (!mComponentValid) {
                    return;
                }

                // A successful upload that returns no file is reported as error 772.
                if (file == null) {
                    if (callback != null) {
                        callback.onFailed(MeetErrors.create(772, "Failed to upload file"));
                    }
                    Log.e(logTag, "Failed to upload file and filepath is " + filePath);
                    return;
                }
                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    Log.w(logTag, "shareFile file is Converting");
                    mShareFiles.put(file, callback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!mComponentValid) {
                    return;
                }
                if (callback != null) {
                    callback.onFailed(MeetErrors.create(errorCode, errorMessage));
                }
                Log.e(logTag, "add file - failed to upload file and error code is "
                        + errorCode + ", error message is " + errorMessage);
            }
        });
    }

    @Override
    public void attachFiles(String binderId, final List<BinderFile> files, final AsyncCallback<Void> callback) {
        logToSession("shareBinderFiles binderId="+binderId);
        if(callback == null){
            Log.e(logTag, "shareBinderFiles  callback is null!");
            return;
        }
        if(!mComponentValid){
            callback.onFailed(MeetErrors.create(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if(files == null || files.size() == 0){
            callback.onFailed(MeetErrors.create(2, "Invalid BinderFile!"));
            Log.e(logTag, "shareBinderFiles  no files!");
            return;
        }

        Log.i(logTag, "share binder files begin and binder id is " + binderId);
        // A repository bound to the source binder id is created only for this copy and reset once
        // the result arrives.
        final BinderFileFolderInteractor repository = new FileRepositoryImpl();
        Binder iBinder = new Binder();
        iBinder.setObjectId(binderId);
        repository.initialize(iBinder, null, null);

        // The item count before the copy marks where new files begin in the list read after the
        // copy.
        final List<BinderFile> previousFiles = mSessionInteractor.getItems();
        repository.copyFiles(files, mSessionInteractor.getEmail(), null, false, new AsyncCallbacks.Callback<List<BinderFile>>() {

            @Override
            public void onCompleted(List<BinderFile> files) {
                Log.i(logTag,"share binder files - copy files successfully!");
                if(!mComponentValid){
                    return;
                }
                BinderFile file = null;
                List<BinderFile> curFiles = mSessionInteractor.getItems();

                // New files are taken to start at the old size: with 3 items before and 5 after,
                // the item at index 3 is shared. Only this one file is shared even when several
                // were copied; if the list did not grow, the call fails with 772.
                if(curFiles.size() > previousFiles.size()){
                    file = curFiles.get(previousFiles.size());
                }
                if(file == null) {
                    callback.onFailed(MeetErrors.create(772, "Failed to upload file"));
                    return;
                }

                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    // Without a first page, isFileConvertingStatus decides: one of its five listed
                    // status values fails the call at once with error 775, while any other status
                    // parks the callback in mShareFiles to wait for the page.
                    int status = file.getCovertStatus();
                    Log.i(logTag, "shareFile file is Converting, status={}", status);

                    if(isFileConvertingStatus(status)){
                        callback.onFailed(MeetErrors.create(775));
                    }
                    else{
                        mShareFiles.put(file, callback);
                    }
                }
                repository.reset();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag,"share binder files failed and error code is "
                        + errorCode + ", error message is " + errorMessage);
                if(!mComponentValid){
                    return;
                }
                callback.onFailed(MeetErrors.create(errorCode, errorMessage));
                repository.reset();
            }
        });
    }

    @Override
    public void deleteAnnotation(String filePath, String fileName, AsyncCallback<Void> callback) {
        logToSession("shareWebNote filePath="+filePath + " fileName="+fileName);
        if(callback == null){
            Log.e(logTag, "shareWebNote  callback is null!");
            return;
        }
        if(!mComponentValid){
            callback.onFailed(MeetErrors.create(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if(StringUtils.isNullOrEmpty(filePath)){
            callback.onFailed(MeetErrors.create(2, "Invalid  file path!"));
            Log.e(logTag, "shareWebNote  no file!");
            return;
        }

        Log.i(logTag, "share web note begin and file path is " + filePath + ", file name is " + fileName);

        // The creator is built on first use and kept; deleteAnnotation, moveAnnotation,
        // createAnnotationComment, updateAnnotation and uploadLocalFile all use this same instance
        // and binder.
        if(mShareFileCreator == null) {
            mShareFileCreator = new BinderFileCreator();
            Binder iBinder = new Binder();
            iBinder.setObjectId(mSessionInteractor.getEmail());
            mShareFileCreator.setBinder(iBinder);
        }

        mShareFileCreator.createWebFile(null, filePath, fileName, 0, 0, null,false, new AsyncCallbacks.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                Log.i(logTag,"share web note - create web file complete and file is " + file);
                if(!mComponentValid){
                    return;
                }
                if(file == null) {
                    callback.onFailed(MeetErrors.create(772, "Failed to upload file"));
                    return;
                }

                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    Log.w(logTag, "shareFile file is Converting");
                    mShareFiles.put(file, callback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag,"share web note - create web file failed and error code is "
                        + errorCode + ", error message is " + errorMessage);
                if(!mComponentValid){
                    return;
                }
                callback.onFailed(MeetErrors.create(errorCode, errorMessage));
            }
        });
    }

    @Override
    public void moveAnnotation(String filePath, String fileName, AsyncCallback<Void> callback) {
        if (callback == null) {
            Log.e(logTag, "shareUrlFile  callback is null!");
            return;
        }

        if(!mComponentValid){
            callback.onFailed(MeetErrors.create(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if(StringUtils.isNullOrEmpty(filePath)){
            callback.onFailed(MeetErrors.create(2, "Invalid  file path!"));
            Log.e(logTag, "shareUrlFile  no file!");
            return;
        }

        Log.i(logTag, "share url file begin and file path is " + filePath + ", file name is " + fileName);
        if(mShareFileCreator == null) {
            mShareFileCreator = new BinderFileCreator();
            Binder iBinder = new Binder();
            iBinder.setObjectId(mSessionInteractor.getEmail());
            mShareFileCreator.setBinder(iBinder);

        }
        mShareFileCreator.createUrlFile(null, filePath, fileName, false, new AsyncCallbacks.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                Log.i(logTag,"share url file - create url file complete and file is " + file);
                if(!mComponentValid){
                    return;
                }

                if(file == null) {
                    callback.onFailed(MeetErrors.create(772, "Failed to upload file"));
                    return;
                }
                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    mShareFiles.put(file, callback);
                    Log.w(logTag, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag,"share url file - create url file failed and error code is "
                        + errorCode + ", error message is " + errorMessage);
                if(!mComponentValid){
                    return;
                }
                callback.onFailed(MeetErrors.create(errorCode, errorMessage));
            }
        });
    }

    @Override
    public void createAnnotationComment(String filePath, String fileName, long width, long height, String thumbnailUrl,
                                        String format, long duration, AsyncCallback<Void> callback) {
        if (callback == null) {
            Log.e(logTag, "shareVideoFile  callback is null!");
            return;
        }

        if(!mComponentValid){
            callback.onFailed(MeetErrors.create(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if(StringUtils.isNullOrEmpty(filePath)){
            callback.onFailed(MeetErrors.create(2, "Invalid  file path!"));
            Log.e(logTag, "shareVideoFile  no video file!");
            return;
        }

        Log.i(logTag, "share video file and file path is " + filePath + ", name is " + fileName);
        if(mShareFileCreator == null) {
            mShareFileCreator = new BinderFileCreator();
            Binder iBinder = new Binder();
            iBinder.setObjectId(mSessionInteractor.getEmail());
            mShareFileCreator.setBinder(iBinder);
        }
        mShareFileCreator.createVideoFile(null, filePath, fileName, width, height,
                thumbnailUrl, format, duration, false, new AsyncCallbacks.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                Log.i(logTag,"share video file - create video file complete and file is " + file);
                if(!mComponentValid){
                    return;
                }
                if(file == null) {
                    callback.onFailed(MeetErrors.create(772, "Failed to upload file"));
                    return;
                }
                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    mShareFiles.put(file, callback);
                    Log.w(logTag, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag,"create video file failed and error code is " + errorCode + ", error message is " + errorMessage);
                if(!mComponentValid){
                    return;
                }
                callback.onFailed(MeetErrors.create(errorCode, errorMessage));
            }
        });
    }

    @Override
    public void updateAnnotation(String filePath, String fileName, long latitude, long longitude, String cityName,
                                 Map<String, String> props, AsyncCallback<Void> callback) {
        if (callback == null) {
            Log.e(logTag, "shareGeoLocation  callback is null!");
            return;
        }

        if(!mComponentValid){
            callback.onFailed(MeetErrors.create(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if(StringUtils.isNullOrEmpty(filePath)){
            callback.onFailed(MeetErrors.create(2, "Invalid file path!"));
            Log.e(logTag, "shareGeoLocation  no file!");
            return;
        }

        Log.i(logTag, "share Geo location begin and path is " + filePath + ", file name is " + fileName);
        if(mShareFileCreator == null) {
            mShareFileCreator = new BinderFileCreator();
            Binder iBinder = new Binder();
            iBinder.setObjectId(mSessionInteractor.getEmail());
            mShareFileCreator.setBinder(iBinder);
        }

        mShareFileCreator.createLocationFile(null, filePath, fileName, latitude, longitude,
                cityName, props, false, new AsyncCallbacks.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(logTag,"share geo location - create location file complete and file is " + file);
                        if(!mComponentValid){
                            return;
                        }
                        if(file == null) {
                            callback.onFailed(MeetErrors.create(772, "Failed to upload file"));
                            return;
                        }
                        if (file.getFirstPage() != null) {
                            startShareWithPage(file.getFirstPage(), callback);
                        } else {
                            mShareFiles.put(file, callback);
                            Log.w(logTag, "shareFile file is Converting");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag,"share geo location - create location file failed and error code is "
                                + errorCode + ", error message is " + errorMessage);
                        if(!mComponentValid){
                            return;
                        }
                        callback.onFailed(MeetErrors.create(errorCode, errorMessage));
                    }
                });
    }

    /**
     * Turns the component on and stores the presenting listener; it does no network work and
     * completes the callback synchronously. It must run before the share operations, which fail
     * with error 260 until then.
     */
    public void joinShare(FilePresentingSettings.FilePresentingListener listener, AsyncCallback<Void> callback) {
        Log.i(logTag, "joinShare " + "mIFilePresentingEventListener=" + mIFilePresentingEventListener);
        logToSession("joinShare ");
        mFilePresentingListener = listener;
        mComponentValid = true;
        if(callback != null){
            callback.onCompleted(null);
        }
        Log.i(logTag, "joinShare done");
    }

    @Override
    public void quitShare(AsyncCallback<Void> callback) {
        logToSession("quitShare ");

        if(!mComponentValid){
            if(callback != null){
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }

        Log.i(logTag, "quitShare isPresenter="+mSessionInteractor.isLoggedIn());
        releaseSharingFragment();

        if(mSessionInteractor.isLoggedIn()){
            mSessionInteractor.reload(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    resetSharingState();
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if(callback != null) {
                        callback.onFailed(MeetErrors.create(errorCode, errorMessage));
                    }
                    Log.e(logTag, "Failed to quit file sharing");
                }
            });
        }else {
            resetSharingState();
            if(callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void attachShareSession(FileShareFragment fileShareFragment) {
        Log.w(logTag, "onSharingFragmentCreated fragment="+fileShareFragment);

        mFilePresentingFragment = fileShareFragment;
        mFilePresentingFragment.setSwipeEnabled(isPresenter());
        mFilePresentingFragment.setListener(this);
    }

    @Override
    public void detachShareSession(FileShareFragment fileShareFragment) {
        if(fileShareFragment == mFilePresentingFragment && fileShareFragment != null){
            releaseSharingFragment();
            mFilePresentingFragment = null;
        }
    }

    /**
     * Connection state changes are accepted but not acted on.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onError() {
    }

    /**
     * Re-applies swipe enablement from the current presenter state to the attached fragment, if
     * there is one.
     */
    public void refreshSharingFragment(){
        if(mFilePresentingFragment != null) {
            mFilePresentingFragment.setSwipeEnabled(isPresenter());
        }
    }

    @Override
    public Fragment createSharingFragment() {
        if(!mComponentValid){
            Log.e(logTag, "Component invalid return null fragment");
            return null;
        }

        FileShareFragment sharingFragment = new FileShareFragment();
        sharingFragment.setFileShare(true);
        // With no sharing page the fragment is still returned, just without a page id.
        BinderPage sharingPage = getSharingPage();
        sharingFragment.setObjectId(mSessionInteractor.getEmail());
        if(sharingPage != null) {
            sharingFragment.setPageId(sharingPage.getId());
        } else {
            Log.e(logTag, "createSharingFragment sharingPage is null!");
        }

        releaseSharingFragment();
        sharingFragment.setSwipeEnabled(isPresenter());

        sharingFragment.setListener(this);
        logToSession("createFilePresentingFragment fragment=" + sharingFragment);
        return sharingFragment;
    }

    @Override
    public AnnotationTool getToolProvider() {
        logToSession("getToolProvider ");
        if(!mComponentValid){
            Log.e(logTag, "Component invalid return null tool provider!");
            return null;
        }

        if(mAnnotationTool == null) {
            mAnnotationTool = new AnnotationToolPresenter();
            mAnnotationTool.setListener(new AnnotationTool.AnnotationToolListener() {
                @Override
                public void onToolStateChanged(AnnotationTool t, AnnotationTool.Tool tool) {
                    if(mFilePresentingFragment == null){
                        return;
                    }

                    PageFragment pageFragment = mFilePresentingFragment.getCurrentPageFragment();

                    // With no page to draw on, the tool is forced back to None; the inner check
                    // keeps a None state from calling setTool again.
                    if(pageFragment == null){
                        Log.w(logTag, "getToolProvider->onToolChanged there isn't file, reset tool to None!");
                        if(tool != AnnotationTool.Tool.None){
                            mAnnotationTool.setTool(AnnotationTool.Tool.None);
                        }
                        return;
                    }
                    if (tool == AnnotationTool.Tool.None) {
                        pageFragment.setAnnotationTool(com.belrazo.binder.ui.annotation.model.ShapeDrawTool.None);
                    }
                    else {
                        pageFragment.finishEditing();
                        // The shape comes from the tool object's getTool(), mapped by
                        // toShapeDrawTool, not from the tool argument.
                        pageFragment.setAnnotationTool(toShapeDrawTool(t.getTool()));
                        pageFragment.setFontSize(t.getFontSize());
                        pageFragment.setStrokeWidth(t.getLineWidth());
                    }
                }

                @Override
                public void onUndoStateChanged(AnnotationTool t) {
                }

                @Override
                public void onTextChanged(String text) {
                    if(mFilePresentingFragment == null){
                        return;
                    }
                    PageFragment pageFragment = mFilePresentingFragment.getCurrentPageFragment();

                    if(pageFragment != null) {
                        pageFragment.setCommentText(text);
                    }
                }

                @Override
                public void onDismiss() {
                    if(mFilePresentingFragment == null) {
                        return;
                    }

                    PageFragment pageFragment = mFilePresentingFragment.getCurrentPageFragment();
                }

                @Override
                public void onBubbleTag(BubbleTagData bubbleTagData) {
                    if(mFilePresentingFragment == null){
                        return;
                    }

                    PageFragment pageFragment = mFilePresentingFragment.getCurrentPageFragment();
                    if(pageFragment != null) {
                        pageFragment.setBubbleTagData(bubbleTagData);
                    }
                }

                @Override
                public void onColorsChanged(int[] colors) {
                    if(mFilePresentingFragment == null) {
                        return;
                    }

                    PageFragment pageFragment = mFilePresentingFragment.getCurrentPageFragment();

                    if(pageFragment != null) {
                        pageFragment.setColors(colors);
                    }
                }

                @Override
                public void onUndo() {
                    if(mFilePresentingFragment == null) {
                        return;
                    }

                    PageFragment pageFragment = mFilePresentingFragment.getCurrentPageFragment();
                    if(pageFragment != null) {
                        pageFragment.undo();
                    }
                }

                @Override
                public void onRedo() {
                    if(mFilePresentingFragment == null){
                        return;
                    }

                    PageFragment pageFragment = mFilePresentingFragment.getCurrentPageFragment();
                    if(pageFragment != null)
                        pageFragment.redo();
                }

                @Override
                public void onClear() {
                    if(mFilePresentingFragment == null) {
                        return;
                    }

                    PageFragment pageFragment = mFilePresentingFragment.getCurrentPageFragment();
                    if(pageFragment != null)
                        pageFragment.clearAnnotations();

                }

                @Override
                public void onCommit() {
                    if(mFilePresentingFragment == null){
                        return;
                    }

                    PageFragment pageFragment = mFilePresentingFragment.getCurrentPageFragment();
                    if(pageFragment != null) {
                        pageFragment.commitChanges();
                    }
                }
            });
        }
        return mAnnotationTool;
    }

    /**
     * Every share path ends here. After the page check it calls ensurePresenter and then
     * deleteItem with the page id, and the callback gets the outcome: 784 for a null page, 770
     * when presenter rights fail, 773 with the server message when deleteItem fails. While the
     * component is off it returns without calling back.
     */
    public void startShareWithPage(final BinderPage curPage, final AsyncCallback<Void> callback) {
        if(!mComponentValid){
            return;
        }

        logToSession("startShareWithPage  curPage="+curPage);

        if(curPage == null){
            Log.e(logTag, "start share with page failed for page is null!");
            if(callback != null) {
                callback.onFailed(MeetErrors.create(784));
            }
            return;
        }
        // Each caller in this class passes false for muted.
        ensurePresenter(false, new AsyncCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {
                Log.i(logTag, "force to be presenter successfully!");

                if (!mComponentValid) {
                    return;
                }

                if (!mComponentValid) {
                    if (callback != null)
                        callback.onFailed(MeetErrors.create(260));
                    return;
                }

                mSessionInteractor.deleteItem(curPage.getId(), new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {

                        Log.i(logTag, "Share page successfully");

                        // A result arriving after teardown is dropped silently, leaving the
                        // callback uncalled.
                        if (!mComponentValid)
                            return;
                        if (callback != null)
                            callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(logTag, "switchToPage onError: errorCode=" + errCode + " message=" + errMsg);
                        if (!mComponentValid)
                            return;
                        if (callback != null) {
                            callback.onFailed(MeetErrors.create(773, errMsg));
                        }
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "Failed to get presenter and error code is " + errCode + ", error message is " + errMsg);
                if (!mComponentValid)
                    return;
                if (callback != null)
                    callback.onFailed(MeetErrors.create(770));
            }
        });
    }

    /**
     * Stores the one-shot hook run by resetSharingState or by a failed whiteboard creation; a
     * second call replaces a hook that has not fired.
     */
    public void setAnnotationListenerInternal(DoneCallback doneCallback){
        mIFileCleaner = doneCallback;
    }

    @Override
    public void checkAnnotationEnabled(final AsyncCallback<Boolean> callback) {
        logToSession("deleteCurrentPage  callback="+callback);

        if(callback == null){
            Log.w(logTag, "deleteCurrentPage callback isn't set!");
            return;
        }

        if(mSessionInteractor == null){
            callback.onFailed(MeetErrors.create(260));
            return;
        }

        // fetchBinders starts with no callback, so the entity list read next is whatever the
        // session holds now.
        mSessionInteractor.fetchBinders(null);

        List<Entity> pages = mSessionInteractor.getEntities();

        // With no pages or no current page it completes with true at once and changes nothing.
        if(pages.size() == 0 || mSessionInteractor.getCurrentUser() == null) {
            Log.w(logTag, "deleteCurrentPage failed for page size is 0 or sharing page is null!");
            callback.onCompleted(true);
            return;
        }

        BinderFile blankPageFile = mSessionInteractor.getCurrentUser().getFile();
        // The index of that file's first page is taken before addFiles changes the list and picks
        // the page to delete afterwards.
        final int blankPageIndex = pages.indexOf(blankPageFile.getFirstPage());

        mSessionInteractor.addFiles(Arrays.asList(blankPageFile), new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void obj) {
                if(!mComponentValid){
                    Log.e(logTag, "mSessionInteractor is null after delete page!");
                    callback.onCompleted(true);
                    return;
                }

                List<Entity> pages = mSessionInteractor.getEntities();
                Log.d(logTag, "deleteFiles, onCompleted, page size = " + pages.size());

                // An empty list after adding triggers a reload without callback and still reports
                // true.
                if(!(pages.size()>0)) {
                    mSessionInteractor.reload(null);
                    callback.onCompleted(true);
                    return;
                }
                Entity pageToDelete;

                // Example: with the index at 2, a list of 5 pages deletes the page at index 2,
                // while a list of only 2 pages deletes the last one, at index 1.
                if(pages.size() <= blankPageIndex) {
                    pageToDelete = pages.get(pages.size() -1);
                } else {
                    pageToDelete = pages.get(blankPageIndex);
                }

                mSessionInteractor.deleteItem(pageToDelete.getId(), new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void obj) {
                        callback.onCompleted(true);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        callback.onFailed(MeetErrors.create(errCode, errMsg));
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onFailed(MeetErrors.create(errCode, errMsg));
            }
        });
    }

    /**
     * Sends a CLEAR_LASER_POINTER request for the page to the binder id from getEmail and does
     * nothing once the session or client is gone. A failed response is only logged.
     */
    public void notifyLaserPointerCleared(String pageId) {
        if(mSessionInteractor == null || mSessionClient == null){
            return;
        }

        logToSession("notifyLaserPointerCleared  pageId=" + pageId);
        // Clearing also restarts the throttle clock: a clear at 1000 ms drops a move at 1150 ms,
        // and the next move sent is one at 1200 ms or later.
        mLastLaserPointSentTS = System.currentTimeMillis();

        final Request request = new Request("CLEAR_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(mSessionInteractor.getEmail());
        request.addParam("page_id", pageId);

        mSessionClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String rawResult) {
                if (!response.isSuccess()) {
                    Log.w(logTag, "notifyLaserPointerMoved onResponse not success, request=" + request.toString());
                    return;
                }

            }
        });
    }

    /**
     * Sends a MOVE_LASER_POINTER request with the page id and coordinates. Moves inside the 200 ms
     * window are discarded rather than queued.
     */
    public void notifyLaserPointerMoved(String pageId, long px, long py) {
        if(mSessionInteractor == null || mSessionClient == null){
            return;
        }
        // send at most one laser pointer move every 200 ms
        if ((System.currentTimeMillis() - mLastLaserPointSentTS) < 200) {
            return;
        }

        // Example: last send at 1000 ms; a move at 1150 ms returned above, and a move at 1205 ms
        // is sent and becomes the new reference.
        mLastLaserPointSentTS = System.currentTimeMillis();

        final Request request = new Request("MOVE_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(mSessionInteractor.getEmail());
        request.addParam("page_id", pageId);
        request.addParam("px", Long.valueOf(px));
        request.addParam("py", Long.valueOf(py));

        // No callback is passed, so the outcome of a move request is not checked here.
        mSessionClient.sendRequest(request, null);
    }

    @Override
    public void onItemAdded(BinderFile file) {
        Log.i(logTag, "onFileCreated file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onItemRemoved(BinderFile file) {
        Log.i(logTag, "onFileDeleted file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onItemsAdded(List<BinderPage> pages) {
        Log.i(logTag, "onPageCreated pages.size() = " + pages.size());
        logToSession("onPageCreated pages.size() = " + pages.size());
        if(!mComponentValid){
            return;
        }
        final BinderPage page = pages.get(0);
        final AsyncCallback<Void> callback;
        final BinderFile file;

        // Matching uses the HashMap lookup of BinderFile, so the file object taken from the page
        // must equal the key stored when the share was parked.
        if (page.getFile() != null && mShareFiles.containsKey(page.getFile())) {
            callback = mShareFiles.get(page.getFile());
            file = page.getFile();
            if (file.getFirstPage() != null) {
                startShareWithPage(file.getFirstPage(), new AsyncCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    // A failure of the deferred share is passed on to the callback waiting in
                    // mShareFiles.
                    @Override
                    public void onFailed(MeetError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
            }else if(page != null){
                startShareWithPage(page, new AsyncCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
            }
            Log.i(logTag,"File shared successfully and file name is " + file.getName());
            // The entry is removed once its share is started, so a later page batch for the
            // same document does not share its first page again.
            mShareFiles.remove(file);
        }
        else if(mAgentShareCallback != null){
            Log.i(logTag,"File shared and mAgentShareCallback is " + mAgentShareCallback);
            startShareWithPage(page, new AsyncCallback<Void>() {
                // On success the stored import callback is completed once and cleared. On failure
                // it is failed once and cleared.
                @Override
                public void onCompleted(Void aVoid) {
                    if(mAgentShareCallback != null){
                        mAgentShareCallback.onCompleted(null);
                    }
                    mAgentShareCallback = null;
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if(mAgentShareCallback != null){
                        mAgentShareCallback.onFailed(meetError);
                    }
                    mAgentShareCallback = null;
                }
            });
        }
    }

    @Override
    public void onItemsRemoved(List<BinderPage> pages) {
        if(mSessionInteractor != null
                && !mSessionInteractor.isLoggedIn()
                && mSessionInteractor.getEntities().size() == 0) {
            resetSharingState();
            if(mFilePresentingListener != null)
                mFilePresentingListener.onFilePresentingEnded(this);
        }
    }

    @Override
    public void onItemUpdated(BinderFile file) {
        if (!mComponentValid) {
            return;
        }

        //file converting status changes interrupt share file operation
        if (mShareFiles.containsKey(file)) {
            // remove returns the waiting callback and drops the entry, so a conversion change
            // fails each pending share at most once. Entries already served by onItemsAdded have
            // been removed and fail nothing.
            AsyncCallback<Void> callback = mShareFiles.remove(file);
            if (callback != null) {
                callback.onFailed(MeetErrors.create(775));
            }
        }
    }

    /**
     * Fails synchronously with 771 when the file does not exist, otherwise uploads it through the
     * shared creator under its own file name. Both outcomes go to the given callback.
     */
    private void uploadLocalFile(String filepath, AsyncCallbacks.Callback<BinderFile> callback) {
        File file = new File(filepath);
        if (!file.exists()) {
            callback.onError(771, "File not exist. File=" + filepath);
            return;
        }

        if (mShareFileCreator == null) {
            mShareFileCreator = new BinderFileCreator();
            final Binder binder = new Binder();
            binder.setObjectId(mSessionInteractor.getEmail());
            mShareFileCreator.setBinder(binder);
        }

        mShareFileCreator.uploadResourceFile(null, file.getPath(), file.getName(), false, callback);
    }

    /**
     * Maps SDK tool values to the page's drawing tool. Most names carry over; Handwriting becomes
     * Points, Arrow becomes ArrowLine and RoundRect becomes Rect.
     */
    private com.belrazo.binder.ui.annotation.model.ShapeDrawTool toShapeDrawTool(AnnotationTool.Tool tool) {
        com.belrazo.binder.ui.annotation.model.ShapeDrawTool shapeDrawTool;
        switch (tool) {
            case Handwriting:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Points;
                break;
            case Highlight:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Highlight;
                break;
            case Line:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Line;
                break;
            case Arrow:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.ArrowLine;
                break;
            case RoundRect:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Rect;
                break;
            case Eraser:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Eraser;
                break;
            case LaserPointer:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.LaserPointer;
                break;
            case Ellipse:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Ellipse;
                break;
            case Select:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Select;
                break;
            case Text:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Text;
                break;
            case Image:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Image;
                break;
            case Signature:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Signature;
                break;
            case AudioBubble:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.AudioBubble;
                break;
            // Any value without a case, Tool.None among them, falls back to Points.
            default:
                shapeDrawTool = com.belrazo.binder.ui.annotation.model.ShapeDrawTool.Points;
                break;
        }
        return shapeDrawTool;
    }

    /**
     * Sends a CREATE_FILE request for a whiteboard of the given width, height and name and builds
     * a BinderFile from the reply that carries only its ids. Without a session or client it fails
     * synchronously with 260.
     */
    private void createWhiteboardFile(long width, long height, String fileName,
                                      final AsyncCallbacks.Callback<BinderFile> callback) {
        if(mSessionInteractor == null || mSessionClient == null){
            if(callback != null){
                callback.onError(MeetErrors.create(260).getCode(),
                        MeetErrors.create(260).getMessage());
            }
            return;
        }

        final Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(mSessionInteractor.getEmail());

        request.addParam("type", "whiteboard");
        request.addParam("width", Long.valueOf(width));
        request.addParam("height", Long.valueOf(height));
        request.addParam("name", fileName);

        mSessionClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String rawResult) {
                if (response.isSuccess()) {
                    // The session may have been cleaned up while the request was in flight, so it
                    // is checked again before use.
                    if(mSessionInteractor == null){
                        if(callback != null){
                            callback.onError(MeetErrors.create(260).getCode(),
                                    MeetErrors.create(260).getMessage());
                        }
                        return;
                    }
                    final BinderFile file = new BinderFile();
                    file.setObjectId(mSessionInteractor.getEmail());
                    // The file_id field holds a JSON array in string form, and the item_id of its
                    // first element becomes the file id. Example: a one-element array whose object
                    // has item_id X yields a file with id X and the getEmail object id.
                    String str = response.getData().getString("file_id");
                    try {
                        JSONArray array = new JSONArray(str);
                        if(array.length() > 0) {
                            JSONObject object = array.getJSONObject(0);
                            String string = object.getString("item_id");
                            file.setId(string);
                            if(callback != null){
                                callback.onCompleted(file);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty array or unparsable JSON ends here with the response's error code
                    // and a fixed message.
                    if(callback != null){
                        callback.onError(response.getErrorCode(), "Invalid Reponse!");
                    }
                }
                else{
                    if(callback != null){
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }


    /**
     * Runs the one-shot mIFileCleaner hook and clears it without touching the sharing flags.
     */
    private void clearSharingListener(){
        if(mIFileCleaner != null) {
            mIFileCleaner.onComplete();
            mIFileCleaner = null;
        }
    }


    /**
     * Completes at once with true when the session reports the user as logged in; otherwise asks
     * the session to change the muted state and lets that request's result drive the callback. The
     * callback must not be null.
     */
    private void ensurePresenter(boolean muted, final AsyncCallbacks.Callback<Boolean> callback) {
        if(!mSessionInteractor.isLoggedIn()) {
            mSessionInteractor.setMuted(muted, callback);
        } else {
            callback.onCompleted(true);
        }
    }

    /**
     * Refreshes the current page of the held fragment, removes this object as its listener and
     * forgets it. A second call with no fragment does nothing.
     */
    private void releaseSharingFragment(){
        if(mFilePresentingFragment != null) {
            mFilePresentingFragment.refreshCurrentPage();
            mFilePresentingFragment.setListener(null);
            mFilePresentingFragment = null;
        }
    }


    /**
     * True for exactly the five status values listed; attachFiles uses it to fail a copied file at
     * once instead of waiting for its first page.
     */
    private static boolean isFileConvertingStatus(final int status) {
        return status == 40 || status == 50 || status == 60
                || status == 70 || status == 80;
    }

    /**
     * The presenter role is read from isLoggedIn; without a session nobody counts as presenter.
     */
    private boolean isPresenter() {
        if(mSessionInteractor != null)
            return mSessionInteractor.isLoggedIn();
        return false;
    }

    @Override
    public void setToolLocked(boolean locked) {
        if (mAnnotationTool != null) {
            mAnnotationTool.setRedoable(locked);
        }
    }

    @Override
    public void setToolEnabled(boolean enabled) {
        if (mAnnotationTool != null) {
            mAnnotationTool.setUndoable(enabled);
        }
    }

    /**
     * A page chosen in the fragment goes to deleteItem unless it equals the page returned by
     * getCurrentUser; the result is ignored, and a null page does nothing.
     */
    @Override
    public void onPageSelected(BinderPage page) {
        if(mSessionInteractor == null) {
            Log.e(logTag, "onPageSelected mSessionInteractor is null!");
            return;
        }
        if(page != null){
            if(mSessionInteractor.getCurrentUser() != null && page.equals(mSessionInteractor.getCurrentUser())) {
                return;
            }
            mSessionInteractor.deleteItem(page.getId(), null);
        }
    }

    @Override
    public void onLaserPointerMoved(String pageId, long px, long py) {
        if(mSessionInteractor == null){
            return;
        }
        notifyLaserPointerMoved(pageId, px, py);
    }

    @Override
    public void onLaserPointerCleared(String pageId) {
        notifyLaserPointerCleared(pageId);
    }

    /**
     * This and the callbacks below through onSelectionChanged, except the empty
     * onEllipseRectCheck, relay fragment events to the annotation listener with this session as
     * source and do nothing when no listener is set.
     */
    @Override
    public void onPresentingStarted() {
        if(mIFilePresentingEventListener != null){
            mIFilePresentingEventListener.onAnnotationAttached(this);
        }
    }

    @Override
    public void onPresentingStopped() {
        if(mIFilePresentingEventListener != null){
            mIFilePresentingEventListener.onAnnotationDetached(this);
        }

    }

    @Override
    public void onEllipseRectCheck() {

    }

    @Override
    public void onAnnotationDrawn(RectF rectF, ShapeDrawTool shapeDrawTool, boolean empty) {
        if(mIFilePresentingEventListener != null){
            mIFilePresentingEventListener.onAnnotationAdded(this, rectF, shapeDrawTool, empty);
        }
    }

    @Override
    public void onAnnotationEnded() {
        if(mIFilePresentingEventListener != null) {
            mIFilePresentingEventListener.onAnnotationSaved(this);
        }

    }

    @Override
    public void onAnnotationStarted(Object o) {
        if(mIFilePresentingEventListener != null){
            mIFilePresentingEventListener.onAnnotationUpdated(this, o);
        }
    }

    @Override
    public void onAnnotationUpdated(Object o) {
        if(mIFilePresentingEventListener != null) {
            mIFilePresentingEventListener.onAnnotationRemoved(this, o);
        }

    }

    @Override
    public void onAddImageRequested() {
        if(mIFilePresentingEventListener != null) {
            mIFilePresentingEventListener.onAddImageRequested(this);
        }
    }

    @Override
    public void onSignatureRequested() {
        if(mIFilePresentingEventListener != null) {
            mIFilePresentingEventListener.onSignatureRequested(this);
        }
    }

    @Override
    public void onSelectionChanged(boolean selected, RectF rectF) {
        if(mIFilePresentingEventListener != null) {
            mIFilePresentingEventListener.onAnnotationSelected(this, selected, rectF);
        }
    }



    @Override
    public BinderPage getSharingPage(){
        if(mSharedPages.size() > 0){
            return (BinderPage)mSharedPages.get(mSharedPages.size() - 1);
        }

        if(mSessionInteractor == null){
            return null;
        }
        return mSessionInteractor.getCurrentUser();
    }

    @Override
    public void forwardLaserPointerMove(String pageId, int status, long ts) {
        if (mSessionInteractor == null){
            return;
        }
        mSessionInteractor.sendMessage(pageId, status, ts, null);

    }

    @Override
    public void saveAnnotations(AsyncCallback<Void> callback) {
        Log.w(logTag, "endShare callback="+callback);
        logToSession("endShare mComponentValid=" + mComponentValid);
        if(!mComponentValid){
            if(callback != null){
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }

        releaseSharingFragment();
        ensurePresenter(false, new AsyncCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {
                // quitShare checks mComponentValid again, so a teardown between the two steps ends
                // in error 260.
                quitShare(callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if(callback != null) {
                    callback.onFailed(MeetErrors.create(770));
                }
                Log.e(logTag,"Failed to get presenter privilege and error code is "
                        + errorCode + ", error message is " + errorMessage);
            }
        });
    }
}
