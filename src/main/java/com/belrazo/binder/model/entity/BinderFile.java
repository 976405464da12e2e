package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import com.belrazo.isdk.SdkApi.CallbackListener;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

/**
 * Child entities below are cached per instance and rebuilt only when the stored id changes, so
 * repeated calls return the same object while the id is stable.
 */
public class BinderFile extends Entity {

    private Member creator;
    private BinderPage firstPage;
    private BinderFolder parentFolder;
    private Attachment originalResource;

    /**
     * Falls back to the first page's name when the document's own name is null or empty; the
     * result can still be null if neither exists.
     */
    public String getName() {
        String name = super.getString("name");
        if (StringUtils.isEmpty(name)) {
            BinderPage page = getFirstPage();
            if (page != null) {
                name = page.getName();
            }
        }
        return name;
    }

    /**
     * get all pages of the document.
     *
     * @return -
     */
    public List<BinderPage> fetchPages() {
        // The list is filled inside the response callback, so it holds pages only after the
        // response has been delivered, and it stays empty on a failed status.
        final List<BinderPage> pages = new ArrayList<BinderPage>();
        String tid = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(tid);
        request.setItemId(entityId);
        request.setObjectId(objectId);
        request.addParam("property", "pages");
        client.sendRequest(request, new CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String tid) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData responseData = response.getData();
                    List<ResponseData> pageList = responseData.getList("pages");
                    for (ResponseData pageData : pageList) {
                        // Null entries in the response list are skipped rather than added as
                        // pages.
                        if (pageData == null) {
                            continue;
                        }
                        String id = pageData.getString("id");
                        BinderPage p = new BinderPage();
                        p.setId(id);
                        // Pages share this document's object id.
                        p.setObjectId(objectId);
                        pages.add(p);
                    }
                }
            }
        });
        return pages;
    }

    public int getPageCount() {
        // Narrowing cast: a stored value above Integer.MAX_VALUE wraps around.
        return (int) super.getLong("page_count");
    }

    /**
     * The first page of the document
     *
     * @return -
     */
    public BinderPage getFirstPage() {
        String firstPageId = super.getString("first_page");
        // An empty id clears the cache so a stale page is never returned after the property is
        // removed.
        if (StringUtils.isEmpty(firstPageId)) {
            firstPage = null;
        } else if (firstPage == null || !StringUtils.equals(firstPageId, firstPage.getId())) {
            firstPage = new BinderPage();
            firstPage.setId(firstPageId);
            firstPage.setObjectId(objectId);
        }
        return firstPage;
    }

    /**
     * The last time the document was updated
     *
     * @return -
     */
    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    /**
     * The time this file was created.
     *
     * @return -
     */
    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    /**
     * The id of the board this file is posted to
     *
     * @return -
     */
    public String getBoardId() {
        return super.getString("board_id");
    }

    /**
     * the folder the document is assigned to
     *
     * @return -
     */
    public BinderFolder getParentFolder() {
        String id = super.getString("parent");
        if (StringUtils.isEmpty(id)) {
            parentFolder = null;
        } else if (parentFolder == null || !StringUtils.equals(parentFolder.getId(), id)) {
            parentFolder = new BinderFolder();
            parentFolder.setId(id);
            parentFolder.setObjectId(objectId);
        }
        return parentFolder;
    }

    /**
     * get display name of the document. the name will be the original resource file name if exists.
     *
     * @return -
     */
    public String getDisplayName() {

        // The resource name is tried first; if that yields an empty result the document name is
        // used, so the result may still be null.
        Attachment resource = getOriginalResource();
        String name = (resource != null) ? org.apache.commons.io.FilenameUtils.getName(resource.getResourceName()) : null;
        if (StringUtils.isEmpty(name)) {
            name = org.apache.commons.io.FilenameUtils.getName(getName());
        }
        return name;
    }

    /**
     * check if the document is in this folder.
     * 
     * @param parent
     * @return -
     */
    public boolean isInFolder(BinderFolder parent) {

        BinderFolder ownParent = getParentFolder();
        // Identity covers both-null; otherwise equality decides, so a null argument matches only a
        // document with no parent.
        return (ownParent == parent) || (ownParent != null && ownParent.equals(parent));
    }

    /**
     * the original uploaded resource.
     *
     * @return -
     */
    public Attachment getOriginalResource() {
        String attachId = super.getString("original_resource");
        if (StringUtils.isEmpty(attachId)) {
            // Same caching rule as the first page: cleared on empty id, rebuilt on id change.
            originalResource = null;
        } else if (originalResource == null || !StringUtils.equals(originalResource.getId(), attachId)) {
            originalResource = new Attachment();
            originalResource.setId(attachId);
            originalResource.setObjectId(objectId);
        }
        return originalResource;
    }

    public boolean isServerFile() {
        return super.getBoolean("is_server_file");
    }

    // conversion status of the document
    private int convertStatus = 0;

    /**
     * This status is set locally through the setter and is separate from the stored property read
     * by getCovertStatus.
     */
    public int getConvertStatus() {
        return convertStatus;
    }

    public void setConvertStatus(int status) {
        convertStatus = status;
    }

    /**
     * get covert status for sync-file
     * 
     * @return -
     */
    public int getCovertStatus() {
        return super.getInt("file_covert_status");
    }

    private float progress;

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        // Only status 10 scales the stored progress, e.g. 0.25 gives 25; status 30 gives 100 and
        // every other status gives 0.
        return convertStatus == 10 ? progress * 100
                : (convertStatus == 30 ? 100 : 0);
    }

    /**
     * The sequence (index) for the item in current list.
     *
     * @return -
     */
    public long getSequence() {
        return super.getLong("sequence");
    }

    /**
     * if the file is deleted.
     *
     * @return -
     */
    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    /**
     * map this document to signature file for sign.
     *
     * @return -
     */
    public SignatureFile toSignatureFile() {
        // A new object is returned on each call; it shares only the id and object id with this
        // document.
        SignatureFile signFile = new SignatureFile();
        signFile.setId(this.getId());
        signFile.setObjectId(this.getObjectId());
        return signFile;
    }

    /**
     * get the document creator.
     *
     * @return -
     */
    public Member getCreator() {
        final String id = super.getString("creator");
        if (StringUtils.isEmpty(id)) {
            this.creator = null;
        } else if (this.creator == null || !StringUtils.equals(this.creator.getId(), id)) {
            // The member is built from this document's object id and the creator id.
            this.creator = new Member(objectId, id);
        }
        return this.creator;
    }

    /**
     * Tests if the sync-ed file has been converted
     *
     * @return true | false
     */
    public boolean isConverted() {
        // Reads the stored property, not the locally set convertStatus; true for 20 or 10 only.
        int status = getCovertStatus();
        return status == 20
                || status == 10;
    }

    /**
     * Gets the extension of the file name, without the dot: "pdf" for "report.pdf".
     *
     * @return the extension, or an empty string when the name has none
     */
    public String getExtension() {
        String name = getName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Gets the type of the document, which is the type of its first page.
     *
     * @return the page type, 0 when the document has no page
     */
    public int getType() {
        BinderPage page = getFirstPage();
        return page != null ? page.getPageType() : 0;
    }

    /**
     * Whether the document can be opened only with a password, which its pages tell by their
     * type 80.
     */
    public boolean isPasswordProtected() {
        BinderPage page = getFirstPage();
        return page != null && page.isTypeEighty();
    }
}
