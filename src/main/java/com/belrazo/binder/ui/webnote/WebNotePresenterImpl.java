package com.belrazo.binder.ui.webnote;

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
 * Saves notes as web files of the binder given at init, and reports each new file on the event
 * bus, as the web clip does.
 */
public class WebNotePresenterImpl extends BasePresenter<WebNoteCallback, UserBoard> implements WebNotePresenter {
    private static final String TAG = "WebNotePresenterImpl";
    private FileImportInteractor interactor;

    @Override
    public void init(UserBoard board) {
        attachData(board);
    }

    @Override
    public void attachData(UserBoard board) {
        if (board == null) {
            return;
        }
        Binder binder = new Binder();
        binder.setObjectId(board.getBoardId());
        interactor = new BinderFileCreator();
        interactor.setBinder(binder);
    }

    @Override
    public void onViewCreate(WebNoteCallback view) {
        attachView(view);
    }

    @Override
    public void createWebNote(BinderFolder folder, String path, String fileName, int width, int height, String configuration) {
        if (interactor == null) {
            Log.e(TAG, "createWebNote: no binder");
            return;
        }
        interactor.createWebFile(folder, path, fileName, width, height, configuration, false,
                new ApiCallbacks.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile document) {
                        BusEvent event = new BusEvent(122);
                        event.setData(document);
                        BusProvider.getBus().post(event);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createWebNote errorCode = {}, message = {}", errorCode, message);
                        showErrorMessage(message);
                    }
                });
    }
}
