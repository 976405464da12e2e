/*
 * Runs the document-signing page: it holds one Binder and its current SignatureFile, sends
 * requests to binder, file, page and flow services, and reports results to a SignDocumentView
 * through asynchronous callbacks. attachData builds the models that attachView and nearly every
 * later method use, and release tears them down and drops the bus registration. Binder load
 * callbacks (setLoading, onUpToDate) set binderLoaded and rerun initSignFields once initSign has
 * stored a file; that run fills signedElements and elementPageMap, which the element navigation
 * methods read. Otto bus events drive file picking, adding signers, copying and e-mailing public
 * links. Because the view can detach while a request is pending, most callbacks check view for
 * null first.
 */
package com.belrazo.binder.ui.pageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.core.ErrorListener;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderFileService;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.FlowController;
import com.belrazo.binder.model.service.FlowManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PageLoader;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.page.signature.SignatureUtils;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.parceler.Parcels;

public class SignaturePagePresenter implements SignDocumentPresenter, BinderFileFolderInteractor.FolderSubscriptionListener, BinderFileFolderInteractor.FileFolderListener, BinderInteractor.BinderListener, FileActionListener {
    private static final String TAG = "n";

    /**
     * Whitelist of page types. It is sent to the file picker as page_type_white_list and is the
     * only set isSupportedPageType accepts: type 50 passes and type 70 fails.
     */
    private static final Integer[] pageTypes = new Integer[]{0, 10, 20, 50, 60};

    private SignDocumentView view;
    private PageLoader elementModel;
    private Binder binder;
    /**
     * Holds the last tag list stored by a getSvgTags success, paired with elementsPage so
     * getSvgTags hands it out only for the same page. release clears it to null.
     */
    private AtomicReference<List<SvgTag>> elementsRef = new AtomicReference<>();
    private BinderPage elementsPage;

    /**
     * Converted PDF of the last SignatureFile passed to requestPublicViewUrl. Bus event 112 with
     * result code 2 e-mails its link, then clears it on success and on failure alike, so the link
     * goes out at most once.
     */
    private Attachment convertedPdf = null;
    /**
     * Set to the single page of the last successful requestPagePublicUrl. Event 112 with result
     * code 1 e-mails links for it, then resets it to null.
     */
    private List<BinderPage> emailPages = null;
    /**
     * Stored by initSign and completed at the end of each initSignFields run that finds the binder
     * loaded or local.
     */
    private ApiCallbacks.Callback<Void> initCallback;
    /**
     * Filled from the has_board_owner_delegate entry of fetchOwnerCap in onUpToDate. It stays
     * false until that reply arrives and hasBoardOwnerDelegate returns it.
     */
    private boolean hasBoardOwnerDelegate;
    /**
     * Holds at most one document, the last one shared by the non-signature path of
     * requestPublicViewUrl. Event 112 with result code 3 e-mails it and leaves it in place.
     */
    private List<BinderFile> publicViewDocuments = new ArrayList<>();
    /**
     * The signature file being worked on. It is set by initSign, reloadPages, prepareSignFile and
     * both createSign methods, and read by the signing, navigation and file-update methods.
     */
    private SignatureFile signatureFile;
    /**
     * Set just before a SignatureFile delete is sent from deleteFile and cleared when it succeeds.
     * onSignatureFilesDeleted ignores that file's own deletion so the view is not sent
     * onSignatureChanged for it.
     */
    private SignatureFile pendingDeleteSignature;
    /**
     * Elements whose signee id matches signatureFile's own signee, added by the element callbacks
     * of initSignFields. getPreviousElement and getNextElement walk this list, so it must exist
     * once signatureFile is set.
     */
    private List<SignatureElement> signedElements;
    /**
     * Scratch flags for mode 4 of areAllElementsSigned, reset at the start of each call and
     * written by the retrieval callbacks there.
     */
    private boolean hasSignedElements = false;
    private boolean allSigned = false;
    /**
     * Tag map taken from fetchOwnerCap in onUpToDate. While it is null, isCopyMoveAllowed,
     * isTodoShown and isShareShown fall back to their permissive answers.
     */
    private Map<String, String> binderTags;
    /**
     * Permission sets filled by fetchBinderPrivileges, from the reply or from fixed masks on
     * error. getSignerInfo picks one of them by the binder's access type.
     */
    private PermissionFlags viewerPrivileges;
    private PermissionFlags ownerPrivileges;
    private PermissionFlags editorPrivileges;
    /**
     * Maps each element in signedElements to the page it was found on, for getPageForElement. It
     * is rebuilt on every initSignFields run.
     */
    private Map<SignatureElement, BinderPage> elementPageMap;
    private String binderId;
    /**
     * Set by startSignWithAnnotation and passed to every createSignatureFile call made by the
     * create and prepare methods.
     */
    private boolean signWithAnnotation;
    private BinderInteractor binderModel;
    private BinderFileFolderInteractor fileModel;
    /**
     * Subscription to one flow's activity updates, used to keep the comment count current.
     * subscribeFlowActivities replaces it and release unsubscribes it.
     */
    private FlowController pageInfoRequest;
    /**
     * Page subscriber made by subscribeElementUpdates, which addPositionComment and moveComment
     * call before using this field. detachView resets it.
     */
    private ElementSubscriber elementSubscriber;
    /**
     * onPendingFileRemoved compares removed files against this and clears it on a match.
     */
    private BinderFile pendingFile;
    /**
     * True while submitSignatureFile is in flight, and also after onSignatureFilesUpdated sees the
     * file finished elsewhere; in both cases it stops that branch from telling the view again.
     */
    private boolean submitting = false;
    /**
     * Palettes from setSignerColors. initSignFields reads both with one index limited only by
     * fillColors.length, so strokeColors must be at least as long as fillColors.
     */
    private String[] fillColors;
    private String[] strokeColors;
    /**
     * Becomes true on the first load event that counts (an up-to-date setLoading, or onUpToDate).
     * release sets it back to false.
     */
    private boolean binderLoaded = false;

    /**
     * Must run before attachView: it creates elementModel, binderModel and fileModel, records
     * binderId, and registers on the bus so onSubscribeEvent gets events.
     */
    @Override
    public void attachData(Binder binder) {
        this.binder = binder;
        // Each attach creates new model objects, and this presenter is passed into both setBinder
        // and fileModel.initialize.
        this.elementModel = new BinderFileService();
        this.elementModel.setBinder(binder, this);

        this.binderModel = new BinderModelImpl();
        fileModel = new FileRepositoryImpl();
        fileModel.initialize(this.binder, null, this);
        this.binderId = binder.getObjectId();
        BusProvider.getBus().register(this);
    }

    /**
     * Undoes attachData. Each model is cleaned up and nulled so later null checks skip it. Methods
     * that call binderModel or elementModel without a check must not run after this. The view
     * itself is dropped by detachView, not here.
     */
    @Override
    public void release() {
        if (elementModel != null) {
            elementModel.cleanup();
            elementModel = null;
        }
        if (binderModel != null) {
            binderModel.release();
            binderModel = null;
        }
        if (fileModel != null) {
            fileModel.reset();
            fileModel = null;
        }
        if (pageInfoRequest != null) {
            pageInfoRequest.unsubscribeAll();
            pageInfoRequest = null;
        }

        // Clearing signatureFile and initCallback means a later load event cannot rerun
        // initSignFields for the old file.
        pendingFile = null;
        signatureFile = null;
        initCallback = null;
        binderLoaded = false;
        convertedPdf = null;
        emailPages = null;
        elementsRef.set(null);
        BusProvider.getBus().unregister(this);
    }

    /**
     * attachData must come first, since binderModel and binderId are set there. Local binders
     * subscribe to files at once, remote ones in setLoading.
     */
    @Override
    public void attachView(SignDocumentView view) {
        // binderModel must already exist, so attachData has to come first or this throws.
        // switchBinderById loads the binder whose id attachData stored, and this presenter is
        // registered as its BinderListener.
        this.view = view;
        binderModel.setListeners((BinderInteractor.BinderListener) this);
        binderModel.switchBinderById(binderId, null);
        if (binder.isLocal()) {
            if (fileModel != null) {
                fileModel.subscribeSignatureFiles(null);
            }
        }
    }

    /**
     * Drops only view-bound state: the position-comment subscriber and the view. The models stay,
     * so the presenter can be attached to a new view. Every pending callback then skips its UI
     * work.
     */
    @Override
    public void detachView() {
        if (elementSubscriber != null) {
            elementSubscriber.reset();
            elementSubscriber = null;
        }

        view = null;
    }

    /*************************
     * Binder Event Listener
     **************************/
    @Override
    public void setLoading(boolean upToDate) {
        Log.i(TAG, "onBinderLoadSuccess: upToDate={}", upToDate);
        // Privileges are refreshed on every load report, whether or not the data is up to date.
        fetchBinderPrivileges();
        // Remote binders start their signature-file subscription here; attachView already does it
        // for local binders.
        if (fileModel != null) {
            fileModel.subscribeSignatureFiles(null);
        }

        if (binderModel != null) {
            // Members and bots go straight to the view when they arrive. Errors are dropped, so
            // the view keeps whatever lists it already had.
            binderModel.fetchMembers(new ApiCallbacks.Callback<List<BoardMember>>() {
                @Override
                public void onCompleted(List<BoardMember> members) {
                    onSuccess(members);
                }

                public void onSuccess(List<BoardMember> members) {
                    if (view != null) {
                        view.setMembers(members);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });

            binderModel.fetchBots(new ApiCallbacks.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> entries) {
                    onSuccess(entries);
                }

                public void onSuccess(List<Bot> entries) {
                    if (view != null) {
                        view.setBinderEntries(entries);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }

        // Only an up-to-date load marks the binder loaded here; otherwise onUpToDate does
        // it. Either path runs initSignFields if initSign came first.
        if (upToDate) {
            binderLoaded = true;
            if (signatureFile != null) {
                initSignFields();
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.d(TAG, "onBinderLoadFailed==" + errorMessage);

    }

    @Override
    public void onUpToDate() {
        // Reads the delegate flag and the tag map from fetchOwnerCap. fetchBinderPrivileges reads
        // the privilege entries from a separate call.
        if (binderModel != null) {
            binderModel.fetchOwnerCap(new ApiCallbacks.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> stringObjectMap) {
                    onSuccess(stringObjectMap);
                }

                public void onSuccess(Map<String, Object> stringObjectMap) {
                    // If a key is missing, the earlier value is kept. Values are cast to Boolean
                    // and to Map<String, String>.
                    if (stringObjectMap.containsKey("has_board_owner_delegate")) {
                        hasBoardOwnerDelegate = (boolean) stringObjectMap.get("has_board_owner_delegate");
                    }

                    if (stringObjectMap.containsKey("tags")) {
                        binderTags = (Map<String, String>) stringObjectMap.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }

        // The guard keeps initSignFields from running a second time when setLoading
        // already marked the binder loaded.
        if (!binderLoaded) {
            binderLoaded = true;
            if (signatureFile != null) {
                initSignFields();
            }
        }
    }

    @Override
    public void onFatalError(int errorCode, String errorMessage) {
        Log.d(TAG, "onBinderUpToDateFailed==" + errorMessage);
    }

    @Override
    public void onBoardUpdated() {

    }

    /**
     * Any added members, including an empty list, make the view show signing as complete. Update
     * and removal callbacks do nothing.
     */
    @Override
    public void onMembersAdded(List<BoardMember> members) {
        if (view != null) {
            view.showSigningComplete();
        }
    }

    @Override
    public void onMembersUpdated(List<BoardMember> members) {

    }

    @Override
    public void onMembersRemoved(List<BoardMember> members) {

    }

    @Override
    public void onUserTyping(BoardMember member, long accessTime) {

    }

    @Override
    public void onBoardDeleted() {
        if (view != null) {
            view.closeView();
        }
    }

    @Override
    public void onUserEntered(BinderInteractor.BinderEvent event) {
    }

    @Override
    public void onThumbnailUpdated() {
    }


    /**
     * Shares one page. A file-based page is sent as its file in the documents list with pages left
     * null; any other page is sent in the pages list with documents null. Progress is hidden on
     * both outcomes.
     */
    @Override
    public void requestPagePublicUrl(final BinderPage page) {
        if (view != null) {
            view.showProgress();
        }
        List documents = null;
        List pages = null;
        if (page.isFileBased()) {
            documents = Arrays.asList(page.getFile());
        } else {
            pages = Arrays.asList(page);
        }

        // A new interactor with no listeners serves just this request and is not kept.
        BinderFileFolderInteractor fileFolderInteractor = new FileRepositoryImpl();
        fileFolderInteractor.initialize(binder, null, null);
        fileFolderInteractor.requestPublicUrl(documents, pages, new UrlCallback() {
            @Override
            public void onUrlReady(String viewUrl, String previewUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    view.onDocumentShared(page, viewUrl, previewUrl, downloadUrl);
                }
                // Recorded only on success, and even when no view is attached, so a later event
                // 112 with result code 1 can e-mail links for this page.
                emailPages = Arrays.asList(page);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    view.onWarning(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void requestPublicViewUrl(final BinderFile document) {
        // A SignatureFile is shared through its converted PDF, which is also kept for event 112
        // result code 2. On this branch no progress is shown and errors are only logged.
        if (document instanceof SignatureFile) {
            convertedPdf = ((SignatureFile) document).getConvertedPdf();
            binderModel.fetchPublicViewUrl(convertedPdf, new UrlCallback() {
                @Override
                public void onUrlReady(String viewUrl, String previewUrl, String downloadUrl) {
                    if (view != null) {
                        view.onDocumentShared(document, viewUrl, previewUrl, downloadUrl);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {

            if (view != null) {
                view.showProgress();
            }
            // Other documents use a fresh file interactor built on binderModel's binder.
            // publicViewDocuments is replaced only when a view is attached at the time of success.
            BinderFileFolderInteractor fileFolderInteractor = new FileRepositoryImpl();
            fileFolderInteractor.initialize(binderModel.getBinder(), null, null);
            fileFolderInteractor.requestPublicUrl(document, new UrlCallback() {
                @Override
                public void onUrlReady(String viewUrl, String previewUrl, String downloadUrl) {
                    if (view != null) {
                        view.hideProgress();
                        publicViewDocuments.clear();
                        publicViewDocuments.add(document);
                        view.onDocumentShared(document, viewUrl, previewUrl, downloadUrl);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.onFileShareError(errorCode, errorMessage);
                    }
                }
            });
        }

    }


    @Override
    public void onRotateRequested(BinderPage page) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        if (!BinderItemUtils.isShareable(page)) {
            Log.w(TAG, "The page cannot be rotated!");
            return;
        }
        // Pages that carry elements or comments are handed to view.confirmRotate and are not
        // rotated here. Only pages with neither are rotated at once, through rotatePage.
        if (page.getElementsCount() > 0 || page.getCommentsCount() > 0) {
            if (view != null) {
                view.confirmRotate(page);
            }
            return;
        }

        rotatePage(page);
    }

    @Override
    public void rotatePage(final BinderPage page) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        // A new subscriber on the page sends a rotation of 90. The outcome is only logged and the
        // view is not called.
        ElementSubscriber elementSubscriber = new PageServiceImpl();
        elementSubscriber.attach(page, null);
        elementSubscriber.rotatePage(90L, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                Log.i(TAG, "rotate() success!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "rotate(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void renamePage(final BinderPage page, final String newName) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        // On success the view gets onRenamed; on failure the error is only logged.
        ElementSubscriber elementSubscriber = new PageServiceImpl();
        elementSubscriber.attach(page, null);
        elementSubscriber.rename(newName, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                Log.i(TAG, "rename(), success!");
                if (view != null) {
                    view.onRenamed();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "rename(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void renameFile(BinderFile document, String newName) {
        if (document == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        String name = newName;
        // The extension is appended unless it ends in digits. For extension pdf, "Report" becomes
        // "Report.pdf"; for mp4, "Clip" is sent unchanged because "4" matches \d+$. With no
        // extension, newName is sent as given.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(document.getExtension())) {
            Pattern pattern = Pattern.compile("\\d+$");
            Matcher matcher = pattern.matcher(document.getExtension());

            if (!matcher.find()) {
                name = newName + "." + document.getExtension();
            }
        }

        BinderFileFolderInteractor fileFolderInteractor = new FileRepositoryImpl();
        fileFolderInteractor.initialize(binder, null, null);
        fileFolderInteractor.renameFile(document, name, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                Log.i(TAG, "renameFile(), success!");
                if (view != null) {
                    view.onRenamed();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void deleteFile(BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        // SignatureFile deletes go through binderModel and close the view on success. Any other
        // file goes through a new file interactor, and the view is not called for it.
        if (file instanceof SignatureFile) {
            pendingDeleteSignature = (SignatureFile) file;
            binderModel.deleteSignatureFile(file, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                    pendingDeleteSignature = null;
                    if (view != null) {
                        view.closeView();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            BinderFileFolderInteractor fileFolderInteractor = new FileRepositoryImpl();
            fileFolderInteractor.initialize(binder, null, null);
            fileFolderInteractor.deleteFiles(Arrays.asList(file), new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                    Log.e(TAG, "deleteFile(), success!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }

    }

    @Override
    public void createTodo(String message, List<String> assignees, final BinderFile document) {
        if (elementModel != null) {
            elementModel.createTodo(message, assignees, new ApiCallbacks.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo todo) {
                    onSuccess(todo);
                }

                public void onSuccess(BinderTodo todo) {
                    if (todo != null) {
                        BinderApi api = new TodoModel();
                        api.attachListener(todo, null);
                        List<Entity> entities = new ArrayList<>();
                        entities.add(document);
                        api.reorderItems(entities, new ApiCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                onSuccess(aVoid);
                            }

                            public void onSuccess(Void aVoid) {
                                Log.i(TAG, "addTodoAttachments: success");
                                api.refresh();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "createReferences(), errorCode={}, message={}", errorCode, errorMessage);
                                api.refresh();
                            }
                        });
                    }
                    if (view != null) {
                        view.onTodoCreated();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createTodo(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.onError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public void createTodoForPage(String message, List<String> assignees, BinderPage page) {
        Log.i(TAG, "createTodo: title={}, page={}", message, page);
        if (page != null) {
            BinderFile document = page.getFile();
            Log.i(TAG, "createTodo: file={}", document);
            if (document != null) {
                createTodo(message, assignees, document);
            }
        }
    }

    @Override
    public void setLocalMode(boolean enabled) {
        // No null check: this must run between attachData and release. The result is only logged.
        elementModel.setLocalMode(enabled, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                Log.i(TAG, "setLocalMode(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "setLocalMode(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void downloadVectorPath(final BinderPage page) {
        if (page == null) {
            return;
        }

        // Pages whose original resource name is null, or ends in .eml or .html, return at once
        // with no progress shown. For example, "notes.html" is skipped.
        String sourceName = page.getOriginalResourceName();
        if (sourceName != null && !sourceName.endsWith(".eml") && !sourceName.endsWith(".html")) {
            if (view != null) {
                view.showProgress();
            }

            page.fetchVector(new Entity.PropertyCallback() {
                @Override
                public void onLongPropertyChanged(String requestId, long totalBytes, long processedBytes) {
                }

                @Override
                public void onStringPropertyChanged(String requestId, String result) {
                    Log.i(TAG, "downloadVectorPath(), result={}", result);
                    if (view != null) {
                        view.hideProgress();
                        String webText = readWebContent(result);
                        view.showWebContent(page, webText);
                    }
                }

                @Override
                public void onIntPropertyChanged(String requestId, int errorCode, String errorMessage) {
                    Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void requestPageEditor(final BinderPage page, final String text, boolean lock) {
        if (page == null) {
            Log.w(TAG, "lockWebEditor(), " + "<page> cannot be null!");
            return;
        }

        ElementSubscriber elementSubscriber = new PageServiceImpl();
        elementSubscriber.attach(page, null);
        // lock true asks for the editor and, on success, hands text to the view; a failure becomes
        // a notice. lock false releases the lock, and either result is only logged.
        if (lock) {
            elementSubscriber.requestPageEditor(new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "requestPageEditor(), completed!");
                    if (view != null) {
                        view.onPageTextChanged(page, text);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.onNotice(errorCode, errorMessage);
                    }
                }
            });
        } else {
            elementSubscriber.removePageEditorLock(new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void updateVector(BinderPage page, String text) {
        // Null pages and empty text are rejected before any request is made.
        if (page == null || org.apache.commons.lang3.StringUtils.isEmpty(text)) {
            Log.w(TAG, "updateWebNote(), " + "<page> or <path> cannot be null!");
            return;
        }

        ElementSubscriber elementSubscriber = new PageServiceImpl();
        elementSubscriber.attach(page, null);
        elementSubscriber.updateVector(text, true, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }


    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Types not listed here are ignored. Each case casts getData to the type it expects, so a
        // payload of another type throws ClassCastException.
        switch (event.getType()) {
            case 1100:
                // 1100 is the action_id that showFileUploadPicker puts in its bundle. An empty
                // selection is only logged, and the picked files are used only while a view is
                // attached.
                List<FileItem> fileItems = (List<FileItem>) event.getData();
                int selectedSize = fileItems.size();
                if (selectedSize == 0) {
                    Log.w(TAG, "Unexpected file number({}) selected for clip!", selectedSize);
                } else {
                    if (view != null) {
                        List<BinderFile> supportedFiles = new ArrayList<>();
                        for (FileItem fileItem : fileItems) {
                            // Each picked item's entity is cast to BinderFile before being handed
                            // to the view.
                            supportedFiles.add((BinderFile) fileItem.getEntity());
                        }
                        view.setDocumentList(supportedFiles);
                    } else {
                        Log.w(TAG, "file selected for clip, but no view exists!");
                    }
                }
                break;
            case 141:
                showPageSignersFromEvent(event);
                break;
            case 124:
                copyFileToBinder(event);
                break;
            case 169:
                BinderPage page = (BinderPage) event.getData();
                if (view != null) {
                    view.showPage(page);
                }
                break;
            case 163:
                // A signer picked as a member is registered with AnnotationManager first. With no
                // signature file yet, one is created for the view's current signature with signNow
                // false and this member as signee. Otherwise the member is added as a signee on
                // the existing file's first page.
                Member member = (Member) event.getData();
                AnnotationManager.getInstance().addSigner(member);
                if (view != null) {
                    if (signatureFile == null) {
                        createSignFileForSigner(view.getCurrentSignature(), false, member);
                    } else {
                        if (view != null) {
                            view.showProgress();
                        }
                        ElementSubscriber elementSubscriber = new PageServiceImpl();
                        elementSubscriber.attach(signatureFile.getFirstPage(), null);
                        elementSubscriber.createSigneeByUserId(member, new ApiCallbacks.Callback<Signee>() {
                            @Override
                            public void onCompleted(Signee signee) {
                                onSuccess(signee);
                            }

                            public void onSuccess(Signee signee) {
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", signee);
                                if (view != null) {
                                    view.hideProgress();
                                    view.onSigneeAdded();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(errorMessage);
                                }
                            }
                        });
                    }
                }
                break;
            case 182:
                // The string in path is kept as a pending signer and then sent to
                // createSigneeByEmail. With no signature file, createSignFile does both steps
                // after creating the file.
                String path = (String) event.getData();
                AnnotationManager.getInstance().addPendingSigner(path);
                if (view != null) {
                    if (signatureFile == null) {
                        createSignFile(view.getCurrentSignature(), false, path);
                    } else {
                        if (view != null) {
                            view.showProgress();
                        }
                        ElementSubscriber elementSubscriber = new PageServiceImpl();
                        elementSubscriber.attach(signatureFile.getFirstPage(), null);
                        elementSubscriber.createSigneeByEmail(path, new ApiCallbacks.Callback<Signee>() {
                            @Override
                            public void onCompleted(Signee signee) {
                                onSuccess(signee);
                            }

                            public void onSuccess(Signee signee) {
                                // The signee the server returns is registered as a signer too,
                                // alongside the pending entry added above.
                                AnnotationManager.getInstance().addSigner(signee.getActor());
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", signee);
                                if (view != null) {
                                    view.hideProgress();
                                    view.onSigneeAdded();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(errorMessage);
                                }
                            }
                        });
                    }
                }
                break;
            case 112:
                // Result codes pick what is e-mailed: 2 sends convertedPdf, 1 sends emailPages, 3
                // sends publicViewDocuments. Any other code sends nothing. Recipients are the
                // e-mails of the IndexedItem list, which is empty when the data is null.
                int resultCode = event.getExtras().getInt("email_public_link_type");
                List<IndexedItem> items = (List<IndexedItem>) event.getData();
                event.getExtras().getString("email_public_link_url");
                List<String> emails = new ArrayList<String>();
                if (items != null) {
                    for (IndexedItem indexedItem : items) {
                        emails.add(indexedItem.getEmail());
                    }
                }
                // If the needed state is null, codes 2 and 1 return from the whole handler. So
                // after sharing a signature file, one code-2 event sends its PDF link and clears
                // convertedPdf, and a second code-2 event does nothing.
                if (resultCode == 2) {
                    if (convertedPdf == null) {
                        return;
                    }
                    BinderInteractor interactor = new BinderModelImpl();
                    interactor.setListeners((BinderInteractor.BinderListener) null);
                    interactor.emailPublicViewUrl(convertedPdf, emails, null, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            onSuccess(aVoid);
                        }

                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            convertedPdf = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                            convertedPdf = null;
                        }
                    });
                } else if (resultCode == 1) {
                    if (emailPages == null) {
                        return;
                    }
                    BinderFileFolderInteractor interactor = new FileRepositoryImpl();
                    interactor.initialize(binder, null, null);
                    interactor.emailPublicUrl(null, null, emailPages, emails, null, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            onSuccess(aVoid);
                        }

                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            emailPages = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                            emailPages = null;
                        }
                    });
                }
                // Code 3 keeps publicViewDocuments after sending, so repeated events resend the
                // same document.
                if (resultCode == 3) {
                    BinderFileFolderInteractor interactor = new FileRepositoryImpl();
                    interactor.initialize(binder, null, null);
                    interactor.emailPublicUrl(null, publicViewDocuments, null, emails, null, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            onSuccess(aVoid);
                        }

                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
                }
                break;
            case 168:
                if (view != null) {
                    view.showSaveDialog();
                }
                break;
        }
    }

    /**
     * Acts only when the extras say action_module 0 and the unwrapped entity is a SignatureVo;
     * anything else does nothing.
     */
    private void copyFileToBinder(BusEvent event) {
        Bundle data = event.getExtras();
        if (data != null) {
            int actionModule = data.getInt("action_module");
            if (actionModule == 0) {
                Object lastClicked = Parcels.unwrap(data.getParcelable("entity"));
                if (lastClicked instanceof SignatureVo) {
                    SignatureVo signatureVo = (SignatureVo) lastClicked;
                    // The copy request is given only the object and item ids, carried on a fresh
                    // BinderFile.
                    BinderFile signatureDocument = new BinderFile();
                    signatureDocument.setObjectId(signatureVo.getObjectId());
                    signatureDocument.setId(signatureVo.getItemId());

                    // The target folder is optional and stays null when no BinderFolderVO is in
                    // the extras. The destination binder is the event's data, cast to UserBoard.
                    PageItemVo folderVo = Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));
                    BinderFolder targetFolder = folderVo != null ? folderVo.getFolder() : null;

                    UserBoard userBinder = (UserBoard) event.getData();
                    // Whether the copy suppresses the feed comes from a feature flag resource. The
                    // view is told of success with the destination binder, or is given the error.
                    boolean supressFeed = FeatureFlags.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                    BinderFileFolderInteractor fileInteractor;
                    fileInteractor = new FileRepositoryImpl();
                    fileInteractor.initialize(binder, null, null);
                    fileInteractor.copyFiles(Arrays.asList(signatureDocument), userBinder, targetFolder, supressFeed, false, new ApiCallbacks.Callback<List<BinderFile>>() {
                        @Override
                        public void onCompleted(List<BinderFile> files) {
                            onSuccess(files);
                        }

                        public void onSuccess(List<BinderFile> files) {
                            if (view != null) {
                                view.onFileCopied(userBinder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (view != null) {
                                view.onCopyFileError(errorCode, errorMessage);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Reads a UTF-8 text file and joins its lines with no separator, so "a", "b" becomes "ab". An
     * empty path returns null. An IOException, such as a missing file, is logged and whatever was
     * read so far is returned, which is "" if the file could not be opened.
     */
    private String readWebContent(String vectorPath) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "readWebContent(), " + "<vectorPath> is empty!");
            return null;
        }
        StringBuilder webContentBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));
            String mLine = reader.readLine();
            while (mLine != null) {
                webContentBuilder.append(mLine);
                mLine = reader.readLine();
            }
            reader.close();
        } catch (IOException ex) {
            Log.e(TAG, "readWebContent()", ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exe) {
                    exe.printStackTrace();
                }
            }
        }
        return webContentBuilder.toString();
    }

    /**
     * Starts a new element retrieval for page on each call. On success the tags and page are
     * stored together. The return value is whatever is stored when the check below runs.
     */
    @Override
    public List<SvgTag> getSvgTags(final BinderPage page) {

        ElementSubscriber elementSubscriber = new PageServiceImpl();
        elementSubscriber.attach(page, null);
        elementSubscriber.retrieveElements(new ApiCallbacks.Callback<List<SvgTag>>() {
            @Override
            public void onCompleted(List<SvgTag> tags) {
                onSuccess(tags);
            }

            public void onSuccess(List<SvgTag> tags) {
                elementsPage = page;
                elementsRef.set(tags);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
        // Cached tags are returned only for an equal page. After tags for page A are stored, a
        // call for page B returns null unless B's own retrieval has already stored its tags.
        return page != null && page.equals(elementsPage) ? elementsRef.get() : null;
    }

    @Override
    public boolean reportError(int errorCode, String message) {
        // Returns true only when a global error listener exists and has been given the error.
        ErrorListener listener = MeetState.getErrorListener();
        if (listener != null) {
            listener.onError(errorCode, message);
            return true;
        }
        return false;
    }

    @Override
    public void fetchPublicViewUrlForShare(final String link, final Attachment mAttachment) {
        // A null attachment returns at once, and nothing happens while binderModel is null.
        if (mAttachment == null)
            return;
        final String name = mAttachment.getName();
        if (binderModel != null) {
            if (view != null) {
                view.showProgress();
            }
            binderModel.fetchPublicViewUrl(mAttachment, new UrlCallback() {
                @Override
                public void onUrlReady(String viewUrl, String previewUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, previewUrl, downloadUrl);
                    // The link is rebuilt as server + "/board/" + binder id + link + the tail of
                    // downloadUrl from its last "&t=". With server S, id B1, link L and a
                    // downloadUrl ending in "&t=abc", the result is "S/board/B1L&t=abc".
                    // downloadUrl must contain "&t=".
                    downloadUrl = SdkDelegate.getInstance().getServerUrl() + "/board/" + binder.getObjectId() + link + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if (view != null) {
                        view.onShareLinkReady(downloadUrl, name);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                    if (view != null) {
                        // On error the attachment's own URL is used when it has one; otherwise the
                        // view gets the share error.
                        String shareLink = mAttachment.getUrl();
                        if (TextUtils.isEmpty(shareLink)) {
                            view.onShareLinkError(errorCode, errorMessage);
                        } else {
                            view.onShareLinkReady(shareLink, name);
                        }
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void requestPagesPublicViewUrl(final String link, final List<BinderPage> pages, boolean isOriginExt) {
        if (null == pages || pages.isEmpty())
            return;
        // The name comes from the first page's file, or from the page number when that name is
        // empty. Type 70 adds ".mp4". Unless isOriginExt is set, the name is cut at its first dot
        // and ".pdf" is added: "Report.docx" becomes "Report.pdf", "a.b.c" becomes "a.pdf", and
        // page 3 with no file name becomes "3.pdf".
        BinderPage firstPage = pages.get(0);
        String name;
        BinderFile document = firstPage.getFile();
        if (document != null)
            name = document.getName();
        else
            name = null;
        if (TextUtils.isEmpty(name))
            name = String.valueOf(firstPage.getPageNumber());
        if (firstPage.getPageType() == 70) {
            name = name + ".mp4";
        }
        if (!isOriginExt) {
            if (name.contains("."))
                name = name.substring(0, name.indexOf("."));
            name = name + ".pdf";
        }
        final String finalName = name;
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor fileFolderInteractor = new FileRepositoryImpl();
        // The interactor is built on binderModel's binder, while the share link below uses the
        // binder field's object id; the URL is rebuilt the same way as in
        // fetchPublicViewUrlForShare.
        fileFolderInteractor.initialize(binderModel.getBinder(), null, null);
        fileFolderInteractor.requestPublicUrl(null, pages, new UrlCallback() {
            @Override
            public void onUrlReady(String viewUrl, String previewUrl, String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, previewUrl, downloadUrl);
                downloadUrl = SdkDelegate.getInstance().getServerUrl() + "/board/" + binder.getObjectId() + link + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                if (view != null) {
                    view.hideProgress();
                    view.onShareLinkReady(downloadUrl, finalName);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.onShareLinkError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public String getMySignaturePath() {
        // Local binders use AnnotationManager's stored path. Remote binders return a path only
        // when the profile isPinned, and null otherwise.
        if (binder.isLocal()) {
            return AnnotationManager.getInstance().getSignaturePath();
        } else {
            if (MyProfileInteractorImpl.getInstance().isPinned()) {
                String signUrl = MyProfileInteractorImpl.getInstance().getLabel();
                // A label holding base64 image data is replaced by mysignature.png in the data
                // folder, the file initSignFields decodes it into. Any other label is used as the
                // path itself, and in both cases it is stored in AnnotationManager.
                if (signUrl.contains("base64")) {
                    signUrl = SdkDelegate.getDataFolder() + "/mysignature.png";
                }
                AnnotationManager.getInstance().setSignaturePath(signUrl);
                return signUrl;
            }
        }
        return null;
    }

    @Override
    public String getInitialsPath() {
        return AnnotationManager.getInstance().getInitialsPath();
    }

    @Override
    public boolean isSignablePage(Entity entity) {
        // Decision order: sign-disabled binder gives false; non-pages give false; type 0 gives
        // true; other types need an original image. Then the listed types and file-based pages
        // give false and the rest true. Type 50 with an image and no file gives true; type 20
        // gives false; type 10 without an image gives false.
        if (!binder.isSignEnabled())
            return false;
        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            if (((BinderPage) entity).getPageType() == 0) {
                return true;
            }
            if (page.hasOriginalImage()) {
                int pageType = page.getPageType();
                if (pageType == 60 ||
                        pageType == 20 ||
                        pageType == 70 ||
                        pageType == 30 ||
                        pageType == 40 ||
                        pageType == 90 ||
                        pageType == 999 ||
                        pageType == 1 ||
                        pageType == 80 ||
                        page.isFileBased())
                    return false;
                else
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasPageElements(Entity entity) {
        // True if any page of this page's file has elements. The page must have a file, since
        // getFile's result is used without a check.
        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            BinderFile document = page.getFile();
            for (BinderPage curPage : document.fetchPages()) {
                if (curPage.hasElements())
                    return true;
            }
        }
        return false;
    }

    @Override
    public void startSignWithAnnotation(Entity page, boolean signWithAnnotation) {
        Log.i(TAG, "startSignWithAnnotation() called with: file = {}, withAnnotation = {}", page, signWithAnnotation);
        // The flag affects the next createSignatureFile request. The entity argument is only
        // logged.
        this.signWithAnnotation = signWithAnnotation;
        if (view != null) {
            view.startSigning();
        }
    }

    /**
     * Creates a signature file for the document behind file (the page's file for a BinderPage). When
     * signer is set, it is added as a signee before progress is hidden. signNow picks
     * showSignature over onSignatureRemoved. Nothing is requested while no view is attached.
     */
    public void createSignFileForSigner(Entity file, boolean signNow, final Member signer) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", file, signNow);
        // A null document is still sent to createSignatureFile.
        final BinderFile document = file instanceof BinderFile ? (BinderFile) file : file instanceof BinderPage ? ((BinderPage) file).getFile() : null;
        if (view != null) {
            view.showProgress();
            binderModel.createSignatureFile(document, signWithAnnotation, new ApiCallbacks.Callback<SignatureFile>() {
                @Override
                public void onCompleted(SignatureFile signatureFile) {
                    onSuccess(signatureFile);
                }

                public void onSuccess(SignatureFile file) {
                    Log.i(TAG, "createSignatureFile() - onCompleted() called with: response = {}", file);
                    // The new file is stored before the signee step, so it stays current even when
                    // adding the signee fails.
                    signatureFile = file;
                    if (view != null) {

                        if (signer != null) {
                            AnnotationManager.getInstance().addSigner(signer);
                            ElementSubscriber elementSubscriber = new PageServiceImpl();
                            elementSubscriber.attach(signatureFile.getFirstPage(), null);
                            elementSubscriber.createSigneeByUserId(signer, new ApiCallbacks.Callback<Signee>() {
                                @Override
                                public void onCompleted(Signee signee) {
                                    onSuccess(signee);
                                }

                                public void onSuccess(Signee signee) {
                                    Log.i(TAG, "createSignee - onCompleted() called with: response = {}", signee);
                                    if (view != null) {
                                        view.hideProgress();
                                        if (signNow) {
                                            view.showSignature(signatureFile);
                                        } else {
                                            view.onSignatureRemoved(signatureFile);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                    if (view != null) {
                                        view.hideProgress();
                                        view.onSignatureError();
                                    }
                                }
                            });
                        } else {
                            view.hideProgress();
                            if (signNow) {
                                view.showSignature(signatureFile);
                            } else {
                                view.onSignatureRemoved(signatureFile);
                            }

                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.onSignatureError();
                    }
                }
            });
        }
    }

    /**
     * Works like createSignFileForSigner, but the optional signee is the string annotationPath,
     * sent to createSigneeByEmail. A null or empty annotationPath skips the signee step. Nothing
     * is requested while no view is attached.
     */
    public void createSignFile(Entity file, boolean signNow, final String annotationPath) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", file, signNow);
        final BinderFile document = file instanceof BinderFile ? (BinderFile) file : file instanceof BinderPage ? ((BinderPage) file).getFile() : null;
        if (view != null) {
            view.showProgress();
            binderModel.createSignatureFile(document, signWithAnnotation, new ApiCallbacks.Callback<SignatureFile>() {
                @Override
                public void onCompleted(SignatureFile signatureFile) {
                    onSuccess(signatureFile);
                }

                public void onSuccess(SignatureFile file) {
                    Log.i(TAG, "createSignatureFile() - onCompleted() called with: response = {}", file);
                    signatureFile = file;
                    if (view != null) {
                        // The string is recorded as a pending signer before the server confirms
                        // it; the returned signee's actor is added as a signer after.
                        if (!TextUtils.isEmpty(annotationPath)) {
                            AnnotationManager.getInstance().addPendingSigner(annotationPath);
                            ElementSubscriber elementSubscriber = new PageServiceImpl();
                            elementSubscriber.attach(signatureFile.getFirstPage(), null);
                            elementSubscriber.createSigneeByEmail(annotationPath, new ApiCallbacks.Callback<Signee>() {
                                @Override
                                public void onCompleted(Signee signee) {
                                    onSuccess(signee);
                                }

                                public void onSuccess(Signee signee) {
                                    AnnotationManager.getInstance().addSigner(signee.getActor());
                                    Log.i(TAG, "createSignee - onCompleted() called with: response = {}", signee);
                                    if (view != null) {
                                        view.hideProgress();
                                        if (signNow) {
                                            view.showSignature(signatureFile);
                                        } else {
                                            view.onSignatureRemoved(signatureFile);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                    if (view != null) {
                                        view.hideProgress();
                                        view.onSignatureError();
                                    }
                                }
                            });
                        } else {
                            view.hideProgress();
                            if (signNow) {
                                view.showSignature(signatureFile);
                            } else {
                                view.onSignatureRemoved(signatureFile);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.onSignatureError();
                    }
                }
            });
        }
    }

    @Override
    public void prepareSignFile(Entity file) {
        // document is null when file is neither a BinderFile nor a BinderPage.
        final BinderFile document = file instanceof BinderFile ? (BinderFile) file : file instanceof BinderPage ? ((BinderPage) file).getFile() : null;
        if (view != null) {
            view.showProgress();
            binderModel.createSignatureFile(document, signWithAnnotation, new ApiCallbacks.Callback<SignatureFile>() {
                @Override
                public void onCompleted(SignatureFile signatureFile) {
                    onSuccess(signatureFile);
                }

                public void onSuccess(SignatureFile file) {
                    Log.i(TAG, "createSignatureFile() - onCompleted() called with: response = {}", file);
                    // Unlike the create methods, success always goes to showSignFile, with no
                    // signee step and no signNow choice.
                    signatureFile = file;
                    if (view != null) {
                        view.hideProgress();
                        view.showSignFile(signatureFile);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.onSignatureError();
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Deletes the current signature file, if there is one, and only logs the result.
        // signatureFile stays set, and pendingDeleteSignature is not set as it is in deleteFile.
        if (signatureFile != null) {
            binderModel.deleteSignatureFile(signatureFile, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "deleteSignatureFile() - onCompleted() called with: response = {}", aVoid);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }


    /**
     * 显示页面签名者列表
     */
    private void showPageSignersFromEvent(BusEvent event) {
        Entity page = (Entity) event.getData();
        if (view != null) {
            view.showPageSigners(page);
        }
    }

    /**
     * 是否有签名
     */
    @Override
    public boolean hasSignatures() {
        // True only when a file exists, has at least one signee, and every signee has at least one
        // element. Signees with 2 and 0 elements give false; no signees gives false.
        boolean hasSignature = true;
        if (signatureFile != null) {
            List<Signee> roles = signatureFile.loadSignees();
            if (roles != null && roles.size() > 0) {
                for (Signee signee : roles) {
                    if (signee.getElementsCount() <= 0) {
                        hasSignature = false;
                        break;
                    }
                }
            } else {
                hasSignature = false;
            }
        } else {
            hasSignature = false;
        }
        return hasSignature;
    }

    @Override
    public void onFileOrderUpdated(BinderFolder folder) {

    }

    @Override
    public void onPageOrderUpdated() {

    }

    @Override
    public void onFilesChanged() {

    }

    @Override
    public void reload() {
        // Finalizes the current file. On success the view gets onSignFileAssigned with true, while
        // onSignConfirm passes false on its own success.
        Log.i(TAG, "doneAssignField() called");
        if (view != null) {
            view.showProgress();
        }

        if (signatureFile != null) {
            binderModel.finalizeSignatureFile(signatureFile, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onSuccess(aVoid);
                }

                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "finalizeSignatureFile - onCompleted() called with: response = {}", aVoid);
                    if (view != null) {
                        view.hideProgress();
                        view.onSignFileAssigned(signatureFile, true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "finalizeSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showError(errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public void onSignConfirm(BinderFile file) {
        Log.i(TAG, "onSignConfirm() called with: file = {}", file);
        // A null id excludes no element from the check. An unsigned file only produces
        // onSignatureError, and no submit is sent.
        if (!areAllElementsSigned((String) null)) {
            Log.e(TAG, "onSignConfirm: not all elements signed");
            if (view != null) {
                view.onSignatureError();
            }
            return;
        }

        // While this is true, onSignatureFilesUpdated does not treat the update caused by this
        // submit as signing done elsewhere. Both outcomes reset it.
        submitting = true;
        binderModel.submitSignatureFile(file, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                Log.i(TAG, "submitSignatureFile - onCompleted() called with: response = {}", aVoid);
                submitting = false;
                if (view != null) {
                    view.onSignatureSubmitted();
                    // The view gets the field signatureFile, not the file argument that was
                    // submitted.
                    view.onSignFileAssigned(signatureFile, false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "submitSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                submitting = false;
                if (view != null) {
                    view.onSignatureError();
                }
            }
        });
    }

    @Override
    public void reloadPages(SignatureFile signatureFile) {
        Log.i(TAG, "reloadPages() called with: signatureFile = {}", signatureFile);
        // The field is replaced before subscribing. The callbacks read the field, not the
        // argument, so a later reloadPages changes what an older callback checks.
        this.signatureFile = signatureFile;

        if (view != null) {
            view.showProgress();
        }

        elementModel.subscribePages(signatureFile, new ApiCallbacks.Callback<List<BinderPage>>() {
            @Override
            public void onCompleted(List<BinderPage> pages) {
                onSuccess(pages);
            }

            public void onSuccess(List<BinderPage> pages) {
                Log.i(TAG, "subscribePages - onCompleted() called with: response = {}", pages);
                if (view != null) {
                    view.hideProgress();
                    // A completed file is reported as changed instead of showing pages. On error
                    // the same check runs after the error is shown.
                    if (SignaturePagePresenter.this.signatureFile != null && SignaturePagePresenter.this.signatureFile.isCompleted()) {
                        view.onSignatureChanged(SignaturePagePresenter.this.signatureFile);
                    } else {
                        List<Entity> pagelist = new ArrayList<>();
                        pagelist.addAll(pages);
                        view.setPageList(pagelist);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribePages - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorMessage);

                    if (SignaturePagePresenter.this.signatureFile != null && SignaturePagePresenter.this.signatureFile.isCompleted()) {
                        view.onSignatureChanged(SignaturePagePresenter.this.signatureFile);
                    }
                }
            }
        });
    }

    @Override
    public void applySignerColors(SignatureFile signatureFile, String[] fillColors, String[] strokeColors) {
        // Signee s gets color s, wrapping around when there are more signees than colors.
        if (signatureFile != null) {
            // With 3 colors and 5 signees, signees 0 to 2 get colors 0 to 2, signee 3 gets color 0
            // and signee 4 gets color 1. Each signer's rank is set from the stroke color, its
            // initials and sequence are set, and each of its elements is mapped to it in
            // AnnotationManager.
            List<Signee> allSignees = signatureFile.loadSignees();
            if (allSignees != null && allSignees.size() > 0) {
                for (int s = 0; s < allSignees.size(); s++) {
                    Member signer = allSignees.get(s).getActor();
                    signer.setFillColor(Color.parseColor(fillColors[s % fillColors.length]));
                    signer.setRank(Color.parseColor(strokeColors[s % strokeColors.length]));
                    signer.setInitials(NameUtils.getInitials(signer));
                    signer.setSequence(allSignees.get(s).getSequence());
                    List<SignatureElement> elements = allSignees.get(s).getElements();
                    if (elements != null && elements.size() > 0) {
                        for (SignatureElement element : elements) {
                            if (signer != null) {
                                AnnotationManager.getInstance().setElementSigner(element.getId(), signer);
                            }
                        }
                    }
                }
            }
        }
    }

    public void fetchMySignature() {
        // The download result is only logged; the path is not stored here.
        MyProfileInteractorImpl.getInstance().downloadSignature(new Entity.PropertyCallback() {
            @Override
            public void onLongPropertyChanged(String requestId, long totalBytes, long processedBytes) {

            }

            @Override
            public void onStringPropertyChanged(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
            }

            @Override
            public void onIntPropertyChanged(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }
        });
    }

    public void createTextSignatureImage() {
        // The text comes from MyProfileInteractorImpl.getIconUrl, or from AnnotationManager's user
        // name when that is empty or the binder is local. With no text, no image is made.
        String realName = MyProfileInteractorImpl.getInstance().getIconUrl();

        if (TextUtils.isEmpty(realName) || binder.isLocal()) {
            realName = AnnotationManager.getInstance().getUserName();
        }
        if (!TextUtils.isEmpty(realName)) {
            // The bitmap is screen-width wide and 540 pixels tall.
            int width = NavigationUtils.getScreenSize(SdkDelegate.getContext()).width;

            Bitmap bitmap = Bitmap.createBitmap(width, 540, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            float textSize = 500;
            paint.setTextSize(textSize);

            // shrink the text until it fits the bitmap width
            while (paint.measureText(realName) > (width - 20)) {
                // Text size drops by 1 from 500 until the text fits within width minus 20. On a
                // 1080-wide screen the text must measure at most 1060.
                textSize -= 1;
                paint.setTextSize(textSize);
            }
            paint.setTextSize(textSize);
            // ascent is negative and descent positive, so subtracting half their sum from 270 puts
            // the baseline where the text is centred vertically.
            canvas.drawText(realName, 0.0f, (540 / 2.0f) - (paint.ascent() + paint.descent()) / 2.0f, paint);
            // Each call writes a new file named by the current time in milliseconds.
            // AnnotationManager receives the path only after compress returns without an
            // IOException.
            String realPath = SdkDelegate.getDataFolder() + System.currentTimeMillis() + ".png";
            File file = new File(realPath);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                AnnotationManager.getInstance().setTextSignaturePath(realPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bitmap is recycled whether or not the save worked.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void initSign(SignatureFile signatureFile, ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "initSign: signatureFile={}", signatureFile);
        // If the binder is not yet loaded, initSignFields only logs, and the callback is completed
        // later when setLoading or onUpToDate runs it again.
        this.signatureFile = signatureFile;
        this.initCallback = callback;
        initSignFields();
    }

    /**
     * Builds the local signing state for signatureFile: my signature image, the text signature
     * image, the signer colors, and the list of my own elements in page order. Until the binder is
     * loaded, or is local, it only logs. setLoading and onUpToDate call it again
     * later, because signatureFile is already set by then. setSignerColors must have run first,
     * since fillColors and strokeColors are read here.
     */
    private void initSignFields() {
        Log.i(TAG, "startMySign: mIsBinderLoaded={}", binderLoaded);
        if (binderLoaded || binder.isLocal()) {
            // A pinned profile with an empty label fetches its signature. A label holding base64
            // data is decoded into mysignature.png, the path getMySignaturePath returns for it.
            if (MyProfileInteractorImpl.getInstance().isPinned()) {
                if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getLabel())) {
                    fetchMySignature();
                } else {
                    if (MyProfileInteractorImpl.getInstance().getLabel().contains("base64")) {
                        AppUtils.saveBitmap(AppUtils.decodeBase64Bitmap(MyProfileInteractorImpl.getInstance().getLabel()), SdkDelegate.getDataFolder()
                                + "/mysignature.png");
                    }
                }
            }
            // The signer is known before the text signature takes their name.
            Signee mySignee = signatureFile.getMySignee();
            if (mySignee != null) {
                AnnotationManager.getInstance().setCurrentUser(mySignee.getActor());
            }
            createTextSignatureImage();
            // The lists are reused and cleared, so a second run does not add duplicate elements.
            if (signedElements == null) {
                signedElements = new ArrayList<>();
            } else {
                signedElements.clear();
            }

            if (elementPageMap == null) {
                elementPageMap = new HashMap<>();
            } else {
                elementPageMap.clear();
            }

            // One retrieval is sent per page. Each page's callback adds its own elements to
            // signedElements and elementPageMap.
            for (final BinderPage page : signatureFile.fetchPages()) {
                // subscribe the elements for the signature document
                ElementSubscriber elementSubscriber = new PageServiceImpl();
                elementSubscriber.attach(page, null);
                elementSubscriber.retrieveElements(new ApiCallbacks.Callback<List<SvgTag>>() {
                    @Override
                    public void onCompleted(List<SvgTag> tags) {
                        onSuccess(tags);
                    }

                    public void onSuccess(List<SvgTag> tags) {
                        // The local signee is read again when each callback runs, so it reflects
                        // signatureFile at that time.
                        Signee localSignee = signatureFile.getMySignee();
                        List<Member> signers = new ArrayList<>();
                        for (int i = 0; i < tags.size(); i++) {
                            SvgTag tag = tags.get(i);
                            // Tags whose type SignatureUtils.isValidJpegQuality rejects are
                            // skipped, as are tags with no element or no signee.
                            if (!SignatureUtils.isValidJpegQuality(tag.getSvgTagType())) {
                                continue;
                            }

                            SignatureElement element = tag.getSvgResource();
                            if (element == null) {
                                Log.w(TAG, "startMySign: cannot convert to signature element!");
                                continue;
                            }

                            Signee signee = element.getSignee();
                            if (signee == null) {
                                Log.w(TAG, "startMySign: cannot get signee from element!");
                                continue;
                            }

                            Member signer = signee.getActor();
                            // signers is local to one page's callback, so colors are numbered from
                            // 0 by first appearance on each page. If X appears before Y, X gets
                            // color 0 and Y color 1. Signers past fillColors.length keep whatever
                            // colors they had.
                            if (!signers.contains(signer)) {
                                int index = signers.size();
                                if (index < fillColors.length) {
                                    signer.setFillColor(Color.parseColor(fillColors[index]));
                                    signer.setRank(Color.parseColor(strokeColors[index]));
                                    signer.setSequence(signee.getSequence());
                                    signers.add(signer);
                                }
                            }

                            // Every element is mapped to its signer, but only those of the local
                            // signee, matched by id, are added to the navigation list.
                            AnnotationManager.getInstance().setElementSigner(element.getId(), signer);
                            if (localSignee != null && org.apache.commons.lang3.StringUtils.equals(signee.getId(), localSignee.getId())) {
                                signedElements.add(element);
                                elementPageMap.put(element, page);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "subscribeElements - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    }
                });
            }

            // This runs right after the loop, whatever state the element callbacks are in.
            // initCallback is not cleared, so every later run that gets past the load check
            // completes it again.
            if (initCallback != null) {
                initCallback.onCompleted(null);
            }
        } else {
            Log.w(TAG, "startMySign: the binder is not loaded!");
        }
    }

    @Override
    public SignatureElement getPreviousElement(String currentElementId) {
        // signedElements must be non-null while signatureFile is set, so initSignFields has to
        // have run.
        if (signatureFile == null || signedElements.size() == 0) {
            return null;
        }

        // A null id starts from the last element.
        if (currentElementId == null) {
            return signedElements.get(signedElements.size() - 1);
        }

        SignatureElement previous = null;
        // Walks forward keeping the element before the match. With [a,b,c]: c gives b; a gives
        // nothing and falls back to c; an unknown id walks to the end and gives c.
        ListIterator<SignatureElement> li = signedElements.listIterator();
        while (li.hasNext()) {
            SignatureElement element = li.next();
            if (element.getId().equals(currentElementId)) {
                break;
            }

            previous = element;
        }

        if (previous != null) {
            return previous;
        }

        return signedElements.get(signedElements.size() - 1);
    }

    @Override
    public SignatureElement getNextElement(String currentElementId) {
        // The same precondition as getPreviousElement applies, and a null id starts from the first
        // element.
        if (signatureFile == null || signedElements.size() == 0) {
            return null;
        }

        if (currentElementId == null) {
            return signedElements.get(0);
        }

        SignatureElement nextElement = null;
        // Walks backward from the end and stops at the match, keeping the nearest unsigned element
        // after it. With a, b, c all unsigned and current a, the walk passes c then b and returns
        // b.
        ListIterator<SignatureElement> li = signedElements.listIterator(signedElements.size());
        while (li.hasPrevious()) {
            SignatureElement element = li.previous();
            if (element.getId().equals(currentElementId)) {
                break;
            }

            if (!element.isSigned()) {
                nextElement = element;
            }
        }

        if (nextElement != null) {
            return nextElement;
        }

        // When nothing after the current element is unsigned, this wraps to the first unsigned
        // element whose id does not end with currentElementId. For [a,b,c] all unsigned and
        // current c, that gives a. If none is unsigned, the first element is returned.
        for (SignatureElement element : signedElements) {
            if (!element.isSigned() && !element.getId().endsWith(currentElementId)) {
                return element;
            }
        }

        return signedElements.get(0);
    }

    @Override
    public BinderPage getPageForElement(SignatureElement element) {
        // elementPageMap must have been built by initSignFields. Lookup uses SignatureElement's
        // equals and hashCode, and unknown elements give null.
        if (elementPageMap.containsKey(element)) {
            return elementPageMap.get(element);
        }

        return null;
    }

    @Override
    public boolean handleUrlEvent(String fileId, String fileName, String pageIds) {
        // Never handles URL events and always returns false.
        return false;
    }

    @Override
    public void onFilesAdded(List<BinderFile> documents) {

    }

    @Override
    public void onFilesUpdated(List<BinderFile> documents) {

    }

    @Override
    public void onFilesRemoved(List<BinderFile> documents) {

    }

    @Override
    public void onPagesAdded(List<BinderPage> pages) {

    }

    @Override
    public void onPagesRemoved(List<BinderPage> pages) {
    }

    @Override
    public void onPagesUpdated(List<BinderPage> pages) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        // Runs only in AnnotationManager mode 2, for an update that includes the current file,
        // while a view is attached.
        if (AnnotationManager.getInstance().getMode() == 2 && signatureFile != null && files.contains(signatureFile) && view != null) {
            // A status other than 20 or 40 while no submit is in flight is treated as signing
            // finished on another client. submitting is then set, so the view is told only once.
            if (!submitting && signatureFile.getStatus() != 20 &&
                    signatureFile.getStatus() != 40) {
                Log.w(TAG, "onSignatureFilesUpdated: Signed on another client.");
                submitting = true;
                if (view != null) {
                    view.onSignFileAssigned(signatureFile, false);
                }
                return;
            }

            // Signing is enabled once AnnotationManager marks as many of the pending signee's
            // elements signed as it reports in total: 2 of 3 keeps it off, 3 of 3 turns it on.
            int totalNumber = signatureFile.getPendingSignee().getElementsCount();
            int currentNumber = 0;
            List<SignatureElement> elements = signatureFile.getPendingSignee().getElements();
            for (SignatureElement element : elements) {
                if (AnnotationManager.getInstance().isElementSigned(element.getId())) {
                    currentNumber++;
                }
            }

            view.setSigningEnabled(totalNumber <= currentNumber);
        }

        // Outside modes 1, 2 and 4, any signature-file update re-shows the current file when a
        // view is attached.
        if (AnnotationManager.getInstance().getMode() != 2 && AnnotationManager.getInstance().getMode() != 4) {
            if (signatureFile != null && view != null && AnnotationManager.getInstance().getMode() != 1) {
                view.showSignature(signatureFile);
            }
        }
    }

    @Override
    public void onSignatureFilesAdded(List<SignatureFile> signatureFiles) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        // The view hears of a deletion only when there is a current file, the mode is 2 or 3, the
        // deleted list contains that file, and the file is not the one deleteFile is deleting.
        if (signatureFile == null) {
            return;
        }

        if (AnnotationManager.getInstance().getMode() != 2 &&
                AnnotationManager.getInstance().getMode() != 3) {
            return;
        }

        if (signatureFiles == null || !signatureFiles.contains(signatureFile)) {
            return;
        }

        if (signatureFile.equals(pendingDeleteSignature)) {
            return;
        }

        if (view != null) {
            view.onSignatureChanged(signatureFile);
        }
    }

    @Override
    public SignatureFile getSignatureFile() {
        return signatureFile;
    }

    @Override
    public void save() {
        Log.i(TAG, "resetSignedElements() called");

        // Only acts when the current file's own signee exists and its actor is the current user.
        // Each of its elements is sent to updateSignatureElement with three null values, all
        // through one subscriber on the first page; only errors are logged.
        if (signatureFile != null) {
            Signee signee = signatureFile.getMySignee();
            if (signee != null && signee.getActor().isMyself()) {
                ElementSubscriber elementSubscriber = new PageServiceImpl();
                elementSubscriber.attach(signatureFile.getFirstPage(), null);
                for (SignatureElement element : signee.getElements()) {
                    elementSubscriber.updateSignatureElement(element, null, null, null, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            onSuccess(aVoid);
                        }

                        public void onSuccess(Void aVoid) {
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean areAllElementsSigned(String signeeId) {
        if (signatureFile != null) {
            // Mode 1 returns true if any signee has at least one element, whether or not it is
            // signed.
            if (AnnotationManager.getInstance().getMode() == 1) {
                for (Signee s : signatureFile.loadSignees()) {
                    if (s.getElements().size() > 0) {
                        return true;
                    }
                }
                return false;
            } else {
                // Mode 4 resets the flags and starts one retrieval per page. The return reads both
                // flags as they stand when the loop ends. Valid tags set hasSignedElements, and an
                // unsigned one whose element id is not signeeId clears allSigned.
                if (AnnotationManager.getInstance().getMode() == 4) {
                    hasSignedElements = false;
                    allSigned = true;
                    for (BinderPage documentPage : signatureFile.fetchPages()) {
                        ElementSubscriber elementSubscriber = new PageServiceImpl();
                        elementSubscriber.attach(documentPage, null);
                        elementSubscriber.retrieveElements(new ApiCallbacks.Callback<List<SvgTag>>() {
                            @Override
                            public void onCompleted(List<SvgTag> tags) {
                                onSuccess(tags);
                            }

                            public void onSuccess(List<SvgTag> tags) {
                                for (SvgTag tag : tags) {
                                    if (!SignatureUtils.isValidJpegQuality(tag.getSvgTagType())) {
                                        continue;
                                    }

                                    hasSignedElements = true;

                                    SignatureElement element = tag.getSvgResource();
                                    if (!element.getId().equals(signeeId) && !element.isSigned()) {
                                        allSigned = false;
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                            }
                        });
                    }

                    return hasSignedElements ? allSigned : false;
                }

                // Other modes check the pending signee: elements whose id equals signeeId, that
                // are signed, or that are optional are skipped. With e1 signed, e2 optional and
                // unsigned, and e3 unsigned with signeeId "e3", the result is true. A null
                // signatureFile gives false.
                for (SignatureElement element : signatureFile.getPendingSignee().getElements()) {
                    if (element.getId().equals(signeeId) || element.isSigned() || element.isOptional()) {
                        continue;
                    }

                    return false;
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public int getSignedElementCount() {
        // Counts signed elements of the pending signee, or returns 0 with no file.
        int signedElements = 0;
        if (signatureFile != null) {
            List<SignatureElement> elements = signatureFile.getPendingSignee().getElements();
            for (SignatureElement element : elements) {
                if (element.isSigned()) {
                    signedElements++;
                }
            }
        }

        return signedElements;
    }

    @Override
    public void declineSign(SignatureFile signatureFile, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        if (view != null) {
            view.showProgress();
        }
        // Declines the file given as the argument, not the field. Success closes the view.
        binderModel.declineSignatureFile(signatureFile, reason, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", aVoid);
                if (view != null) {
                    view.hideProgress();
                    view.closeView();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }

                if (view != null) {
                    // A 400 error with this exact message is taken as the file already being gone,
                    // so the view gets onSignatureChanged with null; any other error gets
                    // onSignatureError.
                    if (errorCode == 400 && "item object not found".equals(errorMessage)) {
                        view.onSignatureChanged((SignatureFile) null);
                    } else {
                        view.onSignatureError();
                    }
                }
            }
        });
    }

    @Override
    public void openFile(final Entity entity, Bundle args, boolean showActionHandler) {
        // Nothing happens while binderModel is null. A null flow or an error leaves the view
        // unopened.
        if (binderModel != null) {
            // A position comment with no id has no feed to fetch, so the view is given an empty
            // BinderFlow.
            if (entity instanceof PositionComment && TextUtils.isEmpty(entity.getId())) {
                if (view != null) {
                    view.openFile(new BinderFlow(), args, showActionHandler);
                }
                return;
            }

            binderModel.fetchFlow(entity, new ApiCallbacks.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    onSuccess(flow);
                }

                public void onSuccess(BinderFlow feed) {
                    if (view != null && feed != null) {
                        view.openFile(feed, args, showActionHandler);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    @Override
    public void addPositionComment(BinderPage page, int x, int y, String feedId, String todoId, long duration, List<String> memberIds) {
        // The subscriber has to be replaced first because the call below goes through the
        // elementSubscriber field. The coordinates are sent as given and the result is only
        // logged.
        subscribeElementUpdates(page);
        elementSubscriber.createPositionComment(x, y, feedId, todoId, duration, memberIds, new ApiCallbacks.Callback<PositionComment>() {
            @Override
            public void onCompleted(PositionComment positionComment) {
                onSuccess(positionComment);
            }

            public void onSuccess(PositionComment positionComment) {
                Log.i(TAG, "onCompleted() called with: response = {}", positionComment);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });

    }

    private void subscribeElementUpdates(BinderPage page) {
        // Creates a subscriber on page whose listener ignores every event. It is kept in
        // elementSubscriber so detachView can reset it.
        elementSubscriber = new PageServiceImpl();
        elementSubscriber.attach(page, new ElementSubscriber.ElementRepositoryListener() {
            @Override
            public void onPageVectorUpdated() {

            }

            @Override
            public void onElementsAdded(List<SvgTag> tags) {

            }

            @Override
            public void onPageUpdated() {

            }

            @Override
            public void onElementsUpdated(List<SvgTag> tags) {

            }

            @Override
            public void onPageDeleted() {

            }

            @Override
            public void onElementsDeleted(List<SvgTag> tags) {

            }

            @Override
            public void onPositionCommentsAdded(List<PositionComment> comments) {

            }

            @Override
            public void onPositionCommentsUpdated(List<PositionComment> comments) {

            }

            @Override
            public void onPositionCommentsDeleted(List<PositionComment> comments) {

            }
        });
    }

    @Override
    public boolean isBinderActive() {
        if (binderModel != null) {
            // Returns false once release has nulled binderModel.
            return binderModel.isBinderActive();
        }
        return false;
    }

    @Override
    public void onPendingFileRemoved(BinderFile document) {
        // A match clears pendingFile. Only a type 80 file also makes the view ask for a password.
        if (view != null && pendingFile != null) {
            if (pendingFile.equals(document)) {
                if (document.getType() == 80) {
                    view.requestPassword(document);
                }
                pendingFile = null;
            }
        }
    }

    @Override
    public void showFileUploadPicker() {
        if (view != null) {
            // The picker bundle carries action id 1100, the binder VO and board id, the
            // uploading_select flag, and the pageTypes whitelist as an ArrayList.
            Bundle bundle = new Bundle();
            BinderItemVo binderVo = new BinderItemVo();
            binderVo.loadFrom(binder.getUserBoard());
            bundle.putInt("action_id", 1100);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVo));
            bundle.putString("binder_id", binder.getUserBoard().getBoardId());
            bundle.putBoolean("uploading_select", true);
            bundle.putIntegerArrayList("page_type_white_list", new ArrayList<>(Arrays.asList(pageTypes)));
            view.showFilePicker(bundle);
        }
    }

    @Override
    public boolean isSupportedPageType(BinderPage page) {
        if (page == null) {
            return false;
        }

        // Compares the page type against each whitelisted value.
        int pageType = page.getPageType();
        for (Integer type : pageTypes) {
            if (pageType == type) {
                return true;
            }
        }
        return false;
    }


    public void fetchBinderPrivileges() {
        if (binderModel != null) {
            binderModel.fetchOwnerCap(new ApiCallbacks.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> stringObjectMap) {
                    onSuccess(stringObjectMap);
                }

                // Missing entries keep their earlier values, and the view is told its pager data
                // changed.
                public void onSuccess(Map<String, Object> stringObjectMap) {
                    if (stringObjectMap.containsKey("board_owner_privileges")) {
                        ownerPrivileges = (PermissionFlags) stringObjectMap.get("board_owner_privileges");
                    }

                    if (stringObjectMap.containsKey("board_editor_privileges")) {
                        editorPrivileges = (PermissionFlags) stringObjectMap.get("board_editor_privileges");
                    }

                    if (stringObjectMap.containsKey("board_viewer_privileges")) {
                        viewerPrivileges = (PermissionFlags) stringObjectMap.get("board_viewer_privileges");
                    }

                    if (view != null) {
                        view.onPagerDataChanged();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorCode, errorMessage);
                    // Fallback masks on error: owner gets bits 2 to 13, which is 16380; editor
                    // gets the same without bit 4, 16364; viewer gets bits 12 and 13, 12288.
                    ownerPrivileges = new PermissionFlags(1 << 2 | 1 << 3 | 1 << 4 | 1 << 5 | 1 << 6 | 1 << 7 |
                            1 << 8 | 1 << 9 | 1 << 10 | 1 << 11 | 1 << 12 | 1 << 13);
                    editorPrivileges = new PermissionFlags(1 << 2 | 1 << 3 | 1 << 5 | 1 << 6 | 1 << 7 | 1 << 8 |
                            1 << 9 | 1 << 10 | 1 << 11 | 1 << 12 | 1 << 13);
                    viewerPrivileges = new PermissionFlags(1 << 12 | 1 << 13);
                    if (view != null) {
                        view.onPagerDataChanged();
                    }
                }
            });
        }
    }

    @Override
    public PermissionFlags getSignerInfo() {
        // Access type 300 picks owner and 200 picks editor; anything else picks viewer. The result
        // is null until the privileges are fetched, and null when binder is null.
        if (binder != null) {
            if (binder.getAccessType() == 300) {
                return ownerPrivileges;
            } else if (binder.getAccessType() == 200) {
                return editorPrivileges;
            }
            return viewerPrivileges;
        }
        return null;
    }

    @Override
    public void validatePassword(BinderFile document, String password) {

        Log.i(TAG, "validatePassword");
        if (document != null) {
            // A missing original resource returns without telling the view.
            Attachment rsc = document.getOriginalResource();
            Log.i(TAG, "validatePassword: rsc={}", rsc);
            if (rsc != null) {
                if (view != null) {
                    view.onValidatingPassword(document);
                }
                // The string callback delivers a local path. An empty path only hides progress.
                rsc.uploadContent(new Entity.PropertyCallback() {
                    @Override
                    public void onLongPropertyChanged(String property, long value, long sequence) {

                    }

                    @Override
                    public void onStringPropertyChanged(String property, String path) {
                        Log.i(TAG, "validatePassword: file path={}", path);
                        if (view != null) {
                            view.hideProgress();
                        }
                        if (!org.apache.commons.lang3.StringUtils.isEmpty(path)) {
                            Document doc = new Document();
                            // Open is called with the entered password. A return of 0 counts as
                            // success and hands the path and password to the view; any other value
                            // asks for the password again.
                            int ret = doc.Open(path, password);
                            Log.i(TAG, "validatePassword: result={}", ret);
                            if (view != null) {
                                if (ret == 0) {
                                    view.onDocumentSigned(document, path, password);
                                } else {
                                    view.requestPassword(document);
                                }
                            }
                        }
                    }

                    @Override
                    public void onIntPropertyChanged(String property, int errorCode, String errorMessage) {
                        Log.e(TAG, "validatePassword: errorCode={}, errorMessage={}", errorCode, errorMessage);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
            }
        } else {
            Log.w(TAG, "validatePassword: no file object!");
        }
    }

    @Override
    public void checkBookmarkFlag(Entity entity) {
        Log.i(TAG, "checkBookmarkFlag: page={}", entity);
        if (binderModel != null && entity != null) {
            // A null flow counts as not bookmarked. Errors are only logged and leave the view's
            // flag unchanged.
            binderModel.fetchFlow(entity, new ApiCallbacks.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    onSuccess(flow);
                }

                public void onSuccess(BinderFlow activity) {
                    Log.i(TAG, "checkBookmarkFlag: completed");
                    if (view != null) {
                        view.setBookmarkActivated(activity != null && activity.isBookmarked());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "checkBookmarkFlag: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void setBookmark(Entity entity, final boolean activated) {
        Log.i(TAG, "setBookmark: page={}, activated={}", entity, activated);
        if (binderModel != null && entity != null) {
            // Fetches the flow, then sets the bookmark through a new FlowManager. The results are
            // only logged and the view is not updated.
            binderModel.fetchFlow(entity, new ApiCallbacks.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    onSuccess(flow);
                }

                public void onSuccess(BinderFlow activity) {
                    Log.i(TAG, "setBookmark: completed");
                    if (activity == null) {
                        Log.w(TAG, "setBookmark: the page has no flow to bookmark");
                        return;
                    }
                    FlowController controller = new FlowManager();
                    controller.initialize(activity, null, null, null, null);
                    controller.setBookmarked(activated, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            onSuccess(aVoid);
                        }

                        public void onSuccess(Void aVoid) {
                            Log.i(TAG, "setBookmarked: completed");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "setBookmarked: errorCode={}, message={}", errorCode, errorMessage);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "setBookmark: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public boolean hasDelegateAccess() {
        // True if either the binder owner or the current member is an owner delegate or an admin
        // delegate.
        if (binder != null) {
            if (binder.getOwner() != null && (binder.getOwner().isOwnerDelegate() || binder.getOwner().isAdminDelegate())) {
                return true;
            }

            if (binder.getSelfMember() != null && (binder.getSelfMember().isOwnerDelegate() || binder.getSelfMember().isAdminDelegate())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasBoardOwnerDelegate() {
        // False until onUpToDate has read the has_board_owner_delegate entry.
        return hasBoardOwnerDelegate;
    }

    @Override
    public void moveComment(BinderPage page, PositionComment comment, float l, float t) {
        subscribeElementUpdates(page);
        // Float coordinates are cut to int, so 12.9 becomes 12 and -0.5 becomes 0. Both outcomes
        // are ignored.
        elementSubscriber.updateCommentWithIndex(comment, (int) l, (int) t, null, null, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public boolean isCopyMoveAllowed() {
        // Any value other than "1" for this tag blocks copy and move, so "0" gives false. A
        // missing map or key gives true.
        if (binderTags != null && binderTags.containsKey("Allow_CopyMove_AnotherBinder") && !binderTags.get("Allow_CopyMove_AnotherBinder").equals("1")) {
            return false;
        }
        return true;
    }

    @Override
    public void loadFeedForPage(Entity page) {
        if (binderModel != null) {
            binderModel.fetchFlow(page, new ApiCallbacks.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    onSuccess(flow);
                }

                public void onSuccess(BinderFlow feed) {
                    // A page that has no flow yet has no comments to count or follow.
                    if (view != null) {
                        view.setCommentsCount(feed != null ? feed.getCommentCount() : 0);
                    }
                    if (feed != null) {
                        // Only a non-null flow is subscribed for comment-count updates.
                        subscribeFlowActivities(feed);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    private void subscribeFlowActivities(final BinderFlow feed) {
        // The earlier subscription is dropped first, so only one flow is followed at a time.
        if (pageInfoRequest != null) {
            pageInfoRequest.unsubscribeAll();
            pageInfoRequest = null;
        }

        pageInfoRequest = new FlowManager();
        FlowController.ActivityListener activityListener = new FlowController.ActivityListener() {
            @Override
            public void onActivitiesAdded(List<Feed> activities) {
                if (view != null) {
                    // The count is read from the feed object, not from the activities passed in.
                    view.setCommentsCount(feed.getCommentCount());
                }
            }

            @Override
            public void onActivitiesUpdated(List<Feed> activities) {
                if (view != null) {
                    view.setCommentsCount(feed.getCommentCount());
                }
            }

            // Deletions leave the shown count unchanged.
            @Override
            public void onActivitiesDeleted(List<Feed> activities) {

            }
        };
        pageInfoRequest.initialize(feed, null, activityListener, null, null);
        pageInfoRequest.subscribeActivities(null);
    }

    @Override
    public boolean isTodoShown() {
        if (binderTags != null && binderTags.containsKey("Show_Todo") && !binderTags.get("Show_Todo").equals("1")) {
            return false;
        }
        return !isOrgPublicBoard();
    }

    @Override
    public boolean isOrgPublicBoard() {
        // binder and its user board must be non-null.
        return binder.getUserBoard().isOrgPublicBoard();
    }

    @Override
    public boolean isShareShown() {
        // A Show_Share value other than "1" hides sharing; a missing map or key shows it.
        if (binderTags != null && binderTags.containsKey("Show_Share") && !binderTags.get("Show_Share").equals("1")) {
            return false;
        }
        return true;
    }

    @Override
    public void setSignerColors(String[] fillColors, String[] strokeColors) {
        // Must be called before initSignFields runs on a loaded binder, since that method reads
        // both arrays.
        this.fillColors = fillColors;
        this.strokeColors = strokeColors;
    }

    @Override
    public void finishSigning() {
        // signatureFile must be set. The view time is sent for the file's own signee, and the
        // result is only logged.
        ElementSubscriber elementSubscriber = new PageServiceImpl();
        elementSubscriber.attach(signatureFile.getFirstPage(), null);
        elementSubscriber.submitSigneeViewTime(signatureFile.getMySignee(), new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSuccess(aVoid);
            }

            public void onSuccess(Void aVoid) {
                Log.i(TAG, "sumbitSigneeViewTime success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "sumbitSigneeViewTime failed");
            }
        });
    }
}
