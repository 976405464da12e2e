package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's Thumbnail (the SDK is not served here): one thumbnail image.
 */
public class Thumbnail {
    public String url;
}
