/*
 * Wraps the signature files of one chat's inner board as SDK SignFile objects, using one
 * BinderFileFolderInteractor created in the constructor. setOnChangedListener initializes that
 * interactor on the board and passes its added, updated and deleted batches to the repo listener.
 * fetchSignFiles uses the same interactor to subscribe and hands the result to an ApiCallback.
 * Both paths convert entities through toSignFiles. cleanup resets the interactor and clears the
 * field.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignFileRepoImpl implements SignFileRepo {

    private static final String TAG = "SignFileRepoImpl";

    private final Chat chat;

    /**
     * Shared by the listener path and the fetch path; not final because cleanup sets it to null.
     */
    private BinderFileFolderInteractor fileFolderInteractor;

    public SignFileRepoImpl(Chat chat) {
        this.chat = chat;
        fileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<SignFile> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);
        // The chat must be a ChatImpl for this cast to succeed. A null listener still initializes
        // the interactor, but the null checks below then drop every event.
        fileFolderInteractor.initialize(((ChatImpl) chat).getUserBinder().getInnerBoard(), null, new BinderFileFolderInteractor.FileFolderListener() {
            @Override
            public void onSignatureFilesAdded(List<SignatureFile> signatureFiles) {
                Log.i(TAG, "onSignatureFilesCreated() with size = {}", signatureFiles.size());
                if (listener != null) {
                    // Each event converts its whole batch into a new list of SignFileImpl wrappers
                    // before it reaches the listener.
                    listener.onCreated(toSignFiles(signatureFiles));
                }
            }

            @Override
            public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
                Log.i(TAG, "onSignatureFilesUpdated() with size = {}", signatureFiles.size());
                if (listener != null) {
                    listener.onUpdated(toSignFiles(signatureFiles));
                }
            }

            @Override
            public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
                Log.i(TAG, "onSignatureFilesDeleted() with size = {}", signatureFiles.size());
                if (listener != null) {
                    listener.onDeleted(toSignFiles(signatureFiles));
                }
            }
        });
    }

    @Override
    public List<SignFile> getList() {
        // Always throws, so the list can only be obtained asynchronously through fetchSignFiles.
        throw new UnsupportedOperationException("Use API fetchSignFiles() instead.");
    }

    @Override
    public void fetchSignFiles(ApiCallback<List<SignFile>> apiCallback) {
        Log.i(TAG, "getList() called with apiCallback = {}", apiCallback);
        fileFolderInteractor.subscribeSignatureFiles(new ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object o) {
                // The raw Callback delivers an Object, which is cast without a check to a List of
                // SignatureFile before conversion.
                handleSignatureFiles((List) o);
            }

            public void handleSignatureFiles(List<SignatureFile> signatureFiles) {
                Log.i(TAG, "getList() onCompleted with signatureFiles size = {}", signatureFiles.size());
                apiCallback.onCompleted(toSignFiles(signatureFiles));
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "getList() onError() with errorCode={}, message={}", i, s);
                // The code is converted to the SDK code first, and the message is then looked up
                // from that converted code. The interactor's own message is logged but not passed
                // on.
                i = ErrorCodeUtils.convertToSDKErrorCode(i);
                s = ErrorCodeUtils.convertToSDKErrorMessage(i);
                apiCallback.onError(i, s);
            }
        });
    }

    @Override
    public void cleanup() {
        // The null check lets a second cleanup call do nothing.
        if (fileFolderInteractor != null) {
            fileFolderInteractor.reset();
            fileFolderInteractor = null;
        }
    }

    public Chat getChat() {
        return chat;
    }

    /**
     * A null input gives an empty list, not null. Otherwise order is kept: three entities give
     * three SignFileImpl objects in the same order.
     */
    private List<SignFile> toSignFiles(List<SignatureFile> signatureFiles) {
        List<SignFile> result = new ArrayList<>();
        if (signatureFiles != null) {
            for (SignatureFile signatureFile : signatureFiles) {
                result.add(new SignFileImpl(signatureFile));
            }
        }
        return result;
    }
}
