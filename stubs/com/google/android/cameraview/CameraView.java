package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CameraView, a camera device view that no registry serves. There is no camera
 * here: the view shows nothing and gives no preview frames, but it opens and closes as asked and
 * a picture taken while it is open is a blank JPEG of the view's size.
 */
public class CameraView extends FrameLayout {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    /** Receives preview frames; with no camera none ever come. */
    public interface PreviewCallback {
        void onDataAvailable(byte[] data, int cameraType, int imageWidth, int imageHeight, int displayOrientation);
    }

    private final List<Callback> callbacks = new ArrayList<Callback>();
    private PreviewCallback previewCallback;
    private boolean opened;
    private int facing = FACING_BACK;
    private int flash;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void setManualPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void start() {
        if (opened) {
            return;
        }
        opened = true;
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (!opened) {
            return;
        }
        opened = false;
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }

    /** Asks for the next frame for the preview callback; with no camera no frame ever comes. */
    public void requestPreviewFrame() {
    }

    public void takePicture() {
        if (!opened) {
            return;
        }
        Bitmap blank = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        blank.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        blank.recycle();
        byte[] data = jpeg.toByteArray();
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onPictureTaken(this, data);
        }
    }
}
