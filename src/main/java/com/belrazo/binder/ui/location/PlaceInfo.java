/*
 * Serializable value object for one picked or listed place, passed back to the caller as an intent
 * extra. Besides coordinates and text it carries two file paths set by the location screen before
 * returning, and a distance used only for ordering.
 */
package com.belrazo.binder.ui.location;

import java.io.Serializable;

/**
 * Place to contain title, address and coordinates
 */
public class PlaceInfo implements Serializable, Comparable {
    private String title;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Set from outside; read only by compareByDistance and toString.
     */
    private double distance;

    private String originalPath;
    private String thumbnailPath;


    @Override
    public int compareTo(Object another) {
        // A non-PlaceInfo argument throws ClassCastException.
        return compareByDistance((PlaceInfo) another);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String toString() {
        return "MXPlace{" +
                "title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distance=" + distance +
                ", originalPath='" + originalPath + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }

    public int compareByDistance(PlaceInfo another) {
        // Distances are truncated to whole units before comparing, so 12.1 and 12.9 compare equal
        // while 0.5 sorts before 1.4 because 0 is less than 1; an ascending sort puts the nearest
        // places first.
        return Integer.valueOf((int)distance).compareTo(Integer.valueOf((int) another.distance));
    }

}
