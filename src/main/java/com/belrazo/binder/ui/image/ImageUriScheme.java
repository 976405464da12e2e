package com.belrazo.binder.ui.image;

/**
 * The schemes of the uris that pictures are loaded from: a file's path, or an app resource as
 * "package/id" (or "package/type/name").
 */
public enum ImageUriScheme {
    FILE("file://"),
    ANDROID_RESOURCE("android.resource://");

    private final String prefix;

    ImageUriScheme(String prefix) {
        this.prefix = prefix;
    }

    /**
     * The uri of the path in this scheme; a path that has the scheme already is kept, and null
     * stays null.
     */
    public String wrap(String path) {
        if (path == null) {
            return null;
        }
        return belongsTo(path) ? path : prefix + path;
    }

    /**
     * Whether the uri is in this scheme.
     */
    public boolean belongsTo(String uri) {
        return uri != null && uri.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * The path of a uri in this scheme, or the uri itself when it is in another.
     */
    public String crop(String uri) {
        return belongsTo(uri) ? uri.substring(prefix.length()) : uri;
    }
}
