package com.belrazo.meetsdk.camera;

/**
 * Which camera a video track captures from. The ordinals follow the platform camera ids, so a
 * camera id can be used as an index into values(): 0 is the back camera, 1 the front one.
 */
public enum CameraFacing {
    Back,
    Front
}
