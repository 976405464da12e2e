package com.belrazo.mxvideo.util;

import android.hardware.Camera;

/**
 * Finds this device's cameras: how many there are, and the id of the front and the back one.
 */
@SuppressWarnings("deprecation")
public final class MXCamerasUtil {

    private MXCamerasUtil() {
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * @return the id of the first front camera, or -1 when there is none.
     */
    public static int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * @return the id of the first back camera, or -1 when there is none.
     */
    public static int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }
}
