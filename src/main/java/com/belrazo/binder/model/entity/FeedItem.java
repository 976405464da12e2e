/*
 * Reads a feed item's text, actor, page and media from entity properties, in one of two modes.
 * Online, the time, media-flag, media-path and duration getters read their property and store it
 * in a field; offline, they return that field, which only the matching setter may change. Actor
 * and page are built from id properties and reused until the id changes, and uploadMedia allows
 * one media_path retrieval at a time, tracked by a token.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.isdk.response.JsonResponse;

import org.apache.commons.lang3.StringUtils;

import java.util.UUID;
import android.text.TextUtils;

public class FeedItem extends Entity {

    /**
     * Set at construction and changeable by setOffline; values last read online stay in their
     * fields when switching to offline, so the offline getters start from them.
     */
    private boolean offline;

    private long createdTime;
    private long updatedTime;
    private boolean hasMedia;
    private String offlineMediaPath;
    private long mediaDuration;
    /**
     * Non-null while a media_path retrieval is pending; uploadMedia checks it to refuse a second
     * one.
     */
    private String mediaPathToken;

    private BoardMember actor;
    private BinderPage page;


    public FeedItem() {
        this(false);
    }

    public FeedItem(boolean offline) {
        this.offline = offline;
    }

    public void setOffline(boolean offline) {
        if (this.offline != offline) {
            this.offline = offline;

        }
    }

    public String getText() {
        return super.getStringProperty("text");
    }

    public boolean isDeleted() {
        return super.getBooleanProperty("is_deleted");
    }

    public String getRichText() {
        return super.getStringProperty("rich_text");
    }

    public BoardMember getActor() {
        String actorId = super.getStringProperty("actor");
        // With an actor id, the same BoardMember is returned until the id changes, so callers
        // share it; with no id, a new empty BoardMember is made on every call.
        if (StringUtils.isNotEmpty(actorId)) {
            if (actor == null || !StringUtils.equals(actor.getId(), actorId)) {
                actor = new BoardMember();
                actor.setId(actorId);
                actor.setObjectId(objectId);
            }
        } else {
            actor = new BoardMember();
        }

        return actor;
    }

    public long getUpdatedTime() {
        if (!offline) {
            updatedTime = super.getLongProperty("updated_time");
        }

        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        // Online, the getter reads the property on every call, so a value set here would be
        // overwritten on the next read; the setter throws instead.
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.updatedTime = updatedTime;
    }

    public long getCreatedTime() {
        if (!offline) {
            createdTime = super.getLongProperty("created_time");
        }

        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.createdTime = createdTime;
    }

    public boolean hasMedia() {
        if (!offline) {
            hasMedia = super.getBooleanProperty("has_media");
        }

        return hasMedia;
    }

    public void setHasMedia(boolean hasMedia) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.hasMedia = hasMedia;
    }

    public String getMediaPath() {
        if (!offline) {
            offlineMediaPath = super.getStringProperty("media_path");
        }

        return offlineMediaPath;
    }

    public void uploadMedia(final Entity.PropertyCallback callback) {
        // A call while a retrieval is pending does nothing and its callback is never invoked; a
        // random UUID becomes the request token and blocks further calls until a finished response
        // clears it.
        if (StringUtils.isEmpty(mediaPathToken)) {
            mediaPathToken = UUID.randomUUID().toString();
            this.retrieveProperty(
                    "media_path",
                    mediaPathToken,
                    new ResourcePropertyCallback("media_path", callback) {
                        @Override
                        public void onResponse(JsonResponse response, String subject) {
                            // The wrapper's own handling runs first; the token is dropped only for
                            // a finished response, so unfinished responses keep further uploads
                            // blocked.
                            super.onResponse(response, subject);
                            if (response.isFinished()) {
                                mediaPathToken = null;
                            }
                        }
                    });
        }
    }

    public void setMediaPath(String mediaPath) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.offlineMediaPath = mediaPath;
    }

    public long getMediaDuration() {
        if (!offline) {
            mediaDuration = super.getLongProperty("media_duration");
        }

        // align up to a multiple of 1,000 milliseconds.
        mediaDuration = (long) (Math.ceil(mediaDuration / 1000.0) * 1000);

        // The rounded value is written back to the field, e.g. 1,500 ms becomes 2,000 and 1
        // becomes 1,000, while 2,000 and 0 stay; offline, the stored value thus stays rounded too.
        return mediaDuration;
    }

    public boolean isModified() {
        return super.getBooleanProperty("is_modified");
    }

    public BinderPage getPage() {
        String pageId = super.getStringProperty("page");
        // Same rule as getActor: a fresh empty BinderPage when the guard fails, otherwise the same
        // object until the page id changes.
        if (StringUtils.isNotEmpty(pageId)) {
            if (page == null || !StringUtils.equals(page.getId(), pageId)) {
                page = new BinderPage();
                page.setId(pageId);
                page.setObjectId(objectId);
            }
        } else {
            page = new BinderPage();
        }

        return page;
    }

    /**
     * Whether the comment has a formatted version besides its plain text.
     */
    public boolean isRichText() {
        // A null or empty rich_text property gives false.
        return !TextUtils.isEmpty(getRichText());
    }
}
