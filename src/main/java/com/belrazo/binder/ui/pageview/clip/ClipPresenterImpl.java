/*
 * Saves a previewed clip into a binder and drives the view's progress and navigation. attachData
 * builds a BinderFileCreator bound to the binder. saveClip hands the clip's fields to
 * createClipFile. The callback then hides progress, and on success it also opens the new file and
 * dismisses the preview. The view can be detached at any time, so every view call is guarded by a
 * null check.
 */
package com.belrazo.binder.ui.pageview.clip;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileCreator;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.FileImportInteractor;
import com.belrazo.binder.ui.vo.VideoInfo;
import com.belrazo.util.Log;

public class ClipPresenterImpl implements ClipPreviewPresenter {
    private static final String TAG = "d";

    private Binder entity;
    private FileImportInteractor repository;
    private ClipPreviewView view;
    private BinderInteractor pendingRequest;

    @Override
    public void attachData(Binder binder) {
        entity = binder;
        // attachData must come before saveClip. Until then, and after release, repository is
        // null and saves do nothing.
        repository = new BinderFileCreator();
        // The binder is set on the creator at once, so each file created through this repository
        // is created for that binder.
        repository.setBinder(entity);
    }

    @Override
    public void release() {
        // Clearing repository makes later saveClip calls return without work; any pending request
        // is released and dropped as well.
        repository = null;
        if (pendingRequest != null) {
            pendingRequest.release();
            pendingRequest = null;
        }
    }

    @Override
    public void attachView(ClipPreviewView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void saveClip(VideoInfo clip, BinderFolder folder) {
        // A null clip is only logged; no progress is shown and nothing is created.
        if (clip == null) {
            Log.w(TAG, "<clip> cannot be null!");
            return;
        }
        Log.i(TAG, "save(), clip info: {}", clip);
        if (repository != null) {
            // Progress is shown only when a view is attached; the save itself still runs without
            // one.
            if (view != null) {
                view.showProgress();
            }
            // The fields come from the VideoInfo as the fragment filled them: path, name, width,
            // height, background and thumbnail paths, and length.
            repository.createClipFile(folder, clip.getPath(), clip.getName(),
                    clip.getWidth(), clip.getHeight(),
                    clip.getBackgroundPath(), clip.getThumbnailPath(),
                    clip.getLength(), false, new ApiCallbacks.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile document) {
                            Log.i(TAG, "createClipFile(), response = {}", document);
                            if (view != null) {
                                view.hideProgress();
                                // The new file is opened before dismissPreview, because dismissing
                                // finishes the hosting activity.
                                view.openEntity(document);
                                view.dismissPreview();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // On failure only the progress is hidden; the preview stays open so
                            // the user can try again.
                            Log.e(TAG, "createClipFile(), errorCode = {}, message = {}", errorCode, errorMessage);
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }
}
