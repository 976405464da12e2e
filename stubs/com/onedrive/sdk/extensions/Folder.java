package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's Folder (the SDK is not served here): the folder facet of an item.
 */
public class Folder {
}
