package com.belrazo.binder.ui.filebrowser;

/**
 * A file or folder of a file provider, as the browser lists it.
 */
public class FileItem {

    public enum EntryType {
        ENTRY_FILE, ENTRY_FOLDER, ENTRY_DRIVE
    }

    public String id;
    public String name;
    /**
     * The provider's path or id of the entry, handed back to it to list or download.
     */
    public String path;
    /**
     * Provider data for listing a folder, handed back with the path.
     */
    public Object extra;
    public EntryType type = EntryType.ENTRY_FILE;
    public boolean isFolder;
    /**
     * An entry that the provider's account shares with others.
     */
    public boolean isShared;
    public long size;
    public String mimeType;
    public String modifiedTime;
    public String thumbnailUrl;
    public String thumbnailPath;
    public boolean hasThumbnail;
    public String downloadUrl;
    public String sourceId;
    public boolean downloadable = true;
    public boolean viewable = true;
    public boolean selected;
    /**
     * A container entry (folder or drive) of a desktop agent.
     */
    public boolean container;
    public boolean enabled;
    /**
     * The provider's own entry object, handed back to it to fetch the thumbnail or the file.
     */
    public Object entry;

    public boolean isFile() {
        return type == EntryType.ENTRY_FILE && !isFolder;
    }

    @Override
    public String toString() {
        return "FileItem{name=" + name + ", path=" + path + ", type=" + type + ", size=" + size + "}";
    }
}
