/*
 * Attachment reads an attachment's properties through the Entity getters and starts uploads of its
 * content or of its annotated version. The displayed name is built from a linked resource file and
 * the attachment's own name. The linked BinderFile and Member objects are rebuilt only when their
 * ids change. Both upload methods share one pending request id, so while one upload is pending a
 * further call to either does nothing; the id is cleared once a response reports it is finished.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.isdk.response.JsonResponse;

import org.apache.commons.io.FilenameUtils;
import com.belrazo.isdk.util.StringUtils;

import java.util.UUID;

public class Attachment extends Entity {
    /**
     * Request id of the upload in flight, shared by both upload methods; null or empty means no
     * upload is pending.
     */
    private String pendingUploadId;
    private BinderFile resourceFile;
    private Member resource;

    public int getStatus() {
        return super.getIntProperty("status");
    }

    /**
     * Prefers the name of the linked resource file and falls back to this attachment's own "name"
     * property when no file id is set.
     */
    public String getResourceName() {
        if (getResourceFile() != null) {
            return getResourceFile().getName();
        }
        return super.getStringProperty("name");
    }

    public String getName() {
        return super.getStringProperty("name");
    }

    /**
     * Borrows the extension from the own name only when the resource name has none. For example,
     * resource name "report" with own name "report.pdf" gives "report.pdf", while "report.docx"
     * stays as it is.
     */
    public String getFullName() {
        String name = getResourceName();
        if (StringUtils.isEmpty((CharSequence) FilenameUtils.getExtension(name))) {
            String ext = FilenameUtils.getExtension(getName());
            if (StringUtils.isNotEmpty((CharSequence) ext)) {
                name = String.format("%s.%s", name, ext);
            }
        }

        return name;
    }

    public String getUrl() {
        return super.getStringProperty("url");
    }

    public String getContentPath() {
        return super.getStringProperty("content_path");
    }

    public String getResourceWithAnnotationPath() {
        return super.getStringProperty("resource_with_annotation_path");
    }

    public void uploadContent(final PropertyCallback callback) {
        // The guard makes a second call a no-op while an upload is pending, and the callback
        // passed to it is never called.
        if (StringUtils.isEmpty((CharSequence) pendingUploadId)) {
            // The fresh UUID is both the guard value and the request id that retrieveProperty
            // sends.
            pendingUploadId = UUID.randomUUID().toString();

            super.retrieveProperty("content_path", pendingUploadId, new ResourcePropertyCallback("content_path", callback) {
                @Override
                public void onResponse(JsonResponse response, String appData) {
                    super.onResponse(response, appData);
                    if (response.isFinished()) {
                        // Clearing only on a finished response keeps intermediate responses from
                        // letting a new upload start.
                        pendingUploadId = null;
                    }
                }
            });
        }
    }

    public void uploadResourceWithAnnotation(final PropertyCallback callback) {
        if (StringUtils.isEmpty((CharSequence) pendingUploadId)) {
            pendingUploadId = UUID.randomUUID().toString();

            super.retrieveProperty("resource_with_annotation_path", pendingUploadId, new ResourcePropertyCallback("resource_with_annotation_path", callback) {
                @Override
                public void onResponse(JsonResponse response, String appData) {
                    super.onResponse(response, appData);
                    if (response.isFinished()) {
                        pendingUploadId = null;
                    }
                }
            });
        }
    }

    public long getContentLength() {
        return super.getLongProperty("content_length");
    }

    public String getContentType() {
        return super.getStringProperty("content_type");
    }

    /**
     * Re-reads the id on every call. The same BinderFile instance is kept while the id is
     * unchanged, and an empty id clears it.
     */
    public BinderFile getResourceFile() {
        String file = super.getStringProperty("resource_file");

        if (StringUtils.isEmpty((CharSequence) file)) {
            resourceFile = null;
        } else {
            if (resourceFile == null || !StringUtils.equals(resourceFile.getId(), file)) {
                resourceFile = new BinderFile();
                resourceFile.setId(file);
                resourceFile.setObjectId(objectId);
            }
        }
        return resourceFile;
    }

    /**
     * Works like getResourceFile: the same Member is kept while the id is unchanged, and an empty
     * id clears it.
     */
    public Member getResource() {
        String res = super.getStringProperty("resource");

        if (StringUtils.isEmpty((CharSequence) res)) {
            resource = null;
        } else {
            if (resource == null || !StringUtils.equals(resource.getId(), res)) {
                resource = new Member(objectId, res);
            }
        }
        return resource;
    }

    public long getSequence() {
        return super.getLongProperty("sequence");
    }
}
