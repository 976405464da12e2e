package com.belrazo.binder.ui.flow.signature;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Presenter for a signature file. It listens to the binder's signature files to refresh or report
 * deletion, and runs decline and delete.
 */
public class SignaturePresenter extends FlowFeedPresenter<SignatureDetailsView, SignatureFile> implements BinderFileFolderInteractor.FileFolderListener {
    private static final String TAG6 = "b";

    /**
     * File Manage instance
     */
    private BinderFileFolderInteractor fileManager;

    /**
     * The file interactor is created only once the binder is ready, since it is built from
     * flowEntity. Until then fileManager is null and setLoading skips resubscribing.
     */
    @Override
    public void attachData(BinderFlow item) {
        super.attachData(item);
        fileManager = createFileInteractor();
        fileManager.initialize(flowEntity, null, this);
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
        // Only the first file in an update is checked, and the screen refreshes only when it
        // equals the shown file.
        if (signatureFiles != null && signatureFiles.size() > 0) {
            SignatureFile signatureFile = signatureFiles.get(0);
            if (baseObject != null && baseObject.equals(signatureFile)) {
                Log.i(TAG6, "onSignatureFilesUpdated: the signature file is updated.");
                if (view != null) {
                    view.refreshDetails();
                }
            }
        }
    }

    @Override
    public void onSignatureFilesAdded(List<SignatureFile> signatureFiles) {
        // Do nothing
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        // Deletion follows the same rule: only the first entry is compared to the shown file.
        if (signatureFiles != null && signatureFiles.size() > 0) {
            SignatureFile signatureFile = signatureFiles.get(0);
            if (view !=null && baseObject != null && baseObject.equals(signatureFile)) {
                Log.w(TAG6, "onSignatureFilesDeleted: the signature file is deleted!");
                view.onBinderDeleted();
            }
        }
    }

    @Override
    public void attachView(SignatureDetailsView view) {
        super.attachView(view);
    }

    @Override
    public void setLoading(boolean needCallback) {
        super.setLoading(needCallback);
        if (fileManager != null) {
            // Resubscribes after a reload so signature file updates keep arriving.
            fileManager.subscribeSignatureFiles(null);
        }
    }

    /**
     * Package-private factory so the interactor can be replaced.
     */
    BinderFileFolderInteractor createFileInteractor() {
        return new FileRepositoryImpl();
    }

    void declineSign(String reason) {
        Log.i(TAG6, "declineSign() called with: signatureFile = {}, reason = {}", baseObject, reason);

        showLoading();

        if (dataInteractor != null) {
            dataInteractor.declineSignatureFile(baseObject, reason, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG6, "declineSignatureFile - onCompleted() called with: response = {}", response);
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG6, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                    hideLoading();
                    if (view != null) {
                        // A 400 with exactly this message means the file is already gone; every
                        // other error shows the generic message.
                        if (errorCode == 400 && "item object not found".equals(message)) {
                            view.showFileDeletedError();
                        } else {
                            view.showGenericError();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns quietly when the file or interactor is missing. Success has no callback here, so the
     * screen reacts through onSignatureFilesDeleted; failure shows the generic error.
     */
    public void deleteSignatureFile(SignatureFile baseObject) {
        if (baseObject == null || dataInteractor == null) {
            return;
        }
        dataInteractor.deleteSignatureFile(baseObject, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG6, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                if (view != null) {
                    view.showGenericError();
                }
            }
        });
    }
}
