package com.box.androidsdk.content.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Box SDK's BoxIteratorItems: the items of a folder.
 */
public class BoxIteratorItems implements Iterable<BoxItem> {
    private final List<BoxItem> items = new ArrayList<BoxItem>();

    @Override
    public Iterator<BoxItem> iterator() {
        return items.iterator();
    }
}
