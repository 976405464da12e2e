/*
 * Drives signing of one signature file for a SignatureInitialsView. attachData must run first,
 * because it caches the creator's name, the pending signee and the profile service that loading
 * and saving use. bindBinderObject opens a FileRepositoryImpl subscription with this object as
 * listener, so deletions of the file reach the view until release resets it. Saving is a chain of
 * callbacks, initials first and then the signature, with progress shown at the start and hidden at
 * either end. Each step that touches the view first checks that the view is still attached.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.StringUtils;

import java.util.List;

public class SignaturePresenterImpl extends BasePresenter<SignatureInitialsView, SignatureFile>
                                    implements BinderFileFolderInteractor.FileFolderListener, SignaturePresenter {
    public static final String TAG = "k";

    private SignatureFile signatureFile;
    private Signee signerInfo;
    /**
     * Set in attachData; getSignatureId, loadSignature and saveSignature dereference it, so each
     * of them needs attachData first.
     */
    BinderInfoService fileService;

    /**
     * Creator name shown when the file is deleted
     */
    private String displayPath;

    /**
     * Listen the signature changes
     */
    private FileRepositoryImpl signatureSync;

    @Override
    public void attachData(SignatureFile data) {
        signatureFile = data;
        // data must not be null, because its creator and pending signee are read here.
        displayPath = NameUtils.getName(signatureFile.getCreatorActor());
        signerInfo = signatureFile.getPendingSignee();
        // Goes through createFileService, a package-private factory that returns the shared
        // MyProfileInteractorImpl.
        fileService = createFileService();
    }

    @Override
    public void bindBinderObject(Binder binder) {
        signatureSync = new FileRepositoryImpl();
        // This presenter is the listener, so only onSignatureFilesDeleted acts on updates; the
        // added and updated hooks are empty.
        signatureSync.initialize(binder, null, this);
        signatureSync.subscribeSignatureFiles(null);
    }

    @Override
    public void release() {
        if (signatureSync != null) {
            // Nulling the field means a second release does nothing.
            signatureSync.reset();
            signatureSync = null;
        }
    }

    @Override
    public void attachView(SignatureInitialsView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    BinderInfoService createFileService() {
        return MyProfileInteractorImpl.getInstance();
    }

    @Override
    public String getSignatureId() {
        return fileService.getIconUrl();
    }

    @Override
    public void saveSignature(final String name, final boolean anonymous) {
        if (view != null) {
            view.showProgress();
        }

        // Anonymous signing goes straight to the upload; otherwise removeMember on the file
        // service must complete first, and its failure ends the chain with onSignError.
        if (anonymous) {
            uploadSignatureFile(name, anonymous);
        } else {
            fileService.removeMember(name, new ApiCallbacks.Callback<Void>(){
                @Override
                public void onCompleted(Void aVoid) {
                    uploadSignatureFile(name, anonymous);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSignError();
                    }
                }
            });
        }
    }

    @Override
    public void loadSignature() {
        // A non-empty label is shown at once; otherwise the signature is downloaded and shown when
        // a string property change arrives, while int and long changes are ignored.
        String initials = fileService.getLabel();
        if (!StringUtils.isEmpty(initials)) {
            if (view != null) {
                view.showSignature(initials);
            }
        } else {
            fileService.downloadSignature(new Entity.PropertyCallback() {
                @Override
                public void onIntPropertyChanged(String key, int newValue, String newValueString) {

                }

                @Override
                public void onLongPropertyChanged(String key, long oldValue, long newValue) {

                }

                @Override
                public void onStringPropertyChanged(String key, String newValueString) {
                    if (view != null) {
                        view.showSignature(newValueString);
                    }
                }
            });
        }
    }

    /**
     * The last step of saveSignature: a fresh PageServiceImpl attached to the file's first page
     * sets the pending signee's signature, passing fileId for both of its string arguments.
     * Success here is the only path to onSignFinished.
     */
    public void uploadSignature(String fileId) {
        ElementSubscriber elementSubscriber = new PageServiceImpl();
        elementSubscriber.attach(signatureFile.getFirstPage(), null);
        elementSubscriber.updateSigneeSignature(signerInfo, fileId, fileId, new ApiCallbacks.Callback<Void>(){
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                    view.onSignFinished();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    view.onSignError();
                }
            }
        });
    }

    private void uploadSignatureFile(final String name, final boolean anonymous) {
        ElementSubscriber elementSubscriber = new PageServiceImpl();
        elementSubscriber.attach(signatureFile.getFirstPage(), null);
        elementSubscriber.updateSigneeInitials(signerInfo, name, false, new ApiCallbacks.Callback<Void>(){
            @Override
            public void onCompleted(Void aVoid) {
                // On success the name is recorded with saveSignaturePath before the upload; the
                // anonymous path then uploads AnnotationManager's stored signature path, and the
                // other path uploads the file service label.
                AnnotationManager.getInstance().saveSignaturePath(name);
                uploadSignature((anonymous?AnnotationManager.getInstance().getSignaturePath():fileService.getLabel()));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    view.onSignError();
                }
            }
        });
    }
    @Override
    public void onSignatureFilesAdded(List<SignatureFile> files) {

    }

    /**
     * Each deleted entry equal to this file triggers onFileDeleted with the creator's name, so
     * duplicate entries trigger it more than once.
     */
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        if (files != null) {
            for (SignatureFile file : files) {
                // Matching uses SignatureFile.equals, and a detached view means the deletion goes
                // unreported.
                if (signatureFile.equals(file) && view != null) {
                    // The signature file has been deleted
                    view.onFileDeleted(displayPath);
                }
            }
        }
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {

    }
}
