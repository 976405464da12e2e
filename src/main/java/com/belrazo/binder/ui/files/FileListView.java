package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface FileListView extends Presenter<FileListPresenter, Binder>, FileListContract {
    /**
     * Returns whether the menu item with this id was handled for the given id.
     */
    boolean handleShareResult(int menuId, String id);

    /**
     * The result is reported through the callback, not through a return value.
     */
    void addTodo(String name, List<String> recipients, ApiCallbacks.Callback<BinderTodo> callback);

    void renameFolder(BinderFolder folder, String name);

    void declineSignFile(SignatureFile signatureFile, String reason);

    void shareFile(BinderFile file);

    void renameFile(BinderFile file, String name);

    void showEntityItems(BinderTodo task, List<Entity> entities);

    void exitSelection();

    void navigateUp();

    /**
     * These boolean queries let the screen decide which actions to show before it calls the
     * matching operation.
     */
    boolean canDelete();

    boolean isDeleteRestricted();

    boolean canCopyToOtherBinders();

    boolean canAddTodo();

    boolean isShareEnabled();

    void hideProgress();

    void rotateFile(BinderFile file);

    void openFolder(BinderFolder folder);

    boolean isEditable();

    void saveAttachment(String id, Attachment attachment);

    void showPageList(String title, List<BinderPage> pages, boolean showList);

    void createFolder(String name);

    void deleteFolder(BinderFolder folder);

    void cancelUpload(BinderFile file);

    void shareFolder(BinderFolder folder);

    /**
     * These callbacks receive the documents affected by a bulk move, copy or share.
     */
    void onFilesMoved(List<BinderFile> files);

    void onFilesCopied(List<BinderFile> files);

    void onFilesShared(List<BinderFile> files);
}
