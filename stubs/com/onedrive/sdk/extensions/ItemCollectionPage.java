package com.onedrive.sdk.extensions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OneDrive SDK's ItemCollectionPage (the SDK is not served here): one page of items.
 */
public class ItemCollectionPage {
    private final List<Item> page = new ArrayList<Item>();

    public List<Item> getCurrentPage() {
        return page;
    }
}
