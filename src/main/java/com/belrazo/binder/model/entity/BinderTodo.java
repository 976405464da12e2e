package com.belrazo.binder.model.entity;

import com.belrazo.isdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BinderTodo extends AbsTodo {
    private static final String TAG = "r";

    @Override
    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }

    @Override
    public long getDueDate() {
        return super.getLongProperty("due_date");
    }

    public boolean isDeleted() {
        return super.getBooleanProperty("is_deleted");
    }

    @Override
    public String getBinderId() {
        return super.getStringProperty("binder_id");
    }

    @Override
    public int getCommentCount() {
        // The long value is narrowed to int, so counts beyond the int range wrap.
        return (int) (super.getLongProperty("comment_count"));
    }

    @Override
    public List<TaskReference> getItems() {
        // Builds new TaskReference objects on every call. Each one fetches its references, and the
        // emptiness test sees its list as it stands when fetchReferences returns.
        List<TaskReference> references = new ArrayList<>();
        ArrayList<String> refs = super.getListProperty("todo_references");
        if (null != refs) {
            for (String ref : refs) {
                TaskReference tr = new TaskReference();
                tr.setId(ref);
                tr.setObjectId(objectId);
                List<Entity> list = tr.fetchReferences();
                if (!tr.isOriginalFileDeleted() && null != list && !list.isEmpty()) {
                    references.add(tr);
                }
            }
        }
        return references;
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }

        if (obj instanceof BinderTodo) {
            BinderTodo other = (BinderTodo) obj;
            // Sequence equality makes two different instances equal even when their ids differ.
            return this.getSequence() == other.getSequence();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getSequence()).hashCode();
    }

    /**
     * The same Feed is kept while the id is unchanged, and an empty id clears it.
     */
    public Feed getBaseObjectFeed() {
        String feedId = super.getStringProperty("base_object_feed");
        if (StringUtils.isEmpty((CharSequence) feedId)) {
            feed = null;
        } else {
            if (feed == null || !StringUtils.equals(feedId, feed.getId())) {
                feed = new Feed();
                feed.setId(feedId);
                feed.setObjectId(objectId);
            }
        }

        return feed;
    }

    /**
     * Gets the number of pages attached: each attached page counts one, each attached file its
     * pages.
     */
    public int getPageCount() {
        int count = 0;
        for (TaskReference reference : getItems()) {
            // Calls fetchReferences again, which sends one more list request per reference on top
            // of those sent by getItems.
            count += BinderFlow.countPages(reference.fetchReferences());
        }
        return count;
    }
}
