package com.box.androidsdk.content.models;

import java.util.Date;

/**
 * Stand-in for the Box SDK's BoxFile.
 */
public class BoxFile extends BoxItem {
    private final Date modifiedAt;
    private final Long size;

    public BoxFile(String id, String name, Date modifiedAt, Long size) {
        super(id, name);
        this.modifiedAt = modifiedAt;
        this.size = size;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public Long getSize() {
        return size;
    }
}
