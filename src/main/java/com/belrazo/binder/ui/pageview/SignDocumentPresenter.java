package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * The presenter interface for document signing feature: the requests that the page screen makes
 * of SignaturePagePresenter.
 */
public interface SignDocumentPresenter extends Presenter<SignDocumentView, Binder> {
    /**
     * Fetches the public link of a page and reports it through onDocumentShared.
     */
    void requestPagePublicUrl(BinderPage page);

    /**
     * Fetches the public link of a file; a converted PDF is shared by its own link.
     */
    void requestPublicViewUrl(BinderFile document);

    /**
     * Asks the view to confirm the rotation of the page.
     */
    void onRotateRequested(BinderPage page);

    /**
     * Rotates the page by a further 90 degrees.
     */
    void rotatePage(BinderPage page);

    /**
     * Renames a page; the view hears onRenamed.
     */
    void renamePage(BinderPage page, String newName);

    /**
     * Renames a file; the view hears onRenamed.
     */
    void renameFile(BinderFile document, String newName);

    /**
     * Deletes the file, or the signature file with its pending signing.
     */
    void deleteFile(BinderFile document);

    /**
     * Creates a to-do about the file for the assignees.
     */
    void createTodo(String message, List<String> assignees, BinderFile document);

    /**
     * Creates a to-do about the page for the assignees.
     */
    void createTodoForPage(String message, List<String> assignees, BinderPage page);

    /**
     * Switches the binder between local and synced mode.
     */
    void setLocalMode(boolean enabled);

    /**
     * Loads the web content of a page (not an .eml or .html source) for showWebContent.
     */
    void downloadVectorPath(BinderPage page);

    /**
     * Locks the page for editing (or releases the lock) and then opens the editor.
     */
    void requestPageEditor(BinderPage page, String text, boolean lock);

    /**
     * Saves the edited web content of the page.
     */
    void updateVector(BinderPage page, String text);

    /**
     * Shows an error; true when the view took it.
     */
    boolean reportError(int errorCode, String message);

    /**
     * Fetches the public link of an attachment to share it.
     */
    void fetchPublicViewUrlForShare(String link, Attachment mAttachment);

    /**
     * Fetches one public link for several pages.
     */
    void requestPagesPublicViewUrl(String link, List<BinderPage> pages, boolean isOriginExt);

    /**
     * The path of the current user's signature image, or null.
     */
    String getMySignaturePath();

    /**
     * The path of the current user's initials image, or null.
     */
    String getInitialsPath();

    /**
     * Whether a signature file can be started from this entity.
     */
    boolean isSignablePage(Entity entity);

    /**
     * Whether the entity's page holds annotations.
     */
    boolean hasPageElements(Entity entity);

    /**
     * Starts a signature file from the entity, with or without its annotations.
     */
    void startSignWithAnnotation(Entity page, boolean signWithAnnotation);

    /**
     * Creates the signature file from the entity and opens it for field set-up.
     */
    void prepareSignFile(Entity file);

    /**
     * Drops the signature file that is being prepared.
     */
    void dismiss();

    /**
     * Whether the signature file has signers and every signer has at least one field.
     */
    boolean hasSignatures();

    /**
     * The binder's files changed; nothing to do here.
     */
    void onFilesChanged();

    /**
     * Finishes field set-up and sends the signature file out.
     */
    void reload();

    /**
     * The user confirmed signing the document.
     */
    void onSignConfirm(BinderFile document);

    /**
     * Loads the pages of the signature file into the view.
     */
    void reloadPages(SignatureFile signatureFile);

    /**
     * Colours each signer's fields.
     */
    void applySignerColors(SignatureFile signatureFile, String[] fillColors, String[] strokeColors);

    /**
     * Starts signing the file; the callback hears when the fields are ready.
     */
    void initSign(SignatureFile signatureFile, ApiCallbacks.Callback<Void> callback);

    /**
     * The field before the given one, in page order.
     */
    SignatureElement getPreviousElement(String currentElementId);

    /**
     * The field after the given one, in page order.
     */
    SignatureElement getNextElement(String currentElementId);

    /**
     * The page that holds the field.
     */
    BinderPage getPageForElement(SignatureElement element);

    /**
     * Handles a link tapped inside a page; true when handled.
     */
    boolean handleUrlEvent(String fileId, String fileName, String pageIds);

    /**
     * The signature file being shown.
     */
    SignatureFile getSignatureFile();

    /**
     * Clears the current user's signed fields.
     */
    void save();

    /**
     * Whether every field of the signee is signed.
     */
    boolean areAllElementsSigned(String signeeId);

    /**
     * How many of the current user's fields are signed.
     */
    int getSignedElementCount();

    /**
     * Declines to sign, with a reason.
     */
    void declineSign(SignatureFile signatureFile, String reason);

    /**
     * Opens an entity of the binder.
     */
    void openFile(Entity entity, Bundle args, boolean showActionHandler);

    /**
     * Adds a comment pinned to a point of the page.
     */
    void addPositionComment(BinderPage page, int x, int y, String feedId, String todoId, long duration, List<String> memberIds);

    /**
     * Whether the binder is subscribed and usable.
     */
    boolean isBinderActive();

    /**
     * The file waiting to be opened was removed.
     */
    void onPendingFileRemoved(BinderFile document);

    /**
     * Opens the file picker for the current folder.
     */
    void showFileUploadPicker();

    /**
     * Whether the page type can be shown.
     */
    boolean isSupportedPageType(BinderPage page);

    /**
     * The current user's rights on the binder.
     */
    PermissionFlags getSignerInfo();

    /**
     * Checks the password of a protected file and opens it.
     */
    void validatePassword(BinderFile document, String password);

    /**
     * Reads whether the entity is bookmarked.
     */
    void checkBookmarkFlag(Entity entity);

    /**
     * Bookmarks the entity or removes the bookmark.
     */
    void setBookmark(Entity entity, boolean activated);

    /**
     * Whether the current user acts as the owner's delegate.
     */
    boolean hasDelegateAccess();

    /**
     * Whether the binder has an owner delegate.
     */
    boolean hasBoardOwnerDelegate();

    /**
     * Moves a pinned comment.
     */
    void moveComment(BinderPage page, PositionComment comment, float l, float t);

    /**
     * Whether files may be copied or moved out of the binder.
     */
    boolean isCopyMoveAllowed();

    /**
     * Loads the activity feed of the page.
     */
    void loadFeedForPage(Entity page);

    /**
     * Whether to-dos are offered.
     */
    boolean isTodoShown();

    /**
     * Whether the binder is public to the organisation.
     */
    boolean isOrgPublicBoard();

    /**
     * Whether sharing is offered.
     */
    boolean isShareShown();

    /**
     * The fill and stroke colours given to the signers, in signer order.
     */
    void setSignerColors(String[] fillColors, String[] strokeColors);

    /**
     * Records the time at which the current user viewed the file.
     */
    void finishSigning();
}
