package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The view interface for document signing feature: what SignaturePagePresenter tells the page
 * screen.
 */
public interface SignDocumentView extends ProgressView {
    /**
     * Show signature
     *
     * @param signature SignatureFile object.
     */
    void showSignature(SignatureFile signature);

    /**
     * Get current signature file.
     *
     * @return selected signature.
     */
    Entity getCurrentSignature();

    /**
     * Open a file.
     */
    void openFile(BinderFlow feed, Bundle options, boolean show);

    /**
     * There is an error info
     */
    void onError(int code, String message);

    /**
     * There is a warning info
     */
    void onWarning(int code, String message);

    /**
     * There is a notice info
     */
    void onNotice(int code, String message);

    /**
     * Shows whether the page shown is bookmarked.
     *
     * @param activated true, the page is bookmarked.
     */
    void setBookmarkActivated(boolean activated);

    /**
     * Set the signing button enabled.
     *
     * @param enabled true, the button is enabled.
     */
    void setSigningEnabled(boolean enabled);

    /**
     * Callback when the signature is modified.
     */
    void onSignatureChanged(SignatureFile signature);

    /**
     * Callback when a signature is removed
     *
     * @param signature SignatureFile
     */
    void onSignatureRemoved(SignatureFile signature);

    /**
     * Shows the page picked in the page group.
     *
     * @param page page
     */
    void showPage(BinderPage page);

    /**
     * on page text changed.
     *
     * @param page    page
     * @param newText newText
     */
    void onPageTextChanged(BinderPage page, String newText);

    /**
     * Shows the web content of a page for editing.
     */
    void showWebContent(BinderPage page, String html);

    /**
     * set page list
     */
    void setPageList(List<Entity> pageItems);

    /**
     * The binder's files that can be shown.
     */
    void setDocumentList(List<BinderFile> list);

    /**
     * The binder's members, for picking signers.
     */
    void setMembers(List<BoardMember> members);

    /**
     * The binder's bots.
     */
    void setBinderEntries(List<Bot> bots);

    /**
     * A file or page link is ready to share.
     */
    void onDocumentShared(Entity document, String viewUrl, String previewUrl, String downloadUrl);

    void onFileShareError(int code, String message);

    /**
     * The link of several pages is ready to share under the given name.
     */
    void onShareLinkReady(String url, String name);

    void onShareLinkError(int code, String message);

    /**
     * The file was copied to another binder.
     */
    void onFileCopied(UserBoard binder);

    void onCopyFileError(int code, String message);

    /**
     * A page or file was renamed.
     */
    void onRenamed();

    /**
     * Asks the user to confirm the rotation of the page.
     */
    void confirmRotate(BinderPage page);

    void onTodoCreated();

    /**
     * show save dialog.
     */
    void showSaveDialog();

    /**
     * show the sign complete info
     */
    void showSigningComplete();

    /**
     * Reports the signed document together with a policy string and an agreement id.
     */
    void onDocumentSigned(BinderFile document, String policy, String agreementId);

    /**
     * show the page signers
     *
     * @param signerItem the entity
     */
    void showPageSigners(Entity signerItem);

    /**
     * Takes no arguments. Unlike setPageList, it does not receive the pages.
     */
    void onPagerDataChanged();

    /**
     * The signed file was submitted: the signing ends.
     */
    void onSignatureSubmitted();

    /**
     * Takes no code or message, unlike onError.
     */
    void onSignatureError();

    /**
     * The number of comments on the page shown.
     */
    void setCommentsCount(int count);

    /**
     * A signer was added to the signature file that is being prepared.
     */
    void onSigneeAdded();

    /**
     * The signature file is ready to be set up or signed.
     */
    void showSignFile(SignatureFile signature);

    /**
     * The signature file was handed to the signers; true when it is the current user's turn.
     */
    void onSignFileAssigned(SignatureFile signature, boolean signNow);

    /**
     * Opens the signing mode on the page that is shown.
     */
    void startSigning();

    /**
     * The file is protected: asks for its password.
     */
    void requestPassword(BinderFile document);

    /**
     * The password is being checked.
     */
    void onValidatingPassword(BinderFile document);

    /**
     * Opens the file picker with the given arguments.
     */
    void showFilePicker(Bundle args);

    /**
     * The binder or the signature file is gone: the screen closes.
     */
    void closeView();
}
