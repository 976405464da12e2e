/*
 * attachData registers this object on the event bus and, when given a board, builds a Binder
 * request carrying the board id and a BinderFileCreator bound to it; release unregisters from the
 * bus. createUrlFile and createImageFile pass straight to that creator and are skipped with a log
 * when no board was attached, so attachData must run first. Their success callbacks hand the
 * created file to postCreatedEvent; errors are only logged.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileCreator;
import com.belrazo.binder.model.service.FileImportInteractor;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;

/**
 * Creates URL and image files in the board passed to attachData, and reports each new document
 * through the event bus.
 */
public class WebClipPresenterImpl extends BasePresenter<WebClipPresenter, UserBoard>
        implements WebClipView {

    private static final String TAG = "d";

    /**
     * Request object holding only the board's id, bound to the interactor.
     */
    private Binder binderRequest;
    /**
     * Null until attachData receives a board; both create methods check it before calling.
     */
    private FileImportInteractor interactor;

    @Override
    public void attachData(UserBoard binder) {
        // Registration happens before the null check, so release can unregister whether or not a
        // board was given.
        BusProvider.getBus().register(this);

        if (binder == null){
            return;
        }
        binderRequest = new Binder();
        binderRequest.setObjectId(binder.getBoardId());
        interactor = new BinderFileCreator();
        interactor.setBinder(binderRequest);
    }

    @Override
    public void release() {
        super.release();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(WebClipPresenter presenter) {
        super.attachView(presenter);
    }

    @Override
    public void createUrlFile(String url, BinderFolder folder, String name) {
        if (interactor == null) {
            Log.e(TAG, "createUrlFile mInteractor is null");
            return;
        }
        // Null or empty URLs are rejected with a warning before any request is made.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) url)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }

        // The result arrives through the callback: success posts the created file on the bus,
        // errors only log.
        interactor.createUrlFile(folder, url, name, false,
                new ApiCallbacks.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile doc) {
                        handleCreated(doc);
                    }

                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "createUrlFile errorCode = {}, message = {}",
                                errorCode, errorMsg);
                    }

                    private void handleCreated(BinderFile doc) {
                        postCreatedEvent(doc);
                    }
                });
    }

    @Override
    public void createImageFile(BinderFolder folder, String fileImage, String name,
                                long width, long height, String thumbImage, String taskId) {
        if (interactor == null) {
            Log.e(TAG, "createImageFile mInteractor is null");
            return;
        }

        // Width and height come from the saved image file; success is reported the same way as for
        // URL files.
        interactor.createImageFile(folder, fileImage, name, width, height, thumbImage, taskId, false,
                new ApiCallbacks.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile document) {
                        handleCreated(document);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createImageFile errorCode = {}, message = {}",
                                errorCode, message);
                    }

                    private void handleCreated(BinderFile document) {
                        postCreatedEvent(document);
                    }
                });
    }

    /**
     * Wraps the created file as the data of a BusEvent with code 122 and posts it on the shared
     * bus.
     */
    private void postCreatedEvent(BinderFile documents) {
        BusEvent busEvent = new BusEvent(122);
        busEvent.setData(documents);
        BusProvider.getBus().post(busEvent);
    }
}
