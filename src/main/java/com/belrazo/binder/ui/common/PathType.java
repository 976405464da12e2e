package com.belrazo.binder.ui.common;

/**
 * The kinds of paths that pictures come from, as uris; see UriScheme.
 */
public enum PathType {
    FILE(UriScheme.FILE);

    private final UriScheme scheme;

    PathType(UriScheme scheme) {
        this.scheme = scheme;
    }

    public String toPath(String path) {
        return scheme.wrap(path);
    }
}
