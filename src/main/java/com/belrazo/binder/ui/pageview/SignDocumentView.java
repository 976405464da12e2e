package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The view interface for document signing feature.
 *
 */
public interface SignDocumentView extends ProgressView {
    /**
     * Enables or disables the given signature file as a whole.
     */
    void setSignatureEnabled(SignatureFile signature, boolean enabled);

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
     * On some signer is selected.
     *
     * @param user the selected user.
     */
    void onSignerSelected(UserBoard user);

    /**
     * Open a file.
     */
    void openFile(Feed2 feed, Bundle options, boolean show);

    /**
     * There is an error info
     */
    void onError2(int code, String message);

    /**
     * There is a warning info
     */
    void onWarning(int code, String message);

    /**
     * There is a notice info
     */
    void onNotice(int code, String message);

    /**
     * There is a information
     */
    void onInfo(int code, String message);

    /**
     * There is a debug info
     */
    void onDebug(int code, String message);

    /**
     * There is a trace info
     */
    void onTrace(int code, String message);

    /**
     * Show progress dialog transparent.
     */
    void showProgress4();

    /**
     * Hide progress dialog transparent.
     */
    void hideProgress3();

    /**
     * Set the save button enabled.
     *
     * @param enabled true, the button is enabled.
     */
    void setSaveEnabled(boolean enabled);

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
     * Callback when a signature is updated
     *
     * @param signature SignatureFile
     */
    void onSignatureUpdated(SignatureFile signature);

    /**
     * Callback when a signature is removed
     *
     * @param signature SignatureFile
     */
    void onSignatureRemoved(SignatureFile signature);

    /**
     * On page selected
     *
     * @param selectPage page
     */
    void onPageSelected2(Page2 selectPage);

    /**
     * On page removed
     *
     * @param page page
     */
    void onPageRemoved(Page2 page);

    /**
     * On page name changed
     *
     * @param page    page
     * @param newName new name
     */
    void onPageNameChanged(Page2 page, String newName);

    /**
     * on page text changed.
     *
     * @param page    page
     * @param newText newText
     */
    void onPageTextChanged(Page2 page, String newText);

    /**
     * set page list
     */
    void setPageList(List<Bot> pageItems);

    /**
     * Restore from the saved state
     */
    void restoreState(Bundle savedInstanceState);

    /**
     * Callback when a signature is selected.
     *
     * @param signatureFile the selected signature
     */
    void onSignatureSelected(SignatureFile signatureFile);

    /**
     * Document counterparts of the signature and page callbacks below.
     */
    void onDocumentSelected(Document2 selectDocument);

    void onDocumentRemoved(Document2 document);

    /**
     * Receives both the selected text and the new text.
     */
    void onTextInput(String selectedText, String text);

    /**
     * Signer items arrive as generic Entity objects.
     */
    void setSignerList(List<Entity> signerItems);

    /**
     * The three list setters each take a different element type: Entity, Document2 and
     * BoardMember.
     */
    void setDocumentList(List<Document2> list);

    void setSignatureList(List<BoardMember> members);

    /**
     * on Document shared
     *
     * @param document document
     * @param userId   userId
     * @param role     role
     * @param msgId    msgId
     */
    void onDocumentShared(Document2 document, String userId, String role, String msgId);

    /**
     * on page shared
     *
     * @param page   page
     * @param userId userId
     * @param role   role
     * @param msgId  msgId
     */
    void onPageShared(Page2 page, String userId, String role, String msgId);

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
    void onDocumentSigned(Document2 document, String policy, String agreementId);

    /**
     * show the page signers
     *
     * @param signerItem the entity
     */
    void showPageSigners(Entity signerItem);

    /**
     * Takes no arguments. Unlike setPageList, it does not receive the pages.
     */
    void refreshPages();

    /**
     * onPause2 and onResume2 come as a pair, like showProgress4/hideProgress3 above.
     */
    void onPause2();

    void onResume2();

    /**
     * Show confirm dialog
     */
    void showConfirmDialog();

    /**
     * Show discard dialog
     */
    void showDiscardDialog();

    /**
     * Takes no code or message, unlike onError2.
     */
    void showSignatureError();

    /**
     * Progress is passed as a plain int.
     */
    void setProgress(int progress);
}
