/*
 * Builds on FlowFeedPresenter with file deletion, public-link sharing, emailing of shared links
 * and page element retrieval for a flow screen. setLoading creates a fresh FileRepositoryImpl
 * bound to flowEntity, and release resets and drops it. The sharing, email and delete methods call
 * fileService with no null check, so they must run after setLoading and before release.
 * sharePublicLink records the shared page in pendingEmailItems, and onSubscribeEvent sends it by
 * email when a matching bus event arrives. getSvgTags fills a page-keyed tag cache, and locking on
 * elementsCache guards both that cache and its page.
 */
package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.core.ErrorListener;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.flow.file.FlowView;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Adds file, sharing, email and element-subscription actions on top of FlowFeedPresenter.
 * fileService exists only between setLoading and release.
 */
public abstract class BaseFlowPresenter<T extends Entity> extends FlowFeedPresenter<FlowView, T>
        implements BinderFileFolderInteractor.FileListener, FileActionListener {
    private static final String TAG = "a";

    /**
     * Replaced on each loadBinderDetails call and set to null by release; the previous instance is
     * reset before a new one is created.
     */
    protected BinderFileFolderInteractor fileService;

    /**
     * Holds the last retrieved tag list and is also the lock object that keeps it consistent with
     * elementsCachePage.
     */
    private AtomicReference<List<SvgTag>> elementsCache = new AtomicReference<List<SvgTag>>();

    /**
     * The page whose tags are held in elementsCache, guarded by elementsCache.
     */
    private BinderPage elementsCachePage = null;

    /**
     * Holds the single page from the last successful sharePublicLink; onSubscribeEvent reads it
     * for link type 1, and both outcomes of the email request clear it.
     */
    private List<BinderPage> pendingEmailItems = null;

    @Override
    public void setLoading(boolean forFirstTime) {
        super.setLoading(forFirstTime);
        // Runs after the superclass load, so each load cycle gets a newly initialized file
        // service.
        loadBinderDetails();
    }

    public void loadBinderDetails() {
        if (fileService != null) {
            fileService.reset();
        }
        fileService = new FileRepositoryImpl();
        // This presenter is passed as the FileListener, so the service reports file events back
        // here.
        fileService.initialize(flowEntity, this, null);
    }

    @Override
    public void release() {
        super.release();
        if (fileService != null) {
            fileService.reset();
            fileService = null;
        }
        // Clearing the list without elementsCachePage means a later getSvgTags for the cached page
        // returns null until the callback stores a new list.
        elementsCache.set(null);
    }

    /**
     * Request the public viewer link and pass it to view
     */
    public void sharePublicLink(final BinderPage page) {
        if (view != null) {
            view.showProgress();
        }
        List<BinderFile> fileList = null;
        List<BinderPage> pageList = null;

        // GIF pages are shared as their underlying file and other pages as the page itself, so
        // exactly one of the two lists is non-null.
        if (page.isGif()) {
            fileList = Arrays.asList(page.getFile());
        } else {
            pageList = Arrays.asList(page);
        }

        fileService.requestPublicUrl(fileList, pageList,
                new UrlCallback() {
                    @Override
                    public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                        if (view != null) {
                            view.hideProgress();
                            view.sharePages(page, viewUrl, pictureUrl, downloadUrl);
                        }
                        // Set even when no view is attached, so a later email event can still use
                        // this page.
                        pendingEmailItems = Arrays.asList(page);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (view != null) {
                            view.hideProgress();
                            view.onSharePagesFailed(errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * Returns true only when a global error listener is registered and has been given the error.
     */
    public boolean reportError(int errCode, String errString) {
        ErrorListener listener = MeetState.getErrorListener();
        if (listener != null) {
            listener.onError(errCode, errString);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<SvgTag> getSvgTags(final BinderPage page) {
        // A new subscriber is created on every call and is not kept by this presenter.
        ElementSubscriber subscriber = new PageServiceImpl();
        subscriber.attach(page, null);

        subscriber.retrieveElements(new ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object obj) {
                List<SvgTag> elementList = (List<SvgTag>) obj;
                setElements(elementList);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMsg);
            }

            private void setElements(List<SvgTag> svgTagList) {
                synchronized (elementsCache) {
                    elementsCachePage = page;
                    elementsCache.set(svgTagList);
                }
            }
        });
        // Returns the cache as it stands when subscribe returns, if it holds this page. A list
        // delivered later by the callback shows up only on a later call for the same page, and
        // release clears it.
        synchronized (elementsCache) {
            BinderPage cachedPage = elementsCachePage;
            // Pages are matched with equals, and a null page matches only a null cached page.
            boolean samePage = page == null ? cachedPage == null : page.equals(cachedPage);
            return samePage ? elementsCache.get() : null;
        }
    }

    /**
     * get a public URL of the attachment and pass it to the view for sharing
     */
    public void shareViewUrl(final String objectId, Attachment attachment) {
        // Both guards return before showProgress, so no progress indicator is left showing.
        if (attachment == null) {
            return;
        }

        final String fileName = attachment.getFullName();

        if (dataInteractor == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        dataInteractor.fetchPublicViewUrl(attachment, new UrlCallback() {
            @Override
            public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                // The link is server URL, "/board/", the flow object id, then objectId with no
                // separator, then the tail of downloadUrl from its last "&t=". For example,
                // "…?id=9&t=abc" contributes "&t=abc". downloadUrl must contain "&t=": otherwise
                // lastIndexOf gives -1 and substring throws.
                String baseUrl = SdkDelegate.getInstance().getServerUrl() + "/board/" + flowEntity.getObjectId();
                baseUrl += objectId;
                baseUrl += downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                if (view != null) {
                    view.openUri(baseUrl, fileName);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                if (view != null) {
                    view.onShareFailed(errorCode, errorMessage);
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * request public view url of the files
     */
    public void requestPublicViewUrl(final String objectId, final List<BinderPage> pages, final boolean isEmail) {
        if (pages == null || pages.isEmpty()) {
            return;
        }

        // Only the first page supplies the file name, although every page is sent to the service.
        final BinderPage page = pages.get(0);
        final BinderFile doc = page.getFile();

        String fileName = null;
        if (doc != null) {
            fileName = doc.getName();
        }

        // Falls back to the page sequence number when the file has no name or there is no file.
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(page.getSequence());
        }

        // video page
        if (page.getPageType() == 70) {
            fileName += ".mp4";
        }

        // Outside email, everything from the first dot on is replaced by ".pdf". For example,
        // "report.v2.docx" becomes "report.pdf", and a video page named "clip.mov" becomes
        // "clip.mov.mp4" and then "clip.pdf". An unnamed page with sequence 5 becomes "5.pdf".
        if (!isEmail) {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            fileName += ".pdf";
        }

        if (view != null) {
            view.showProgress();
        }

        final String finalFileName = fileName;
        fileService.requestPublicUrl(null, pages,
                new UrlCallback() {
                    @Override
                    public void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl) {
                        Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                        // Built the same way as in shareViewUrl, with the same requirement that
                        // downloadUrl contains "&t=".
                        String baseUrl = SdkDelegate.getInstance().getServerUrl() + "/board/" + flowEntity.getObjectId();
                        baseUrl += objectId;
                        baseUrl += downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                        if (view != null) {
                            view.hideProgress();
                            view.openUri(baseUrl, finalFileName);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                        if (view != null) {
                            view.hideProgress();
                            view.onShareFailed(errorCode, errorMessage);
                        }
                    }
                });
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent evt) {
        int evtType = evt.getType();
        // Events of any other type are ignored.
        if (evtType == 112) {
            Bundle bundle = evt.getExtras();
            int linkType = bundle.getInt("email_public_link_type");
            List<IndexedItem> items = (List<IndexedItem>) evt.getData();
            bundle.getString("email_public_link_url");
            List<String> selection = new ArrayList<String>();
            // A null item list gives an empty recipient list instead of failing.
            if (items != null) {
                for (IndexedItem item : items) {
                    selection.add(item.getEmail());
                }
            }

            // For any other link type, recipients are collected but nothing is sent.
            if (linkType == 1) {
                // Nothing is sent unless a public link was shared successfully and not yet
                // emailed.
                if (pendingEmailItems == null) {
                    return;
                }

                fileService.emailPublicUrl(null, null, pendingEmailItems, selection,
                        null, new ApiCallbacks.Callback() {
                            @Override
                            public void onCompleted(Object obj) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                // Cleared on success and on error alike, so each shared page is
                                // emailed at most once.
                                pendingEmailItems = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMsg);
                                pendingEmailItems = null;
                            }
                        });
            }
        }
    }

    /**
     * delete a file in the binder
     */
    public void deleteFile(final BinderFile file) {
        // A null file is logged and skipped without calling the service.
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        // The single file is wrapped in a list, and the callback only logs the result without
        // updating the view.
        fileService.deleteFiles(Arrays.asList(file), new ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object obj) {
                Log.e(TAG, "deleteFile(), success!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    public boolean acceptsEvent(String objectId, String batchId, String resultValue) {
        // Returns false for every input, so no event is accepted by this presenter.
        return false;
    }

    /**
     * attach the view
     *
     * @param flowEntity the target flow item entity.
     */
    public abstract void attachView(T flowEntity);
}
