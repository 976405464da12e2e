package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The files to sign of a chat.
 */
public interface SignFileRepo extends BaseRepo<SignFile> {

    void fetchSignFiles(ApiCallback<List<SignFile>> apiCallback);
}
