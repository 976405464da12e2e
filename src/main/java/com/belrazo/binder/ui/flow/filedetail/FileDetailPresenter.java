/*
 * Acts as the presenter for a single-page detail screen: it watches the files of the page's parent
 * folder, handles the copy-to event from the bus, and creates, edits and deletes page comments.
 * setLoading creates the comment service and release resets it, so the comment calls depend on
 * setLoading having run. File and page change callbacks compare ids with the loaded page or its
 * file; the first match tells the view to refresh, or to close on deletion. Folder and page-order
 * events are received but ignored.
 */
package com.belrazo.binder.ui.flow.filedetail;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.flow.BaseFlowPresenter;
import com.belrazo.binder.ui.flow.file.FlowView;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FileDetailPresenter extends BaseFlowPresenter<BinderPage> implements BinderFileFolderInteractor.FileListener {
    public static final String TAG4 = "b";

    /**
     * Set only in setLoading and cleared in release; sendTextMessage and sendPendingComment check
     * it for null, but updatePageComment and deletePageComment do not.
     */
    private ElementSubscriber commentService;

    @Override
    public void attachView(BinderPage entity) {
        // The view passes its page to start the share flow via loadFile.
        BinderPage object = entity;
        loadFile(object);
    }

    @Override
    public void setLoading(boolean readLast) {
        super.setLoading(readLast);
        // A new service is attached to baseObject on every call, so baseObject should already be
        // set when this runs.
        commentService = new PageServiceImpl();
        commentService.attach(baseObject, null);

    }

    @Override
    public void release() {
        super.release();
        if (commentService != null) {
            commentService.reset();
            commentService = null;
        }
    }

    @Override
    public void loadBinderDetails() {
        super.loadBinderDetails();

        // Subscribes to the parent folder of the page's file; a page without a file, or a file
        // without a parent, subscribes with a null folder.
        if (baseObject != null) {
            BinderFile document = baseObject.getFile();
            BinderFolder folder = document != null ? document.getParentFolder() : null;
            fileService.subscribeFiles(folder, null);
        } else {
            Log.w(TAG4, "subscribeFileCallback: no base object!");
        }
    }

    public void loadFile(BinderPage page) {
        sharePublicLink(page);
    }

    @Override
    public void onFilesAdded(List<BinderFile> binderFiles) {
        Log.i(TAG4, "onBinderFilesCreated");
    }

    @Override
    public void onFilesUpdated(List<BinderFile> binderFiles) {
        Log.i(TAG4, "onBinderFilesUpdated");

        // Stops at the first file whose id equals the loaded file's id, so the view is notified at
        // most once per batch. If the page has no file, the method returns on the first element
        // without notifying. TextUtils.equals treats two null ids as equal.
        for (BinderFile f : binderFiles) {
            BinderFile loadedFile = baseObject.getFile();
            if (loadedFile == null)
                return;

            String currentFileId = f.getId();
            String loadedFileId = loadedFile.getId();
            if (TextUtils.equals(currentFileId, loadedFileId)) {
                if (view != null) {
                    view.onPageUpdateNotify();
                }
                break;
            }
        }
    }

    @Override
    public void onFilesDeleted(List<BinderFile> binderFiles) {
        Log.i(TAG4, "onBinderFilesDeleted");

        // Uses the same matching as onFilesUpdated, but a match means the file is gone, so the
        // view gets onBinderDeleted.
        for (BinderFile f : binderFiles) {
            BinderFile loadedFile = baseObject.getFile();
            if (loadedFile == null)
                return;

            String currentFileId = f.getId();
            String loadedFileId = loadedFile.getId();
            if (TextUtils.equals(currentFileId, loadedFileId)) {
                if (view != null) {
                    view.onBinderDeleted();
                }
                break;
            }
        }
    }

    @Override
    public void onFileOrderUpdated(BinderFolder folder) {
        Log.i(TAG4, "onBinderFileOrderUpdated");
    }

    @Override
    public void onPagesCreated(List<BinderPage> pages) {
        Log.i(TAG4, "onBinderPagesCreated");
    }

    @Override
    public void onPagesUpdated(List<BinderPage> pages) {
        Log.i(TAG4, "onBinderPagesUpdated");
        // Here the page's own id is compared rather than its file's id; for example, an update
        // batch [p1, p2] with the loaded page p2 notifies once, on p2.
        for (BinderPage f : pages) {
            String currentPageId = f.getId();
            String loadedPageId = baseObject.getId();
            if (TextUtils.equals(currentPageId, loadedPageId)) {
                if (view != null) {
                    view.onPageUpdateNotify();
                }
                break;
            }
        }
    }

    @Override
    public void onPagesDeleted(List<BinderPage> pages) {
        Log.i(TAG4, "onBinderPagesDeleted");
        // The first deleted page whose id matches the loaded page closes the view through
        // onBinderDeleted.
        for (BinderPage f : pages) {
            String currentPageId = f.getId();
            String loadedPageId = baseObject.getId();
            if (TextUtils.equals(currentPageId, loadedPageId)) {
                if (view != null) {
                    view.onBinderDeleted();
                }
                break;
            }
        }
    }

    // Copies the current file into the binder and folder picked in the copy-to screen
    @Subscribe
    @Override
    public void onSubscribeEvent(BusEvent event) {
        // Only events with type 119 and module 3, the values the fragment's openCopyToBinder puts
        // in its arguments, are handled; all other bus events fall through.
        if (event.getType() != 119 || event.getExtras().getInt("action_module") != 3) {
            return;
        }

        // A missing folder value object leaves targetFolder null, which is passed on as is; a
        // missing target binder ends the handling.
        PageItemVo targetFolderVo = Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));
        BinderFolder targetFolder = targetFolderVo == null ? null : targetFolderVo.toEntity();
        UserBoard targetBinder = (UserBoard) event.getData();
        if (targetBinder == null) {
            return;
        }

        // Exactly one file is copied, the loaded page's file. Loading is shown here and hidden on
        // both success and error.
        List<BinderFile> docs = new ArrayList<>();
        docs.add(baseObject.getFile());
        showLoading();
        boolean suppressFeed = FeatureFlags.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
        // The feature flag decides the suppress-feed argument; the result list is not used beyond
        // hiding the loading state.
        fileService.copyFiles(docs, targetBinder, targetFolder, suppressFeed, false,
                new ApiCallbacks.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> result) {
                        onFilesCopied(result);
                    }

                    public void onFilesCopied(List<BinderFile> filesCopied) {
                        hideLoading();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG4, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                        hideLoading();
                    }
                });
    }

    @Override
    public void sendTextMessage(String input, List userVOs) {
        // Nothing is sent when the service is absent, which is before setLoading or after release.
        if (commentService != null) {
            commentService.createComment(input, userVOs, null, 0, new ApiCallbacks.Callback<FeedItem>() {
                @Override
                public void onCompleted(FeedItem result) {
                    onCommentCreated(result);
                }

                public void onCommentCreated(FeedItem comment) {
                    Log.i(TAG4, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG4, "PAGE createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void sendPendingComment(String message, long milliseconds, String pendingId) {
        if (commentService != null) {
            // Passes the pending id first, no user list, the message third and the milliseconds
            // value; the results are only logged.
            commentService.createComment(pendingId, null, message, milliseconds, new ApiCallbacks.Callback<FeedItem>() {
                @Override
                public void onCompleted(FeedItem result) {
                    onCommentCreated(result);
                }

                public void onCommentCreated(FeedItem comment) {
                    Log.i(TAG4, "PAGE sendVoiceMessage(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG4, "PAGE sendVoiceMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * commentService must already be set by setLoading, since it is used without a null check. A
     * null feed or a feed without a page comment is ignored.
     */
    public void updatePageComment(Feed feed, String input, List<String> mentions) {
        // No service call is made when the feed has no page comment, so the fragment's
        // submitComment with no reply target does nothing.
        if (feed == null) return;

        FeedItem comment = feed.getPageComment();
        if (comment == null) {
            return;
        }

        // Sends the mentions found in the input along with the new text; the outcome is only
        // logged.
        commentService.updateComment(comment, input, mentions, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onCommentUpdated(result);
            }

            public void onCommentUpdated(Void result) {
                Log.i(TAG4, "PAGE updateComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG4, "PAGE updateComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Same preconditions as updatePageComment: the service must be set, and a null feed or a
     * missing comment is ignored.
     */
    protected void deletePageComment(Feed feed) {
        // Reached from the fragment's deleteReply, either directly or after the confirmation
        // dialog.
        if (feed == null) return;

        FeedItem commentToDelete = feed.getPageComment();
        if (commentToDelete == null) {
            return;
        }

        commentService.deleteComment(commentToDelete, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onCommentDeleted(result);
            }

            public void onCommentDeleted(Void result) {
                Log.i(TAG4, "PAGE deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG4, "PAGE deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Folder and page-order events are part of the file listener interface but do not affect a
     * single-page detail screen.
     */
    @Override
    public void onFoldersAdded(List<BinderFolder> pages) {
    }

    @Override
    public void onFoldersUpdated(List<BinderFolder> pages) {
    }

    @Override
    public void onFoldersDeleted(List<BinderFolder> pages) {
    }

    @Override
    public void onPageOrderUpdated() {
    }
}
