package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the binder of the list, keeps its signature files subscribed, and signs, accepts or
 * declines them.
 */
public class SignFileListPresenterImpl extends BasePresenter<SignFileListView, BinderItemVo>
        implements SignFileListPresenter, BinderFileFolderInteractor.FileFolderListener {
    private static final String TAG = "SignFileListPresenterImpl";

    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileInteractor;
    private Binder binder;
    private final List<SignatureFile> files = new ArrayList<>();
    private boolean loaded = false;

    @Override
    public void attachData(BinderItemVo binderItem) {
        binderInteractor = new BinderModelImpl();
        binderInteractor.switchBinder(binderItem.toEntity(), new ApiCallbacks.Callback<ParticipantEnums.BinderDetail>() {
            @Override
            public void onCompleted(ParticipantEnums.BinderDetail result) {
                binder = binderInteractor.getBinder();
                subscribeFiles();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "switchBinder: errorCode = {}, message = {}", errorCode, message);
                hideLoading();
                if (view != null) {
                    view.showGenericError();
                }
            }
        });
    }

    private void subscribeFiles() {
        fileInteractor = new FileRepositoryImpl();
        fileInteractor.initialize(binder, null, this);
        fileInteractor.subscribeSignatureFiles(new ApiCallbacks.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> result) {
                loaded = true;
                files.clear();
                if (result != null) {
                    files.addAll(result);
                }
                hideLoading();
                if (view != null) {
                    view.showSignatureFiles(new ArrayList<>(files));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSignatureFiles: errorCode = {}, message = {}", errorCode, message);
                hideLoading();
                if (view != null) {
                    view.showGenericError();
                }
            }
        });
    }

    @Override
    public void attachView(SignFileListView view) {
        super.attachView(view);
        if (loaded) {
            view.showSignatureFiles(new ArrayList<>(files));
        } else {
            showLoading();
        }
    }

    @Override
    public void release() {
        super.release();
        if (fileInteractor != null) {
            fileInteractor.reset();
            fileInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.release();
            binderInteractor = null;
        }
    }

    @Override
    public void signFile(SignatureFile file) {
        if (view != null) {
            view.openSignature(binder, file);
        }
    }

    @Override
    public void declineFileWithReason(SignatureFile file, String reason) {
        if (binderInteractor == null || file == null) {
            return;
        }
        showLoading();
        binderInteractor.declineSignatureFile(file, reason, newCallback(Void.class, TAG));
    }

    /**
     * Sends a prepared signature file out to its signers.
     */
    @Override
    public void acceptFile(SignatureFile file) {
        if (binderInteractor == null || file == null) {
            return;
        }
        showLoading();
        binderInteractor.submitSignatureFile(file, newCallback(Void.class, TAG));
    }

    @Override
    public void openFile(SignatureFile file) {
        if (view != null) {
            view.openBinderFile(binder, file);
        }
    }

    @Override
    public Binder getBinder() {
        return binder;
    }

    @Override
    public void onSignatureFilesAdded(List<SignatureFile> added) {
        files.addAll(added);
        if (view != null) {
            view.showSignatureFiles(new ArrayList<>(files));
        }
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> updated) {
        for (SignatureFile file : updated) {
            int index = files.indexOf(file);
            if (index >= 0) {
                files.set(index, file);
            } else {
                files.add(file);
            }
        }
        if (view != null) {
            view.showSignatureFiles(new ArrayList<>(files));
        }
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> deleted) {
        boolean removed = files.removeAll(deleted);
        if (view != null) {
            view.showSignatureFiles(new ArrayList<>(files));
            if (removed) {
                view.showFileDeleted();
            }
        }
    }
}
