package com.belrazo.sdk.chat.impl;

import android.content.Intent;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.util.Log;

/**
 * Which method opens anything depends on the file type. Plain files work only with
 * startFileActivity, and sign files only with startSignFileActivity.
 */
public class FileControllerImpl implements FileController {

    private static final String TAG = FileControllerImpl.class.getSimpleName();
    private final File file;

    public FileControllerImpl(File file) {
        this.file = file;
    }

    @Override
    public void startFileActivity() {
        Log.i(TAG, "startFileActivity() called with files = {}", file);
        // Returns without opening anything for sign files.
        if (file instanceof SignFile) {
            return;
        }
        Binder binder = new Binder();
        // The board id is taken from the document itself, so no loaded board is needed. The
        // cast below requires a FileImpl.
        BinderFile binderFile = ((FileImpl) file).getBinderFile();
        binder.setObjectId(binderFile.getObjectId());
        FragmentTypes.openEntity(SdkDelegate.getContext(), binder, binderFile);
    }

    @Override
    public void startSignFileActivity() {
        Log.i(TAG, "startSignFileActivity() called with files = {}", file);
        // Does nothing for files that are not SignFile. A SignFile here must be a SignFileImpl for
        // the cast.
        if (file instanceof SignFile) {
            SignatureFile signatureFile = ((SignFileImpl)file).getSignatureFile();
            Binder binder = new Binder();
            binder.setObjectId(signatureFile.getObjectId());
            binder.setId(signatureFile.getBoardId());
            Intent intent = PagerActivity.createIntent(SdkDelegate.getContext(), binder, signatureFile, PagerActivity.ViewMode.VIEW, false, false, null);
            SdkDelegate.getContext().startActivity(intent);
        }
    }

    @Override
    public void cleanup() {

    }
}
