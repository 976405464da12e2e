package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;

/**
 * Stand-in for the Box SDK's BoxApiFolder, a cloud-storage service that is not served here: its
 * requests need a signed-in session, and no session ever signs in.
 */
public class BoxApiFolder {
    private final BoxSession session;

    public BoxApiFolder(BoxSession session) {
        this.session = session;
    }

    public Request<BoxIteratorItems> getItemsRequest(String folderId) {
        return new Request<BoxIteratorItems>(session);
    }

    /** A request to the Box service; it can only be sent by a signed-in session. */
    public static class Request<T> {
        Request(BoxSession session) {
        }

        public T send() throws BoxException {
            throw new BoxException("Not signed in to Box");
        }
    }
}
