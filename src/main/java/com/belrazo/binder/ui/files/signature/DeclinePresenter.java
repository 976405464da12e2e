/*
 * Watches one signature file in a binder while the decline screen is open, and tells the view if
 * that file is removed. attachData turns the label item into a binder, initializes a file service
 * for it with this presenter as listener, and has a list service switch to the binder by its
 * object id. setSignatureFile records which file to watch. attachView must come after attachData,
 * because it subscribes through the file service that attachData creates. Only the deletion
 * callback acts; the other listener methods are empty, and release resets and drops both services.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.vo.LabelItemVo;

import java.util.List;

public class DeclinePresenter extends BasePresenter<FileDeletedView, LabelItemVo>
        implements BinderFileFolderInteractor.FileFolderListener, BinderInteractor.BinderListener, DeclineView {
    private static final String TAG = "g";

    private BinderFileFolderInteractor fileService;
    private BinderInteractor listService;
    private Binder binder;
    private SignatureFile signatureFile;

    @Override
    public void attachData(LabelItemVo binderItem) {
        this.binder = binderItem.toEntity();
        fileService = createFileService();
        fileService.initialize(binder, null, this);
        listService = createListService();
        listService.setListeners(this);
        listService.switchBinderById(binder.getObjectId(), null);
    }

    @Override
    public void setSignatureFile(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;
    }

    @Override
    public void onUpToDate() {

    }

    @Override
    public void onBoardUpdated() {

    }

    @Override
    public void onThumbnailUpdated() {

    }

    @Override
    public void onMembersAdded(List<BoardMember> list) {

    }

    @Override
    public void onMembersUpdated(List<BoardMember> list) {

    }

    @Override
    public void onMembersRemoved(List<BoardMember> list) {

    }

    @Override
    public void onUserTyping(BoardMember boardMember, long seq) {

    }

    @Override
    public void onBoardDeleted() {

    }

    /**
     * Package-private factory methods, so a subclass in this package can supply other service
     * implementations; attachData calls each of them once.
     */
    BinderFileFolderInteractor createFileService() {
        return new FileRepositoryImpl();
    }

    BinderInteractor createListService() {
        return new BinderModelImpl();
    }

    @Override
    public void onSignatureFilesAdded(List<SignatureFile> files) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {

    }

    @Override
    public void onUserEntered(BinderInteractor.BinderEvent binderEvent) {

    }

    @Override
    public void setLoading(boolean state) {

    }

    @Override
    public void onError(int errorCode, String message) {

    }

    @Override
    public void onFatalError(int errorCode, String message) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {

        // Matching uses List.contains, so it depends on SignatureFile equality; if
        // setSignatureFile was never called, only a null entry in the list would match.
        if (files.contains(this.signatureFile)) {
            view.showFileDeletedDialog();
        }
    }

    @Override
    public void attachView(FileDeletedView view) {
        super.attachView(view);
        // The signature file subscription starts after the view is set, so a removal it reports can reach
        // showFileDeletedDialog.
        fileService.subscribeSignatureFiles(null);
    }

    @Override
    public void release() {
        super.release();
        // Each service is checked and then nulled, so release is harmless before attachData or
        // when called twice.
        if (fileService != null) {
            fileService.reset();
            fileService = null;
        }
        if (listService != null) {
            listService.release();
            listService = null;
        }
    }

}
