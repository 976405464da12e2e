package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The list of a binder's signature files that wait for the user.
 */
public interface SignFileListView extends ProgressView {
    void showSignatureFiles(List<SignatureFile> signatureFiles);

    /**
     * Opens the signing of the file.
     */
    void openSignature(Binder binder, SignatureFile signatureFile);

    void openBinderFile(Binder binder, SignatureFile signatureFile);

    void showGenericError();

    /**
     * The file the user opened was deleted from the binder.
     */
    void showFileDeleted();
}
