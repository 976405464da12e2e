package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.LabelItemVo;

/**
 * Presenter contract for the decline screen. setSignatureFile records which file to watch.
 */
public abstract interface DeclineView extends Presenter<FileDeletedView, LabelItemVo> {
    void setSignatureFile(SignatureFile signatureFile);
}
