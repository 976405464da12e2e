package com.onedrive.sdk.extensions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OneDrive SDK's ThumbnailSetCollectionPage (the SDK is not served here): one page of thumbnail sets.
 */
public class ThumbnailSetCollectionPage {
    private final List<ThumbnailSet> page = new ArrayList<ThumbnailSet>();

    public List<ThumbnailSet> getCurrentPage() {
        return page;
    }
}
