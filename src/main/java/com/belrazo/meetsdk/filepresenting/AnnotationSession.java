/*
 * Declares the session API for annotating files shown during file presenting, built on
 * FilePresentingSettings. A share session is attached and detached with a FileShareFragment. Files
 * are brought in by loadAnnotations, for a device and binder entry, or by attachFiles, for a
 * binder id. Single annotations are then added, updated, moved, deleted or commented on by
 * annotation id and page id, and the whole set is saved or cleared. Every operation reports its
 * outcome through an AsyncCallback, and AnnotationListener receives the resulting events.
 */
package com.belrazo.meetsdk.filepresenting;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.FilePresentingSettings;
import com.belrazo.meetsdk.share.FileShareFragment;

import java.util.List;
import java.util.Map;

/**
 * Annotation Session Interactor
 */
public interface AnnotationSession extends FilePresentingSettings {
    void attachShareSession(FileShareFragment mFileShareFragment);

    void loadAnnotations(ClientDevice device, BinderEntry entry, AsyncCallback<Void> callback);

    void attachFiles(String binderId, List<BinderFile> files, AsyncCallback<Void> callback);
    void saveAnnotations(AsyncCallback<Void> callback);

    /**
     * Coordinates are long values and always come with the page id they apply to.
     */
    void addAnnotation(long x, long y, String pageId, AsyncCallback<Void> callback);

    void updateAnnotation(String annotationId, String pageId, long x, long y, String ext1, Map<String, String> ext2, AsyncCallback<Void> callback);

    void deleteAnnotation(String annotationId, String pageId, AsyncCallback<Void> callback);

    void moveAnnotation(String annotationId, String pageId, AsyncCallback<Void> callback);

    void createAnnotationComment(String annotationId, String pageId, long x, long y, String text, String color, long duration, AsyncCallback<Void> callback);

    void clearAnnotations(AsyncCallback<Void> callback);

    void detachShareSession(FileShareFragment mFileShareFragment);

    void setAnnotationListener(AnnotationListener listener);

    /**
     * Its result arrives through the callback as a Boolean rather than as a return value.
     */
    void checkAnnotationEnabled(AsyncCallback<Boolean> callback);

    interface DoneCallback {
        void onComplete();
    }

    /**
     * Most events carry the FilePresentingSettings they concern; onAnnotationCleared carries none.
     */
    interface AnnotationListener {
        void onAnnotationAttached(FilePresentingSettings settings);

        void onAnnotationAdded(FilePresentingSettings settings, RectF rect, ShapeDrawTool tool, boolean b);

        void onAnnotationRemoved(FilePresentingSettings settings, Object annotationId);

        void onAnnotationUpdated(FilePresentingSettings settings, Object what);

        void onAddImageRequested(FilePresentingSettings settings);

        void onSignatureRequested(FilePresentingSettings settings);

        void onAnnotationDetached(FilePresentingSettings settings);

        void onAnnotationCleared();

        void onAnnotationSelected(FilePresentingSettings settings, boolean b, RectF rectF);

        void onAnnotationSaved(FilePresentingSettings filePresentingSettings);
    }
};
