package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * The presenter interface for document signing feature.
 *
 */
public interface SignDocumentPresenter extends Presenter<SignDocumentView, Binder> {
    /**
     * Get the page entity object.
     *
     * @return Page2 object.
     */
    Page2 findPageOf(SignatureElement element);

    /**
     * Get a signatureElement with a specified element ID.
     *
     * @return SignatureElement object.
     */
    SignatureElement findSignatureElement(String id);

    /**
     * Add a new signature to signature list.
     *
     * @param signature new signature
     */
    void addSignature(SignatureFile signature);

    /**
     * Add a new signature to signature list with callback.
     *
     * @param signature new signature
     * @param callback  callback
     */
    void addSignatureWithCallback(SignatureFile signature, ApiCallbacks.Callback<Void> callback);

    /**
     * Sets the display name of the given signature file.
     */
    void setSignatureName(SignatureFile signature, String name);

    /**
     * Keys and values come as two arrays matched by index, as in setFieldValues, but scoped to one
     * signature file.
     */
    void setSignatureFieldValues(SignatureFile signature, String[] keys, String[] values);

    /**
     * Add a new document to document list.
     *
     * @param document The document to be added.
     */
    void addDocument(Document2 document);

    /**
     * Add a page element.
     *
     * @param page     The page to be added.
     * @param position The position of this page.
     * @param type     The page type.
     * @param filename The name of the file which holds this page.
     * @param imageURL The url of what the page contains.
     * @param revision The revision of the page.
     * @param messages The messages for the page.
     */
    void addPageElement(Page2 page, int position, int type, String filename, String imageURL, long revision, List<String> messages);

    /**
     * Add a comment to a page.
     *
     * @param page     The page where the comment is added.
     * @param comment  The comment to be added.
     * @param x        of the comment location.
     * @param y        of the comment location.
     */
    void placeComment(Page2 page, PositionComment comment, float x, float y);

    /**
     * Set the text of a page.
     *
     * @param page     The page to set the text.
     * @param comment  The text.
     */
    void setPageText(Page2 page, String comment);

    /**
     *  Set selected flag
     * @param page the page to set
     * @param text the text
     * @param selected selected flag
     */
    void setPageSelected(Page2 page, String text, boolean selected);

    /**
     * open Entity such as document, page...
     *
     * @param entity the entity
     */
    void openEntity(Entity entity, Bundle options, boolean show);

    /**
     * show an entity
     *
     * @param entity the entity
     */
    void showEntity(Entity entity, boolean force);

    /**
     * attach the file to feed
     *
     * @param filename   the file name
     * @param attachment the attachment
     */
    void attachFile(String filename, Attachment attachment);

    /**
     * share document to board member
     *
     * @param entityId  entityId
     * @param memIds    member ids
     * @param document2 document object
     */
    void shareDocument(String entityId, List<String> memIds, Document2 document2);

    /**
     * share page to board member
     *
     * @param entityId  entityId
     * @param memIds    member ids
     * @param document2 page object
     */
    void sharePage(String entityId, List<String> memIds, Page2 document2);

    /**
     * share pages to board member
     *
     * @param entityId entityId
     * @param pages    Page2 list
     */
    void sharePages(String entityId, List<Page2> pages, boolean all);

    /**
     * set the text field
     *
     * @param keys  keys
     * @param value value
     */
    void setFieldValues(String[] keys, String[] value);

    /**
     * check if the entity is allowed to open.
     *
     * @param entity entity
     * @return true if allowed
     */
    boolean isEntityAllowed(Entity entity);

    /**
     * validate the signature name, color and data
     *
     * @param userName    userName
     * @param signColor   signColor
     * @return return true if validated, otherwise return false
     */
    boolean validateSignature(String userName, String signColor, String signDataURL);

    /**
     * get the signature element of an entity.
     *
     * @param elmtId elmtId
     */
    SignatureElement getSignatureElement(String elmtId);

    /**
     * get signer id
     */
    String getSignerId();

    /**
     * remove the document.
     */
    void removeDocument(Document2 entity);

    /**
     * set the title of the document
     *
     * @param document document
     * @param newName  name
     */
    void setDocumentTitle(Document2 document, String newName);

    /**
     * Takes the document and a single string value. Unlike setDocumentTitle, the name does not say
     * what the value sets.
     */
    void updateDocument(Document2 document, String value);

    /**
     * remove page from the binder.
     *
     * @param page page to remove
     */
    void removePage(Page2 page);

    /**
     * set the page name.
     *
     * @param page    page to rename
     * @param newName page name
     */
    void setPageName(Page2 page, String newName);

    /**
     * hide an entity.
     */
    void hideEntity(Entity entity, boolean force);

    /**
     * Set editable flag
     */
    void setEditable(boolean editable);

    /**
     * Check if the entity is editable.
     *
     * @param entity the entity to check
     * @return true, editable
     */
    boolean isEntityEditable(Entity entity);

    /**
     * get documentid
     */
    String getDocumentId();

    /**
     * close the document.
     */
    void closeDocument(Document2 document);

    /**
     * close the page
     */
    void closePage(Page2 page);

    /**
     * close the entity
     */
    void closeEntity(Entity entity);

    /**
     * Takes the field type as an int and its name, and answers true or false.
     */
    boolean checkSignatureField(int selectType, String selectName);

    /**
     * Checks only the name string.
     */
    boolean isValidName(String selectName);

    /**
     * Type-specific openers, separate from openEntity, which also takes options and a show flag.
     */
    void openDocument(Document2 selectDocument);

    void openPage(Page2 selectPage);

    /**
     * selectEntity and deselectEntity take any entity. selectPage takes a Page2 only.
     */
    void selectEntity(Entity selectEntity);

    void selectPage(Page2 selectPage);

    void deselectEntity(Entity selectEntity);

    /**
     * Lets a caller test a page before passing it to selectPage.
     */
    boolean isPageSelectable(Page2 selectPage);

    /**
     * Takes no arguments.
     */
    void dismiss();

    /**
     * Check if it has signatures
     */
    boolean hasSignatures();

    /**
     * reload the pages
     */
    void reload();

    /**
     * get the signature file
     */
    SignatureFile getSignatureFile();

    /**
     * save
     */
    void save();

    /**
     * Get page count
     *
     * @return the pageCount
     */
    int getPageCount();

    /**
     * Check if this signature file is modified.
     *
     * @return true, modified
     */
    boolean isModified();

    /**
     * Clear the modified flag.
     */
    void clearModified();

    /**
     * Get signer information
     *
     * @return signer information
     */
    PermissionFlags getSignerInfo();

    /**
     * Check if there are any signed elements.
     *
     * @return true, if there are any signed elements
     */
    boolean hasSignedElements();

    /**
     * Check if all of me elements are signed.
     *
     * @return true, if all of my elements are signed.
     */
    boolean allSigned();

    /**
     * Check if this signature file is editable.
     *
     * @return true, editable, otherwise not editable
     */
    boolean isEditable();

    /**
     * Check if current binder is loaded.
     *
     * @return true, the binder is loaded.
     */
    boolean binderLoaded();

    /**
     * Check if current user is the owner of the document
     * @return true if the current user is the owner of the document
     */
    boolean isOwner();

    /**
     * A separate check from allSigned, which asks whether every element for the current user is
     * signed.
     */
    boolean canSign();

    /**
     * Takes no arguments and returns nothing. Any outcome reaches the view through its callbacks.
     */
    void finishSigning();
}
