package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.isdk.response.JsonResponse;

import java.util.Map;

/**
 * Creates the files of one binder: whiteboards, web pages, images, videos, clips, locations and
 * uploaded files, each reported through Callback.
 */
public interface FileImportInteractor extends ApiCallbacks {

    /**
     * The upload and file ids that the server hands out for one upload.
     */
    class UploadTicket {
        public String uploadId;
        public String uploadFileId;
    }

    void setBinder(Binder binder);

    void createWhiteboardFile(BinderFolder folder, int width, int height, String title, boolean is_without_feed, Callback<BinderFile> callback);

    JsonResponse createUrlFile(BinderFolder folder, String url_path, String title, boolean is_without_feed, Callback<BinderFile> callback);

    void createWebFile(BinderFolder folder, String uri_path, String title, int width, int height, String configuration, boolean is_without_feed, Callback<BinderFile> callback);

    JsonResponse createImageFile(BinderFolder folder, String filePath, String title, long width, long height, String thumbnailPath, String originalPath, boolean is_without_feed, Callback<BinderFile> callback);

    JsonResponse createVideoFile(BinderFolder folder, String filePath, String title, long width, long height, String backgroundPath, String thumbnailPath, long mediaLength, boolean is_without_feed, Callback<BinderFile> callback);

    void createClipFile(BinderFolder folder, String filePath, String title, long width, long height, String backgroundPath, String thumbnailPath, long mediaLength, boolean is_without_feed, Callback<BinderFile> callback);

    JsonResponse createLocationFile(BinderFolder folder, String url_path, String title, long width, long height, String thumbnailPath, Map<String, String> tags, boolean is_without_feed, Callback<BinderFile> callback);

    JsonResponse uploadResourceFile(BinderFolder folder, String filePath, String title, boolean is_without_feed, Callback<BinderFile> callback);

    void generateUploadFeed(UploadTicket ticket);
}
