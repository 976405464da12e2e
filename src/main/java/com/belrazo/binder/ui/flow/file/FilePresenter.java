/*
 * Presents one BinderFile and the actions a user can take on it. Opening the file fetches a public
 * view URL for its original resource and passes it to the view to share. A file without an
 * original resource falls back to opening its first page's URL instead. The fetched resource is
 * kept in pendingResource until a bus event emails that link. Another bus event copies the file
 * into a target board. The file and page change callbacks tell the view to refresh, or that the
 * file is gone, when a change touches this file.
 */
package com.belrazo.binder.ui.flow.file;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.flow.BaseFlowPresenter;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

/**
 * Presents a single file: baseObject is always treated as a BinderFile, and the file and page
 * callbacks only react to changes to that document.
 */
public class FilePresenter extends BaseFlowPresenter<BinderFile> {
    /**
     * Log tag used by every log call in this presenter.
     */
    public static final String TAG3 = "b";

    /**
     * Original resource from the last successful openFile URL fetch. The email branch of
     * onSubscribeEvent reads it and clears it once the email request completes or fails. While it
     * is null, an email request does nothing.
     */
    private Attachment pendingResource = null;

    public FilePresenter() {
        super();
    }

    @Override
    public void attachView(BinderFile entity) {
        // The changed entity is cast to BinderFile without a check, so this presenter must only be
        // bound to documents.
        openFile(entity);
    }

    /**
     * Subscribes to changes in the parent folder of the base file, so the onFiles and onPages
     * callbacks below hear about this file. With no base object it only logs.
     */
    @Override
    public void loadBinderDetails() {
        super.loadBinderDetails();

        if (baseObject != null) {
            BinderFolder parentFolder = baseObject.getParentFolder();
            fileService.subscribeFiles(parentFolder, null);
        } else {
            Log.w(TAG3, "subscribeFileCallback: no base object!");
        }
    }

    /**
     * Shows progress and then asks for the public view URL of the document's original resource. On
     * success the view gets all three URLs to share the file. On error the view gets the error
     * code and message.
     */
    public void openFile(final BinderFile document) {
        if (document == null) {
            Log.w(TAG3, "< file> cannot be null!");
            return;
        }

        final Attachment originalResource = document.getOriginalResource();
        if (originalResource == null) {
            Log.w(TAG3, "No original resource found!");
            // Falls back to the page overload. That overload returns silently if the document has
            // no first page.
            openFile(document.getFirstPage());
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        dataInteractor.fetchPublicViewUrl(originalResource,
                new UrlCallback() {
                    @Override
                    public void onUrlReady(String publicUrl, String viewUrl, String thumbnailUrl) {
                        if (view != null) {
                            view.hideProgress();
                            view.shareFile(document, publicUrl, viewUrl, thumbnailUrl);
                        } // view != null

                        // Stored outside the view check, so an email event that arrives later can
                        // still send the link after the view has detached.
                        pendingResource = originalResource;
                    }

                    @Override
                    public void onError(int i, String s) {
                        if (view != null) {
                            view.hideProgress();
                            view.onError(i, s);
                        }
                    }
                });
    } // openFile

    /**
     * Opens the page that stands for a file with no original resource: the page's public view URL
     * is shown.
     */
    public void openFile(final BinderPage page) {
        // Both the page and the file service are needed; without either, no progress is shown and
        // nothing is requested.
        if (page == null || fileService == null) {
            Log.w(TAG3, "openFile(), no page or no file service");
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        // Asks for URLs for a one-page list. Only the first URL is used; it is opened under the
        // page's display name.
        fileService.requestPublicUrl(null, Arrays.asList(page), new UrlCallback() {
            @Override
            public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    view.openUri(viewUrl, BinderItemUtils.getDisplayName(page));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void onFoldersAdded(List files) {

    }

    @Override
    public void onFilesAdded(List files) {
        Log.i(TAG3, "onBinderFilesCreated");
    }

    @Override
    public void onFilesUpdated(List files) {
        Log.i(TAG3, "onBinderFilesUpdated");

        // Files are matched to the base file by id, and TextUtils.equals treats two null ids as
        // equal. The first match notifies the view once and stops, so repeated entries in the list
        // cause only one refresh.
        for (BinderFile file : (List<BinderFile>) files) {
            if (TextUtils.equals(file.getId(), baseObject.getId())) {
                if (view != null) {
                    view.onPageUpdateNotify();
                }
                return;
            }
        }
    }

    @Override
    public void onFilesDeleted(List files) {
        Log.i(TAG3, "onBinderFilesDeleted");

        for (BinderFile file : (List<BinderFile>) files) {
            if (TextUtils.equals(file.getId(), baseObject.getId())) {
                if (view != null) {
                    view.onBinderDeleted();
                }
                return;
            }
        }
    }

    @Override
    public void onFileOrderUpdated(BinderFolder folder) {
        Log.i(TAG3, "onBinderFileOrderUpdated");
    }

    @Override
    public void onFoldersUpdated(List pages) {

    }

    @Override
    public void onPagesCreated(List pages) {
        Log.i(TAG3, "onBinderPagesCreated");
    }

    @Override
    public void onPagesUpdated(List pages) {
        Log.i(TAG3, "onBinderPagesUpdated");

        // Pages with no file are skipped. A page that belongs to this file triggers one refresh,
        // the same one a file update gives.
        for (BinderPage page : (List<BinderPage>) pages) {
            BinderFile file = page.getFile();
            if (file == null) {
                continue;
            }

            if (TextUtils.equals(file.getId(), baseObject.getId())) {
                if (view != null) {
                    view.onPageUpdateNotify();
                }
                return;
            }
        }
    }

    @Override
    public void onPagesDeleted(List pages) {
        Log.i(TAG3, "onBinderPagesDeleted");

        // A deleted page of this file is reported to the view with onBinderDeleted, the same call
        // used when the whole file is deleted.
        for (BinderPage page : (List<BinderPage>) pages) {
            BinderFile file = page.getFile();
            if (file == null) {
                continue;
            }

            if (TextUtils.equals(file.getId(), baseObject.getId())) {
                if (view != null) {
                    view.onBinderDeleted();
                }
                return;
            }
        }
    }

    @Override
    public void onFoldersDeleted(List list) {

    }

    @Override
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only event types 112 and 119 are handled; every other type is ignored.
        switch (event.getType()) {
            case 112:
                int emailType = event.getExtras().getInt("email_public_link_type");
                List<IndexedItem> emailItems = (List<IndexedItem>) event.getData();
                String emailUrl = event.getExtras().getString("email_public_link_url");
                // Recipients are the subtitles of the event's items. A null item list gives an
                // empty recipient list, not an early return.
                List<String> emailUrlList = new ArrayList<>();
                if (emailItems != null) {
                    for (IndexedItem item : emailItems) {
                        emailUrlList.add(item.getSubtitle());
                    }
                }
                // Only link type 2 sends an email, and only after openFile has stored a resource.
                // Other types build the list and do nothing more.
                if (emailType == 2) {
                    if (pendingResource == null) {
                        return;
                    }
                    // A new model instance with no listener is made for each email request.
                    BinderInteractor interactor = new BinderModelImpl();
                    interactor.setListeners((BinderInteractor.BinderListener) null);

                        interactor.emailPublicViewUrl(pendingResource, emailUrlList, null, new AsyncCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                Log.d(TAG3, "emailPublicViewUrl onCompleted");
                                // Clearing the resource on both outcomes means the same link is
                                // not emailed twice until openFile fetches a URL again.
                                pendingResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG3, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                pendingResource = null;
                            }
                        });
                }
                break;
            case 119:
                Bundle bundle = event.getExtras();
                int action = bundle.getInt("action_module");
                // Only action 4 is handled. The folder comes from the parcelled BinderFolderVO and
                // is null when that extra is absent. The target board is the event data, and
                // without a board nothing is copied.
                if (action == 4) {
                    PageItemVo pageItemVo = (PageItemVo) Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                    BinderFolder folder = pageItemVo != null ? pageItemVo.toEntity() : null;
                    UserBoard targetBinder = (UserBoard) event.getData();
                    if (targetBinder == null) {
                        return;
                    }


                    BinderFile document = baseObject;
                    if (document == null || fileService == null) {
                        return;
                    }

                    List<BinderFile> documents = new ArrayList<>();
                    documents.add(document);
                    showLoading();
                    // A feature flag decides whether the copy suppresses the feed notification.
                    boolean suppressNotification = FeatureFlags.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                    // The copy result is not used; loading is hidden on success and on error
                    // alike.
                    fileService.copyFiles(documents, targetBinder, folder, suppressNotification, false,
                            new AsyncCallbacks.Callback<List<BinderFile>>() {
                                @Override
                                public void onCompleted(List<BinderFile> data) {
                                    onCopied(data);
                                }

                                // A plain helper inside the callback, not an override; it only
                                // hides loading.
                                public void onCopied(List<BinderFile> data) {
                                    hideLoading();
                                }


                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG3, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                                    hideLoading();
                                }
                            });
                }
                break;
            default:
                break;
        }

    } // onSubscribeEvent

    @Override
    public void onPageOrderUpdated() {
    }
}
