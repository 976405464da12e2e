package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

/**
 * The files, folders and signature files of one binder, kept up to date by their subscriptions.
 * Pushed changes go to the listeners given to initialize; requests report through Callback.
 */
public interface BinderFileFolderInteractor extends AsyncCallbacks {

    /**
     * Receives the changes of the subscribed folders, files and pages.
     */
    interface FileListener {
        void onFoldersAdded(List<BinderFolder> folders);

        void onFoldersUpdated(List<BinderFolder> folders);

        void onFoldersDeleted(List<BinderFolder> folders);

        /**
         * The order of the files changed; the folder is null when no folder is named.
         */
        void onFileOrderUpdated(BinderFolder folder);

        void onPageOrderUpdated();

        void onFilesAdded(List<BinderFile> files);

        void onFilesUpdated(List<BinderFile> files);

        void onFilesDeleted(List<BinderFile> files);

        void onPagesCreated(List<BinderPage> pages);

        void onPagesUpdated(List<BinderPage> pages);

        void onPagesDeleted(List<BinderPage> pages);
    }

    /**
     * Receives the changes of the binder's signature files.
     */
    interface FileFolderListener {
        void onSignatureFilesAdded(List<SignatureFile> files);

        void onSignatureFilesUpdated(List<SignatureFile> files);

        void onSignatureFilesDeleted(List<SignatureFile> files);
    }

    /**
     * Receives the changes of the files and pages of one folder's subscription.
     */
    interface FolderSubscriptionListener {
        /**
         * The order of the files changed; the folder is null when no folder is named.
         */
        void onFileOrderUpdated(BinderFolder folder);

        void onPageOrderUpdated();

        void onFilesAdded(List<BinderFile> files);

        void onFilesUpdated(List<BinderFile> files);

        void onFilesRemoved(List<BinderFile> files);

        void onPagesAdded(List<BinderPage> pages);

        void onPagesUpdated(List<BinderPage> pages);

        void onPagesRemoved(List<BinderPage> pages);
    }

    void initialize(Binder binder, FileListener fileListener, FileFolderListener signatureListener);

    void subscribeFolders(BinderFolder parent, Callback<List<BinderFolder>> callback);

    void subscribeFiles(BinderFolder folder, Callback<List<BinderFile>> callback);

    void subscribeSignatureFiles(Callback<List<SignatureFile>> callback);

    void createFolder(String name, BinderFolder parent, Callback<BinderFolder> callback);

    void renameFolder(BinderFolder folder, String newName, Callback<Void> callback);

    void deleteFolder(BinderFolder folder, boolean deleteAll, Callback<Void> callback);

    void copyFiles(List<BinderFile> files, UserBoard ub, BinderFolder parent, Callback<List<BinderFile>> callback);

    void copyFiles(List<BinderFile> files, UserBoard ub, BinderFolder parent, boolean enableSupressFeedNew, Callback<List<BinderFile>> callback);

    void copyFiles(List<BinderFile> files, UserBoard ub, BinderFolder destFolder, boolean enableSupressFeedNew, boolean suppressCopyFileFeed, Callback<List<BinderFile>> callback);

    void copyFiles(List<BinderFile> files, String destBoardId, BinderFolder destFolder, boolean suppressCopyFileFeed, Callback<List<BinderFile>> callback);

    void renameFile(BinderFile file, String newName, Callback<Void> callback);

    void deleteFiles(List<BinderFile> files, Callback<Void> callback);

    void cancelUpload(BinderFile file, Callback<Void> callback);

    void moveFiles(List<BinderFile> files, BinderFolder toFolder, UserBoard ub, Callback<Void> callback);

    void requestPublicUrl(BinderFolder folder, UrlCallback callback);

    void requestPublicUrl(List<BinderFolder> folders, UrlCallback callback);

    void requestPublicUrl(BinderFile file, UrlCallback callback);

    void requestPublicUrl(List<BinderFile> files, List<BinderPage> pages, UrlCallback callback);

    void emailPublicUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages, List<String> toMails, String message, Callback<Void> callback);

    void rotateFile(BinderFile file, long degree);

    void reset();
}
