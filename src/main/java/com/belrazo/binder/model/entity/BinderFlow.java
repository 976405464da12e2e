package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * BinderFlow class provides getter interfaces for the feed element structure.
 *
 * @see com.belrazo.binder.model.entity.AbsTodo
 */
public class BinderFlow extends AbsTodo {

    private final static String TAG = "f";
    /**
     * Zero marks "not yet read", see getBaseObjectType.
     */
    private int baseObjectType = 0;

    /**
     * The time this feed was created.
     *
     * @return -
     */
    @Override
    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    /**
     * the total of comments for the todo.
     *
     * @return -
     */
    public int getTotalComments() {
        return super.getInt("total_comments");
    }

    /**
     * the total number of checklists attached to the todo.
     *
     * @return -
     */
    public int getChecklistCount() {
        return super.getInt("checklist_count");
    }

    /**
     * indicate if the item is bookmarked
     *
     * @return -
     */
    public boolean isBookmarked() {
        return super.getBoolean("is_bookmarked");
    }

    /**
     * The due date of the feed.
     *
     * @return -
     */
    @Override
    public long getDueDate() {
        return super.getLong("due_date");
    }

    /**
     * the base object type, which indicates the kind of base object.
     *
     * @return -
     */
    public int getBaseObjectType() {
        // The type is read once and kept; a stored 0 is re-read on every call, while a nonzero
        // type is never refreshed afterwards.
        if (baseObjectType == 0) {
            baseObjectType = super.getInt("base_object_type");
        }
        return baseObjectType;
    }

    /**
     * The base object for the feed, created according to the base object type.
     *
     * @return -
     */
    public Entity getBaseObject() {
        String aId = super.getString("base_object");
        if (StringUtils.isEmpty(aId)) {
            return null;
        }

        // A new entity is built on each call; an unrecognised type gives null.
        Entity obj = null;
        int objectType = getBaseObjectType();
        if (objectType == 10) {
            obj = new FeedItem();
            obj.setId(aId);
            obj.setObjectId(objectId);
        } else if (objectType == 20) {
            BinderPage page = new BinderPage();
            page.setId(aId);
            page.setObjectId(objectId);
            obj = page;
        } else if (objectType == 30) {
            PositionComment comment = new PositionComment();
            comment.setId(aId);
            comment.setObjectId(objectId);
            obj = comment;
        } else if (objectType == 40) {
            BinderTodo t = new BinderTodo();
            t.setId(aId);
            t.setObjectId(objectId);
            obj = t;
        } else if (objectType == 50) {
            SignatureFile s = new SignatureFile();
            s.setId(aId);
            s.setObjectId(objectId);
            obj = s;
        } else if (objectType == 60) {
            UserBoard b = new UserBoard();
            b.setId(aId);
            // Unlike the other types, a user board is bound to the client's user object id rather
            // than this feed's object id.
            b.setObjectId(client.getUserId());
            obj = b;
        } else if (objectType == 70) {
            BinderFile doc = new BinderFile();
            doc.setId(aId);
            doc.setObjectId(objectId);
            obj = doc;
        } else if (objectType == 80) {
            Workflow wf = new Workflow();
            wf.setId(aId);
            wf.setObjectId(objectId);
            obj = wf;
        }
        return obj;
    }

    /**
     * get all of the activity feeds for the todo.
     *
     * @return -
     */
    public List<Feed> getActivities() {
        List<Feed> activityFeeds = new ArrayList<Feed>();
        // A missing list gives an empty result, never null.
        ArrayList<String> activityIds = super.getStringList("activities");
        if (activityIds != null) {
            for (String id : activityIds) {
                Feed fd = new Feed();
                fd.setId(id);
                fd.setObjectId(objectId);
                activityFeeds.add(fd);
            }
        }
        return activityFeeds;
    }

    /**
     * The attachments files for the todo.
     *
     * @return the list of the ReferenceFile
     */
    @Override
    public List<ReferenceFiles> getItems() {
        List<ReferenceFiles> refFiles = new ArrayList<ReferenceFiles>();
        List<String> reflist = super.getStringList("references");
        if (reflist != null) {
            for (String id : reflist) {
                ReferenceFiles ref = new ReferenceFiles();
                ref.setId(id);
                ref.setObjectId(objectId);
                // skip references whose original file is deleted or which contain no entities.
                List<Entity> entities = ref.getReferenceFiles();
                // References whose original file is deleted, or that resolve to no entities, are
                // left out of the result.
                if (ref.isOriginalFileDeleted() || (entities == null) || entities.isEmpty()) {
                    continue;
                }
                refFiles.add(ref);
            }
        }
        return refFiles;
    }

    /**
     * get latest checklist for the feed item.
     *
     * @return -
     */
    public Checklist getLastChecklist() {
        String clId = super.getString("last_checklist");
        Checklist last = null;
        if (!StringUtils.isEmpty(clId)) {
            last = new Checklist();
            last.setId(clId);
            last.setObjectId(objectId);
        }
        return last;
    }

    /**
     * total completed item count in checklist
     *
     * @return -
     */
    public int getTotalCompletedActions() {
        return super.getInt("total_completed_actions");
    }

    /**
     * total item count in checklist
     *
     * @return -
     */
    public int getTotalActions() {
        return super.getInt("total_actions");
    }

    /**
     * The board id of the feed.
     *
     * @return -
     */
    @Override
    public String getBinderId() {
        return super.getString("board_id");
    }

    public boolean isPureFlowTodo() {
        String todoType = getTodoType();
        if (todoType.equals("pure_flow_todo")) {
            return true;
        }

        return false;
    }

    /**
     * @return boolean: return true if this feed relates to flow
     */
    public boolean isFlowTodo() {
        return super.getBoolean("flow_is_todo");
    }

    @Override
    public int getCommentCount() {

        Entity base = getBaseObject();
        // For a page base object the count comes from the page's own comment count rather than
        // this feed's total.
        if (base instanceof BinderPage) {
            BinderPage page = (BinderPage)base;
            return page.getCommentsCount();
        }
        return getTotalComments();
    }

    /**
     * the feed of the base object.
     *
     * @return -
     */
    public Feed getBaseObjectFeed() {
        String feedId = super.getString("base_object_feed");
        if (StringUtils.isEmpty(feedId)) {
            // Cached like the other child entities: cleared on empty id, rebuilt only when the id
            // changes.
            feed = null;
        } else if (feed == null || !StringUtils.equals(feedId, feed.getId())) {
            feed = new Feed();
            feed.setId(feedId);
            feed.setObjectId(objectId);
        }
        return feed;
    }

    /**
     * Whether the base object is a comment with a voice or video message.
     */
    public boolean hasMedia() {
        Entity base = getBaseObject();
        return base instanceof FeedItem && ((FeedItem) base).hasMedia();
    }

    /**
     * Gets the number of pages attached: each attached page counts one, each attached file its
     * pages.
     */
    public int getPageCount() {
        int count = 0;
        for (ReferenceFiles reference : getItems()) {
            count += countPages(reference.getReferenceFiles());
        }
        return count;
    }

    static int countPages(List<Entity> entities) {
        int count = 0;
        if (entities != null) {
            for (Entity entity : entities) {
                if (entity instanceof BinderPage) {
                    count++;
                } else if (entity instanceof BinderFile) {
                    count += ((BinderFile) entity).getPageCount();
                }
            }
        }
        return count;
    }
}
