/*
 * Keeps a page's elements and position comments in step with a repository and drives a page view
 * from them. attach creates the PageServiceImpl repository and subscribes, and bindView then loads
 * elements and comments through it, so attach must come first. Repository events arrive through
 * the ElementRepositoryListener methods, which update two id-keyed maps and pass changes to the
 * view. View requests to create, update or delete elements go to the repository, with
 * signature-type elements taking extra assign, sign or upload steps chosen by the
 * AnnotationManager mode. Failures go through notifyError, which reports only while a view is
 * bound.
 */
package com.belrazo.binder.ui.page.element;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.page.signature.SignatureUtils;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Presenter for the elements (such as signatures) placed on a page.
 */
public class PageElementPresenter implements ElementSubscriber.ElementRepositoryListener, PageElementContract {
    private static final String TAG = PageElementContract.class.getSimpleName();
    /**
     * Element objects by id, filled by bindView and onElementsAdded and emptied by
     * onElementsDeleted; updateElement, deleteElement and fetchResourcePath look their ids up
     * here.
     */
    private Map<String, SvgTag> elementsById = new HashMap<>();
    /**
     * Last known svg string per id, used by onElementsUpdated to drop updates whose markup did not
     * change; it is refreshed on each real change, while elementsById keeps the object stored at
     * load or add time.
     */
    private Map<String, String> svgTagsById = new HashMap<>();

    private PageElementView view;
    private ElementSubscriber repository;

    /**
     * Path of the last background delivered by loadPreview or loadRotatedPreview; refreshPreview
     * redraws from it, so it stays null until one of those fetches has completed.
     */
    private String resourcePath;
    /**
     * Read by isWifiConnected, so setContext must be called before loadPreview runs for a GIF
     * page; detach clears it.
     */
    private Context context;
    private BinderPage page;

    @Override
    public void attach(BinderPage page) {
        this.page = page;
        // Swaps in an empty BinderPage so methods that read this.page always have an object.
        if (this.page == null) { // This is for empty page
            this.page = new BinderPage();
        }
        repository = new PageServiceImpl();
        repository.attach(page, this);
        repository.subscribe();
    }

    @Override
    public void detach() {
        if (repository != null) {
            repository.reset();
            repository = null;
        }
        elementsById = null;
        context = null;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void bindView(PageElementView view) {
        this.view = view;
        repository.retrieveElements(new ApiCallbacks.Callback<List<SvgTag>>() {
            @Override
            public void onCompleted(List<SvgTag> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);

                // Each loaded element is indexed before the view hears of it, so later view
                // requests can find its id.
                for (SvgTag element : response) {
                    elementsById.put(element.getId(), element);
                    svgTagsById.put(element.getId(), element.getSvgTag());
                }

                // The view is checked again because this callback may run after unbindView has
                // cleared it.
                if (PageElementPresenter.this.view != null && response != null && !response.isEmpty()) {
                    PageElementPresenter.this.view.onElementsLoaded(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements - onError called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
        subscribeComments();
    }

    /**
     * Returns the Wi-Fi connection state; a device that gives no Wi-Fi network info yields false.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (netinfo != null) {
            return netinfo.isConnected();
        }

        return false;
    }

    @Override
    public void onStart() {
        // nothing to do
    }

    @Override
    public void onStop() {
        // nothing to do
    }

    @Override
    public void loadPreview() {
        if (page.getPageType() == 0) {
            if (view != null) {
                view.showEmptyState();
            }
        } else if (page.isGif()) {
            /*
            * If size large than 2M, we need ask user
            * */
            if (!isWifiConnected() && !page.isOriginalImageExist() &&
                page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > (2 * 1024 * 1024)) {
                // Reaching this point means every check held: no Wi-Fi, no local original, and a
                // known original larger than 2 * 1024 * 1024 = 2,097,152 bytes. A 3,000,000-byte
                // GIF on mobile data with no local copy warns here; the same GIF on Wi-Fi loads at
                // once.
                if (view != null) {
                    view.showSizeWarning(true);
                }
            } else {
                // On Wi-Fi, with a local original, with no original resource or at or below the
                // limit, the warning is hidden and the rotated background loads straight away.
                if (view != null) {
                    view.showSizeWarning(false);
                }
                loadRotatedPreview();
            }
        } else {
            view.onReady();
            // fetchBackground reports through a property callback: the int callback is the failure
            // path, with oldVal logged as the error code, and closes the view; the string callback
            // carries the background path.
            page.fetchBackground(new Entity.PropertyCallback() {
                @Override
                public void onLongPropertyChanged(String name, long oldVal, long newValue) {

                }

                @Override
                public void onIntPropertyChanged(String name, int oldVal, String error) {
                    Log.e(TAG, "onError() called with: errorCode = [" + oldVal + "], errorMessage = ["
                        + error + "]");

                    if (view != null) {
                        view.onClose();
                    }
                }

                @Override
                public void onStringPropertyChanged(String name, String newVal) {
                    resourcePath = newVal;
                    if (view != null) {
                        // Rotation is reduced modulo 360 before the cast, so 450 becomes 90; the
                        // final false marks the image as not pre-rotated.
                        view.showPreview(newVal, (int) (page.getRotate() % 360), page.isGif(), false);
                        // onClose ends both the success and failure paths, after the onReady call
                        // made before the fetch.
                        view.onClose();
                    }
                }
            });
        }
    }

    @Override
    public void loadRotatedPreview() {
        if (page == null) {
            return;
        }

        if (view != null) {
            view.onReady();
        }
        page.retrieveRotatedBackgroundPath(new Entity.PropertyCallback() {
            @Override
            public void onLongPropertyChanged(String name, long oldVal, long newValue) {

            }

            @Override
            public void onIntPropertyChanged(String name, int oldVal, String error) {

            }

            @Override
            public void onStringPropertyChanged(String name, String newVal) {
                resourcePath = newVal;
                if (view != null) {
                    view.showPreview(newVal, (int) (page.getRotate() % 360), page.isGif(), true);
                    view.onClose();
                }
            }
        });
    }

    @Override
    public void unbindView() {
        elementsById.clear();
        view = null;
    }

    @Override
    public void onElementsAdded(List<SvgTag> elements) {
        Log.i(TAG, "onPageElementsCreated called with: elements = {}", elements);
        for (SvgTag element : elements) {
            elementsById.put(element.getId(), element);
            svgTagsById.put(element.getId(), element.getSvgTag());
        }

        if (view != null) {
            view.onElementsAdded(elements);
        }
    }

    @Override
    public void onElementsUpdated(List<SvgTag> elements) {
        Log.i(TAG, "onPageElementsUpdated called with: elements = {}", elements);
        List<SvgTag> changedElements = new ArrayList<>();

        for (SvgTag element : elements) {
            // check the element svg tag was changed or not
            if (svgTagsById.containsKey(element.getId()) && svgTagsById.get(element.getId()).equals(element.getSvgTag())) {
                Log.w(TAG, "onPageElementsUpdated: the element svg tag was not updated {}", element.getId());
                continue;
            }
            // add the changed element to the update list
            changedElements.add(element);
            svgTagsById.put(element.getId(), element.getSvgTag());
        }

        if (view != null && !changedElements.isEmpty()) {
            view.onElementsChanged(changedElements);
        }
    }

    @Override
    public void onElementsDeleted(List<SvgTag> elements) {
        Log.i(TAG, "onPageElementsDeleted called with: elements = {}", elements);
        for (SvgTag element : elements) {
            elementsById.remove(element.getId());
            svgTagsById.remove(element.getId());
        }

        if (view != null) {
            view.onElementsRemoved(elements);
        }
    }

    @Override
    public void refreshPreview() {
        if (view != null && page.getPageType() != 0) {
            if (AnnotationManager.getInstance().getMode() == 0) {
                view.showPreview(resourcePath, (int) (page.getRotate() % 360), page.isGif(), false);
            }
        }
    }

    @Override
    public void onPageVectorUpdated() {
        // Vector and page updates both only redraw from the cached path.
        refreshPreview();
    }

    @Override
    public void onPageUpdated() {
        refreshPreview();
    }

    /**
     * A deleted page closes its view.
     */
    @Override
    public void onPageDeleted() {
        if (view != null) {
            view.onClose();
        }
    }

    @Override
    public void onPositionCommentsAdded(List<PositionComment> comments) {
        subscribeComments();
    }

    @Override
    public void onPositionCommentsUpdated(List<PositionComment> comments) {
        subscribeComments();
    }

    @Override
    public void onPositionCommentsDeleted(List<PositionComment> comments) {
        subscribeComments();
    }

    @Override
    public void createElement(final String id, final String svgTag, int elementType,
                               final List<String> names, final List<String> paths, final ApiCallbacks.Callback<Void> callback) {
        Log.d(TAG, "createElement() called with: id = [" + id + "], svgTag = [" + svgTag + "], elementType = ["
            + elementType + "], names = [" + names + "], paths = [" + paths + "]");

        if (!view.isReady()) {
            notifyError(3000, null, callback);
            return;
        }

        if (!SignatureUtils.isValidJpegQuality(elementType)) {
            repository.createElement(
                svgTag, elementType, names, paths,
                new ApiCallbacks.Callback<SvgTag>() {
                    @Override
                    public void onCompleted(final SvgTag response) {
                        Log.i(TAG, "createElement() - onCompleted called with: response = {}", response);
                        if (view != null) {
                            // The view pairs its local id with the server id from the response.
                            view.onElementCreated(id, response.getId());
                        }

                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                        notifyError(errorCode, message, callback);
                    }
                });
            return;
        }

        // Both values are read from AnnotationManager before the request is sent, and the
        // callbacks use these captured values.
        final Member member = AnnotationManager.getInstance().getCurrentAssignee();
        final Member assignee = AnnotationManager.getInstance().getCurrentAssignee();
        repository.createSignatureElement(
            svgTag, elementType,
            new ApiCallbacks.Callback<SvgTag>() {
                @Override
                public void onCompleted(final SvgTag response) {
                    Log.i(TAG, "createSignatureElement() - onCompleted called with: response = {}", response);
                    if (view != null) {
                        view.onElementCreated(id, response.getId());
                    }

                    final String elementId = response.getId();
                    final SignatureElement signatureElement = response.getSvgResource();
                    // Mode 1 assigns only when no assignee is recorded for the new element id; if
                    // one is already recorded nothing further runs and the callback is not
                    // completed.
                    if (AnnotationManager.getInstance().getMode() == 1
                            && AnnotationManager.getInstance().getAssignee(elementId) == null) {
                        // A missing assignee, or one without an id, is only logged; the callback
                        // is not called in that case.
                        if (assignee != null && !StringUtils.isNullOrEmpty(assignee.getId())) {
                            repository.assignSignatureElementTo(response, assignee, new ApiCallbacks.Callback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                    // The assignment is recorded locally only after the repository
                                    // accepts it.
                                    AnnotationManager.getInstance().setAssignee(elementId, assignee);
                                    if (view != null) {
                                        view.onSignatureRemoved(response);
                                    }

                                    Log.i(TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", response);
                                    // Only the first name and path are uploaded, so paths must
                                    // then be non-empty as well; with no names the create
                                    // completes without an upload.
                                    if (names != null && !names.isEmpty()) {
                                        repository.uploadSignatureElementResource(
                                            signatureElement, svgTag, names.get(0), paths.get(0), false, callback);
                                    } else {
                                        if (callback != null) {
                                            callback.onCompleted(null);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}",
                                        errorCode, message);
                                    notifyError(errorCode, message, callback);
                                }
                            });
                        } else {
                            Log.e(TAG, "Assignee should not be null");
                        }
                    } else if (AnnotationManager.getInstance().getMode() == 4) {
                        // Mode 4 passes null for a missing name or path; the view gets
                        // onElementSigned only when both are present.
                        final String name = names != null && names.size() > 0 ?  names.get(0) : null;
                        final String path = paths != null && paths.size() > 0 ? paths.get(0) : null;

                        SignatureElement signElement = response.getSvgResource();
                        // The signee is looked up by the local id passed in, not by the server id.
                        signElement.setSignee(AnnotationManager.getInstance().getSignee(id));

                        // The element is assigned to the current member first, and signing starts
                        // only after that succeeds.
                        repository.assignSignatureElementTo(signElement, member, new ApiCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", response);
                                repository.signElement(signElement, svgTag, name, path, new ApiCallbacks.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                        if (view != null && name != null && path != null) {
                                            view.onElementSigned(elementId);
                                        }

                                        if (callback != null) {
                                            callback.onCompleted(null);
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}",
                                            errorCode, message);
                                        notifyError(errorCode, message, callback);
                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}",
                                    errorCode, message);
                                notifyError(errorCode, message, callback);
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    notifyError(errorCode, message, callback);
                }
            });
    }

    @Override
    public void updateElement(final String id, final String svgTag, int elementType,
                               List<String> names, List<String> paths, final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "updateElement() called with: id = {}, svgTag = {}, elementType = {}, names = {}, paths = {}",
            id, svgTag, elementType, names, paths);

        // Same readiness precondition as createElement: not ready means error 3000 and no
        // request.
        if (!view.isReady()) {
            notifyError(3000, null, callback);
            return;
        }

        List<String> filterNames = new ArrayList<>();
        List<String> filterPaths = new ArrayList<>();

        // Filtering runs only when both lists are non-empty; names is indexed by each path's
        // position, so it must be at least as long as paths.
        if (paths != null && !paths.isEmpty() && names != null && !names.isEmpty()) {
            ListIterator<String> iterator = paths.listIterator();
            while (iterator.hasNext()) {
                int index = iterator.nextIndex();
                String path = iterator.next();

                // A path inside a binder.data tree but outside this SDK's data folder is skipped
                // along with its name. With paths [x/binder.data/a.png, <dataFolder>/b.png] and
                // names [n0, n1], only b.png and n1 remain.
                if (path.contains("binder.data") && !path.contains(BinderSdk.getSdk().getDataFolder())) {
                    continue;
                }

                filterPaths.add(path);
                filterNames.add(names.get(index));
            }
        }

        Log.i(TAG, "After remove unnecessary resources: updateElement called with: id = {}, svgTag = {}, names = {}, paths = {}",
            id, svgTag, filterNames, filterPaths);

        if (SignatureUtils.isValidJpegQuality(elementType)) {
            if (AnnotationManager.getInstance().getMode() == 1) {
                repository.updateSignatureElement(
                    elementsById.get(id), svgTag, filterNames, filterPaths, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "updateSignatureElement() - onCompleted called with: response = {}", response);
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "updateSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                            notifyError(errorCode, message, callback);
                        }
                    });
            } else if (AnnotationManager.getInstance().getMode() == 2) {
                // Modes 2 and 4 read the first entry of the unfiltered names and paths, not the
                // filtered lists, and need id to be present in elementsById.
                final SignatureElement signElement = elementsById.get(id).getSvgResource();
                signElement.setSignee(AnnotationManager.getInstance().getSignee(id));
                // Without names the element is signed offline with a null resource, and the view
                // is not told it was signed.
                if (names != null && names.size() > 0) {
                    repository.signElementOffline(signElement, svgTag, names.get(0), paths.get(0),
                        new ApiCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                if (view != null) {
                                    view.onElementSigned(signElement.getId());
                                }

                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}",
                                    errorCode, message);
                                notifyError(errorCode, message, callback);
                            }
                        });
                } else {
                    repository.signElementOffline(signElement, svgTag, null, null, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}",
                                errorCode, message);
                            notifyError(errorCode, message, callback);
                        }
                    });
                }
            } else if (AnnotationManager.getInstance().getMode() == 4) {
                // Same shape as mode 2, but through signElement rather than signElementOffline.
                final SignatureElement signElement = elementsById.get(id).getSvgResource();
                signElement.setSignee(AnnotationManager.getInstance().getSignee(id));
                if (names != null && names.size() > 0) {
                    repository.signElement(signElement, svgTag, names.get(0), paths.get(0), new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (view != null) {
                                view.onElementSigned(signElement.getId());
                            }

                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}",
                                errorCode, message);
                            notifyError(errorCode, message, callback);
                        }
                    });
                } else {
                    repository.signElement(signElement, svgTag, null, null, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}",
                                errorCode, message);
                            notifyError(errorCode, message, callback);
                        }
                    });
                }

            }
        } else {
            // Non-signature types send the filtered lists; the returned SvgTag is not stored here.
            repository.updateElement(
                elementsById.get(id), svgTag, filterNames, filterPaths, new ApiCallbacks.Callback<SvgTag>() {
                    @Override
                    public void onCompleted(SvgTag response) {
                        Log.i(TAG, "updateElement() - onCompleted called with: response = {}", response);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "updateElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                        notifyError(errorCode, message, callback);
                    }
                });
        }
    }

    /**
     * Wraps the single element in a list for the batch delete and calls onSignatureRemoved only
     * after the repository confirms; both maps are left as they are.
     */
    private void removeSignatureElement(final SvgTag element, final ApiCallbacks.Callback<Void> callback) {
        List<SvgTag> elementList = new ArrayList<>(1);
        elementList.add(element);
        repository.deleteSignatureElements(elementList, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignatureElements() - onCompleted called with: response = {}", response);
                if (view != null) {
                    view.onSignatureRemoved(element);
                }

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteSignatureElements() - onError called with: errorCode = {}, message = {}", errorCode, message);
                notifyError(errorCode, message, callback);
            }
        });
    }

    @Override
    public void deleteElement(final String id, int elementType, final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "deleteElement() called with: id = {}, elementType = {}", id, elementType);

        if (!view.isReady()) {
            notifyError(3000, null, callback);
            return;
        }

        if (!elementsById.containsKey(id)) {
            return;
        }

        if (!SignatureUtils.isValidJpegQuality(elementType)) {
            repository.deleteElement(elementsById.get(id), new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteElement() - onCompleted called with: response = {}", response);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    notifyError(errorCode, message, callback);
                }
            });
            return;
        }

        if (AnnotationManager.getInstance().getMode() == 1) {
            repository.unassignSignatureElement(elementsById.get(id), new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "unassignSignatureElement - onCompleted() called with: response = {}", response);
                    // elementsById is read again after the unassign round trip, so the entry must
                    // still be present at that point.
                    removeSignatureElement(elementsById.get(id), callback);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "unassignSignatureElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                    notifyError(errorCode, message, callback);
                }
            });
        } else {
            removeSignatureElement(elementsById.get(id), callback);
        }
    }

    @Override
    public void fetchResourcePath(final String id, String name, final ApiCallbacks.Callback<String> callback) {
        Log.d(TAG, "fetchResourcePath() called with: id = [" + id + "], name = [" + name + "]");
        final SvgTag element = elementsById.get(id);
        element.fetchResourcePath(name, new ApiCallbacks.Callback<String>() {
            @Override
            public void onCompleted(String response) {
                callback.onCompleted(response);
            }

            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", errorCode, message);
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * Code 3000 shows a connection error and every other code a generic one. Both the message and
     * the callback are skipped when no view is bound, so after unbindView a failing request never
     * reaches its callback.
     */
    private void notifyError(int errorCode, String message, ApiCallbacks.Callback<Void> callback) {
        if (view != null) {
            if (errorCode == 3000) {
                view.showConnectionError();
            } else {
                view.showGenericError();
            }

            if (callback != null) {
                callback.onError(errorCode, message);
            }
        }
    }

    /**
     * Makes one retrieval of all position comments and hands the list to a bound view; errors are
     * only logged.
     */
    private void subscribeComments() {
        repository.retrievePositionComments(new ApiCallbacks.Callback<List<PositionComment>>() {
            @Override
            public void onCompleted(List<PositionComment> response) {
                Log.d(TAG, "onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.onCommentsLoaded(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeComments - onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }
}
