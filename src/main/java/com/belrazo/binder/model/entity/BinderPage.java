package com.belrazo.binder.model.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.isdk.response.JsonResponse;

/**
 * BinderPage class provides getter interfaces for the page element structure.
 *
 * @see Entity
 */
public class BinderPage extends Entity {
    private Member creator;
    private Binder binder;

    /**
     * The four path fields below hold the request id of an outstanding fetch; they are not the
     * stored paths returned by the matching getters.
     */
    private String thumbnailPath;

    private String backgroundPath;

    private String vectorPath;

    private String originalImagePath;

    /**
     * @return -
     */
    public String getBinderId() {
        return super.getString("binder_id");
    }

    /**
     * the type of the page.
     *
     * @return -
     */
    public int getPageType() {
        return super.getInt("page_type");
    }

    /**
     * get page name
     *
     * @return -
     */
    public String getName() {
        return super.getString("name");
    }

    /**
     * page created in binder time
     *
     * @return -
     */
    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    /**
     * last time of the page updated.
     *
     * @return -
     */
    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    /**
     * the file this page belongs to, as a document.
     *
     * @return -
     */
    public BinderFile getFile() {
        String fileId = super.getString("file");
        // A new BinderFile is built on each call; getSignatureFile reads the same "file" id.
        if (StringUtils.isNotEmpty(fileId)) {
            BinderFile  f = new BinderFile();
            f.setId(fileId);
            f.setObjectId(objectId);
            return f;
        }
        return null;
    }

    /**
     * the file this page belongs to, as a signature file.
     *
     * @return -
     */
    public SignatureFile getSignatureFile() {
        String fileId = super.getString("file");
        if (StringUtils.isNotEmpty(fileId)) {
            SignatureFile f = new SignatureFile();
            f.setId(fileId);
            f.setObjectId(objectId);
            return f;
        }
        return null;
    }



    /**
     * the url of the page.
     *
     * @return -
     */
    public String getUrl() {
        return super.getString("url");
    }

    /**
     * is the page is a server page.
     *
     * @return -
     */
    public boolean isServerPage() {
        return super.getBoolean("is_server_page");
    }

    /**
     * Page width
     *
     * @return -
     */
    public long getWidth() {
        return super.getLong("width");
    }

    /**
     * Page height
     *
     * @return -
     */
    public long getHeight() {
        return super.getLong("height");
    }



    /**
     * the rotation of the page.
     * @return -
     */
    public long getRotate() {
        return super.getLong("rotate");
    }

    /**
     * count of the elements
     *
     * @return -
     */
    public int getElementsCount() {
        return (int) super.getLong("elements_count");
    }

    /**
     * count of the positional comments.
     *
     * @return -
     */
    public int getPositionCommentsCount() {
        return (int) super.getLong("position_comments_count");
    }

    /**
     * is there a thumbnail for the page
     *
     * @return -
     */
    public boolean hasThumbnail() {
        return super.getBoolean("has_thumbnail");
    }

    /**
     * thumbnail path for the page.
     *
     * @return -
     */
    public String getThumbnailPath() {
        return super.getString("thumbnail_path");
    }

    /**
     * the count of the comment for the page.
     *
     * @return -
     */
    public int getCommentsCount() {
        return (int) super.getLong("comments_count");
    }

    /**
     * whether the page is deleted.
     *
     * @return -
     */
    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    /**
     *
     * @return -
     */
    public String getVectorUrl() {
        return super.getString("vector_url");
    }

    /**
     *
     * @return -
     */
    public String getVectorPath() {
        return super.getString("vector_path");
    }

    /**
     * resource name for the attached vector file.
     *
     * @return -
     */
    public String getVectorResourceName() {
        return super.getString("vector_resource_name");
    }

    /**
     * Image background path
     *
     * @return -
     */
    public String getBackgroundPath() {
        return super.getString("background_path");
    }

    public boolean isGif() {
        Attachment attachment = getOriginalResource();
        // Decided by the original resource's content type; a page without an original resource is
        // never a GIF.
        return attachment != null && StringUtils.equals("image/gif", attachment.getContentType());
    }
    public boolean isOriginalImageExist() {
        return super.getBoolean("original_image_exist");
    }
    /**
     * get the thumbnail for the page.
     *
     * @param callback -
     */
    public void fetchThumbnail(PropertyCallback callback) {
        // While a thumbnail fetch is outstanding, further calls do nothing and their callbacks are
        // never invoked.
        if (StringUtils.isEmpty(thumbnailPath)) {
            thumbnailPath = UUID.randomUUID().toString();
            super.retrieveProperty("thumbnail_path", thumbnailPath, new ResourcePropertyCallback("thumbnail_path", callback) {

                @Override
                public void onResponse(JsonResponse response, String tid) {
                    super.onResponse(response, tid);
                    // The marker is cleared only on a finished response, which allows the next
                    // call to request again; until then it stays set.
                    if (response.isFinished()) {
                        thumbnailPath = null;
                    }
                }
            });
        }
    }

    /**
     * get the background image for the page.
     *
     * @param callback -
     */
    public void fetchBackground(PropertyCallback callback) {
        // Same guard as the thumbnail: one background request at a time, with later callbacks
        // dropped.
        if (StringUtils.isEmpty(backgroundPath)) {
            backgroundPath = UUID.randomUUID().toString();
            super.retrieveProperty("background_path", backgroundPath, new ResourcePropertyCallback("background_path", callback) {

                @Override
                public void onResponse(JsonResponse response, String tid) {
                    super.onResponse(response, tid);
                    if (response.isFinished()) {
                        backgroundPath = null;
                    }
                }
            });
        }
    }

    /**
     * get the vector image for the page.
     *
     * @param callback -
     */
    public void fetchVector(PropertyCallback callback) {
        // Same guard: one vector request at a time, with later callbacks dropped.
        if (StringUtils.isEmpty(vectorPath)) {
            vectorPath = UUID.randomUUID().toString();
            super.retrieveProperty("vector_path", vectorPath, new ResourcePropertyCallback("vector_path", callback) {

                @Override
                public void onResponse(JsonResponse response, String tid) {
                    super.onResponse(response, tid);
                    if (response.isFinished()) {
                        vectorPath = null;
                    }
                }
            });
        }
    }

    public boolean hasOriginalImage(){
        return super.getBoolean("has_original_image");
    }
    /**
     * get the original image for the page.
     *
     * @param callback -
     */
    public void fetchOriginalImage(PropertyCallback callback) {
        // Same guard: one original image request at a time, with later callbacks dropped.
        if (StringUtils.isEmpty(originalImagePath)) {
            originalImagePath = UUID.randomUUID().toString();
            super.retrieveProperty("original_image_path", originalImagePath, new ResourcePropertyCallback("original_image_path", callback) {


                @Override
                public void onResponse(JsonResponse response, String tid) {
                    super.onResponse(response, tid);
                    if (response.isFinished()) {
                        originalImagePath = null;
                    }
                }
            });
        }
    }

    public String getOriginalResourceName(){
        return super.getString("original_resource_name");
    }

    /**
     * get the attachment.
     *
     * @return -
     */
    public Attachment getOriginalResource() {
        String attachid = super.getString("original_resource");
        // A new Attachment is built on each call, unlike the cached one in BinderFile.
        if(StringUtils.isNotEmpty(attachid)){
            Attachment a = new Attachment();
            a.setId(attachid);
            a.setObjectId(objectId);
            return a;
        }
        return null;
    }

    /**
     * the page's tags.
     *
     * @return -
     */
    public Map<String, String> getPageTags() {

        Map<String, String> labels = new HashMap<String, String>();
        String strLabels = super.getString("page_tags");
        // Missing or malformed tags give an empty map; a parse error is printed, not thrown.
        if (!StringUtils.isEmpty(strLabels)) {
            try {
                JSONObject lables = new JSONObject(strLabels);
                Iterator<String> keys = lables.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = lables.getString(key);
                        labels.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return labels;
    }

    /**
     * return true if the page is annotation type
     *
     * @return -
     */
    public boolean isAnnotatable() {

        int type = getPageType();

        // Only page types 30, 40 and 70 accept annotations.
        if ((type == 30) || (type == 40) || (type == 70)) {
            return true;
        }

        return false;
    }

    /**
     * if page type is 80
     *
     * @return -
     */
    public boolean isTypeEighty() {
        return 80 == getPageType();
    }

    /**
     * check the page has elements or not.
     *
     * @return -
     */
    public boolean hasElements() {
        return getElementsCount() > 0;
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
     * the thumbnail of this page.
     *
     * @return -
     */
    public long getThumbnail() {
        return super.getLong("thumbnail");
    }

    /**
     * the background of this page.
     *
     * @return -
     */
    public long getBackground() {
        return super.getLong("background");
    }

    /**
     * the vector of this page.
     *
     * @return -
     */
    public long getVector() {
        return super.getLong("vector");
    }


    /**
     * who is the page creator.
     * 
     * @return Member
     */
    public Member getCreator() {
        final String id = super.getString("creator");
        if (StringUtils.isEmpty(id)) {
            this.creator = null;
        } else if (this.creator == null || !StringUtils.equals(this.creator.getId(), id)) {
            // Cached like BinderFile's creator: cleared on empty id, rebuilt only when the id
            // changes.
            this.creator = new Member(objectId, id);
        }
        return this.creator;
    }

    /**
     * get page description
     *
     * @return -
     */
    public String getDescription() {
        return super.getString("description");
    }

    @Override
    public String toString() {
        return super.toString() + " pageType=" + getPageType() +
            " size=(" + getWidth() + ":" + getHeight() + ")";
    }

    /**
     * Gets the binder the page is in.
     */
    public Binder getBinder() {
        if (StringUtils.isEmpty(objectId)) {
            return null;
        }
        if (binder == null || !StringUtils.equals(binder.getObjectId(), objectId)) {
            binder = new Binder();
            binder.setObjectId(objectId);
        }
        return binder;
    }

    /**
     * Gets the number of pages of the file this page is in, 0 without a file.
     */
    public int getPageCount() {
        BinderFile file = getFile();
        return file != null ? file.getPageCount() : 0;
    }

    /**
     * Gets the number of the page within its file, counted from 1.
     */
    public int getPageNumber() {
        return super.getInt("page_number");
    }

    /**
     * Whether the page is one page of an uploaded file, rather than a page made in the binder.
     */
    public boolean isFileBased() {
        return super.getBoolean("is_file_based");
    }

    /**
     * Fetches the path of the background as the page is rotated.
     */
    public void retrieveRotatedBackgroundPath(PropertyCallback callback) {
        super.retrieveProperty("rotated_background_path", UUID.randomUUID().toString(),
                new ResourcePropertyCallback("rotated_background_path", callback));
    }

    /**
     * Whether the page's content may be fetched without the user asking for it.
     */
    public boolean isAutoDownloadable() {
        return super.getBoolean("is_auto_downloadable");
    }
}
