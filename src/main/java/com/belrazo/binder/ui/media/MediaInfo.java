package com.belrazo.binder.ui.media;

import android.net.Uri;

import java.util.Map;

/**
 * The pictures and videos that the user picks or takes, as they are handed to the upload. A
 * picked item may come as a content uri only; the receiver copies it to a file and sets the path.
 */
public class MediaInfo {

    private MediaInfo() {
    }

    /**
     * The size that a picture of width by height takes to fit in the box, keeping its shape and
     * never growing: 2000x1000 in 1024x1024 gives 1024x512.
     *
     * @return {width, height}; {0, 0} for a picture without a size.
     */
    public static int[] computeSize(long width, long height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return new int[]{0, 0};
        }
        double scale = Math.min(1.0, Math.min((double) maxWidth / width, (double) maxHeight / height));
        return new int[]{(int) Math.max(1, Math.round(width * scale)), (int) Math.max(1, Math.round(height * scale))};
    }

    /**
     * A picture, or a map snapshot of a picked place.
     */
    public static class ImageInfo {
        /**
         * The picture file.
         */
        public String path;
        /**
         * The content uri, while no file holds the picture yet.
         */
        public Uri uri;
        public long width;
        public long height;
        /**
         * The thumbnail file, when one was made.
         */
        public String name;
        /**
         * The original of an animated picture, sent beside the still one.
         */
        public String gifPath;
        public boolean isGif;
        /**
         * Tags that travel with the picture; a place sets "geo_location" to its JSON.
         */
        public Map<String, String> attributes;
    }

    /**
     * A video.
     */
    public static class VideoInfo {
        /**
         * The video file.
         */
        public String path;
        /**
         * The content uri, while no file holds the video yet.
         */
        public Uri uri;
        public long width;
        public long height;
        /**
         * A frame of the video at full size.
         */
        public String name;
        /**
         * A small frame of the video.
         */
        public String thumbnail;
        /**
         * The length in milliseconds.
         */
        public long duration;
    }
}
