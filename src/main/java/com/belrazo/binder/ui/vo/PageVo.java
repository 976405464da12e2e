package com.belrazo.binder.ui.vo;

/**
 * Where the playback of a voice message stands.
 */
public enum PageVo {
    /**
     * Not played: the play button and the length show.
     */
    NORMAL,
    /**
     * The recording is downloading before it plays.
     */
    DOWNLOAD,
    /**
     * Playing: the stop button and the time played show.
     */
    PLAYING
}
