package com.belrazo.binder.ui.meet.video;

/**
 * How the meet's video window is laid out: the active speaker large with the thumbnails below
 * (Normal), or the thumbnails alone beside shared content (Presenting).
 */
public enum VideoWindowMode {
    kAVVideoWindowModeNormal,
    kAVVideoWindowModePresenting
}
