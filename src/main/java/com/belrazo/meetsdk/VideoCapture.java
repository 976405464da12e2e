package com.belrazo.meetsdk;

import com.belrazo.meetsdk.camera.CameraFacing;

/**
 * This device's camera in the video of a meet session.
 */
public interface VideoCapture {
    /**
     * The camera that captures, or null while the camera is off.
     */
    CameraFacing getFacing();

    /**
     * Turns the camera on, or switches to the given one while it is on.
     */
    void start(CameraFacing facing, AsyncCallback<Void> callback);

    void stop(AsyncCallback<Void> callback);
}
