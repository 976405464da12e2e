/*
 * Declares the callbacks a file-list screen receives. They cover load results for folders, files,
 * pages, signature files, bots and members, change notices after add, remove, rename, move and
 * copy operations, and failure signals for copy, move and decline. It extends ProgressView, so the
 * same receiver also takes progress updates.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface FileListPresenter extends ProgressView {

    <T> void showItemInfo(T selections, int count, String singleId);

    <T> void showItemDetail(T items, String singleId, String singleDescription, String singleJID);

    void onFoldersLoaded(List<BinderFolder> folders);

    void showAlert(int titleId, String content);

    void onSearchCleared();

    /**
     * Delivers one full listing: folders and files together, plus a signature-file flag, an unread
     * flag and a time value.
     */
    void onFilesLoaded(List<BinderFolder> folders, List<BinderFile> files, boolean hasSignatureFile, boolean hasUnreadMessage, long lastUpdateTime);

    void updateEditableState();

    void onSignFileDeleted();

    void onCopyFailed();

    void onFilesAdded(List<BinderFile> files);

    void onFilesRemoved(List<BinderFile> files);

    void onFolderAdded(BinderFolder folder);

    void onFolderUpdated(BinderFolder folder);

    /**
     * Receives both the previous and the current folder object.
     */
    void onFolderRenamed(BinderFolder oldFolder, BinderFolder folder);

    void onFoldersRemoved(List<BinderFolder> folders);

    void onFoldersDeleted(List<BinderFolder> folders);

    void onSignatureFilesLoaded(List<SignatureFile> signatureFiles);

    void onMoveFailed();

    void onFilesDeleted(List<BinderFile> files);

    void openUri(String url, String fileName);

    /**
     * Takes an explicit flag, while onLoadFinished carries no arguments.
     */
    void setLoading(boolean loading);

    void onLoadFinished();

    void onPagesLoaded(List<BinderPage> pages);

    void onFilesCopiedTo(UserBoard userBoard);

    void onFilesMovedTo(UserBoard userBoard);

    void exitMultiSelect();

    void onDeclineFailed();


    void onBotsLoaded(List<Bot> bots);

    void onMembersLoaded(List<BoardMember> members);
}
