package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's File (the SDK is not served here): the file facet of an item.
 */
public class File {
    public String mimeType;
}
