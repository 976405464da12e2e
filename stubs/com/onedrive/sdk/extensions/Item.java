package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

import java.util.Calendar;

/**
 * Stand-in for the OneDrive SDK's Item (the SDK is not served here): a file or folder of a drive.
 */
public class Item {
    public String id;
    public String name;
    public Long size;
    public Calendar lastModifiedDateTime;
    public File file;
    public Folder folder;
    public ItemCollectionPage children;
    public ThumbnailSetCollectionPage thumbnails;
    private JsonObject rawObject;

    /** The item as the service sent it, with fields that have no typed member. */
    public JsonObject getRawObject() {
        return rawObject;
    }
}
