package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class BinderFolder extends Entity {
    /**
     * The name of this folder
     *
     * @return -
     */
    public String getName() {
        return super.getString("name");
    }

    /**
     * the last time of this folder was updated
     *
     * @return -
     */
    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    /**
     * The time the folder was created
     *
     * @return -
     */
    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public BinderFolder getParentFolder() {
        // A new BinderFolder is built on each call, so two calls do not return the same instance.
        BinderFolder parent = null;
        String parentFolderid = super.getString("parent");
        if (!StringUtils.isEmpty(parentFolderid)) {
            parent = new BinderFolder();
            parent.setId(parentFolderid);
            parent.setObjectId(objectId);
        }
        return parent;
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
     * Tests if the folder is a signature folder
     *
     * @return true if it is a signature folder, otherwise false
     */
    public boolean isSignFolder() {
        // Decided by the entity id itself, not by a stored property.
        return "sign_folder".equals(entityId);
    }

    public int getFolderType() {
        return super.getInt("folder_type");
    }

}
