/*
 * Actions the signature file list can ask for: sign, accept, open, or decline a file with a
 * reason, plus the binder the files belong to.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.BinderItemVo;

public interface SignFileListPresenter extends Presenter<SignFileListView, BinderItemVo> {
    void signFile(SignatureFile file);

    void declineFileWithReason(SignatureFile file, String reason);

    void acceptFile(SignatureFile file);

    void openFile(SignatureFile file);

    Binder getBinder();
}
