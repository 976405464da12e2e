package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's ThumbnailSet (the SDK is not served here): the thumbnails of one item.
 */
public class ThumbnailSet {
    public Thumbnail small;
}
