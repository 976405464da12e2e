package com.belrazo.meetsdk;

/**
 * The video of one participant: attached to a render view, it is drawn there.
 */
public interface VideoTrack {

    /**
     * Whether the video comes from this device's camera or from another participant.
     */
    enum Source {
        Local,
        Remote
    }

    /**
     * The quality a render view asks the video in.
     */
    enum Quality {
        Low,
        Standard,
        High,
        HD
    }

    /**
     * How the video is drawn: its size as the engine reports it, and the offset to draw it at.
     */
    class RenderParams {
        public int width;
        public int height;
        public int offsetX;
        public int offsetY;

        @Override
        public String toString() {
            return "[width=" + width + " height=" + height + " offsetX=" + offsetX + " offsetY=" + offsetY + "]";
        }
    }

    Participant getRoster();

    RenderParams getRenderParams();

    /**
     * Draws the video into the view, in the quality asked; a view already attached keeps its
     * first quality.
     */
    void attach(RenderViewGroup view, Quality quality);

    void detach(RenderViewGroup view);
}
