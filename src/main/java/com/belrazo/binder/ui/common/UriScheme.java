package com.belrazo.binder.ui.common;

/**
 * The schemes of the uris that pictures are loaded from.
 */
public enum UriScheme {
    FILE("file://");

    private final String prefix;

    UriScheme(String prefix) {
        this.prefix = prefix;
    }

    /**
     * The uri of the path in this scheme; a path that has the scheme already is kept.
     */
    public String wrap(String path) {
        if (path == null) {
            return null;
        }
        return path.startsWith(prefix) ? path : prefix + path;
    }
}
