/*
 * Holds the paths, size, length, start time and name of one video. It has getters and setters and
 * a toString built with Apache Commons Lang for logging or debugging.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VideoInfo {
    private String path;
    private String backgroundPath;
    private String thumbnailPath;
    /**
     * Width and height are ints and length is a long; nothing here fixes their units or checks
     * their range.
     */
    private int width;
    private int height;
    private long startTime;
    private long length;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // ToStringBuilder's default style prints the class name and identity hash, then each field
        // under the label given here. Those labels carry an m prefix, so they differ from the
        // field names, and startTime is printed along with the rest.
        return new ToStringBuilder(this).append("mPath", path).append("mBackgroundPath", backgroundPath)
                .append("mThumbnailPath", thumbnailPath).append("mWidth", width).append("mHeight", height).append("mStartTime", startTime)
                .append("mLength", length).append("mName", name).toString();
    }
}
