/*
 * Drives the camera screen that captures document pages into the shared, activity-scoped
 * DocScanViewModel. A manual shutter tap takes a picture, and onPictureTaken passes the bytes to
 * addPage. On success the screen navigates back up to the manage screen; on failure the camera
 * restarts. With auto scan on, each preview frame goes to scanPreview. The result either shows the
 * detected outline and requests another frame, or, when the view model reports an automatic
 * capture, stops the camera and waits for onAutoTakePicture. The auto-scan flag and flash mode
 * live in the view model, so they persist across visits to this screen.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Point;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.animation.AnimationHelper;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.util.Log;

public class ScanDocFragment extends BaseFragment2 {

    private final static String TAG = "ScanDocFragment";
    private ImageButton mShutterButton;
    private ImageButton mCloseButton;
    private TextView mAutoScanView;
    private TextView mPagesTextView;
    private CameraView mCameraView;
    private DocScanFlashView mFlashView;
    private DocDetectView mDocDetectView;
    private DocScanViewModel mViewModel;
    private ShutterAnimation mAnimation;
    /**
     * Page count read once in onCreate; it only decides whether the "x pages" shortcut back to the
     * manage screen is shown.
     */
    private int mCount = 0;

    private final View.OnClickListener mShutterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The shutter stays disabled until mAddPageCallback reports a result, so a second tap
            // cannot start another capture.
            mCameraView.takePicture();
            mAnimation.start();
            mShutterButton.setEnabled(false);
        }
    };

    private final View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mViewModel.cancel();
        }
    };

    private final View.OnClickListener mPagesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            returnManageView();
        }
    };

    private final View.OnClickListener mAutoScanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Flips the flag stored in the view model. The next line therefore reads the new
            // value, and switching on starts the frame loop again.
            updateAutoScanView(!mViewModel.isAutoScan());
            if (mViewModel.isAutoScan()) {
                nextPreviewFrame();
            } else {
                mDocDetectView.hide();
            }
        }
    };

    private final DocScanViewModel.ScanCallback mScanCallback = new DocScanViewModel.ScanCallback() {
        @Override
        public void onScanned(int code, Point[] corners, boolean auto) {
            // The fragment may already be detached when a scan result arrives; getString below
            // needs an attached fragment.
            if (getContext() == null) {
                return;
            }
            // If auto scan was switched off while a frame was being scanned, the outline is hidden
            // and no further frame is requested, which ends the loop.
            if (!mViewModel.isAutoScan()) {
                mDocDetectView.hide();
                return;
            }

            // Code 0 draws no outline, and only code 4 turns it green. For example, code 3 draws
            // the corners in white with the Fix_perspective text.
            Point[] points = code == 0 ? null : corners;
            int color = 4 == code ? R.color.mxGreen : R.color.color_white;
            int textResId = state2StringId(code);
            Log.d(TAG, "onScanned: points={}, text={}", points, getString(textResId));
            mDocDetectView.show(points, color, getString(textResId));
            // When auto is true, the view model has decided to capture. The preview is stopped and
            // the shutter animation runs until onAutoTakePicture reports back.
            if (auto) {
                mCameraView.stop();
                mAnimation.start();
                mShutterButton.setEnabled(false);
            } else {
                nextPreviewFrame();
            }
        }

        @Override
        public void onAutoTakePicture(boolean success) {
            if (success) {
                // After a successful automatic capture, the animation stays visible for one second
                // before the screen returns to the manage view.
                mHandler.postDelayed(() -> {
                    mAnimation.stop();
                    returnManageView();
                }, 1000);
            } else {
                mCameraView.start();
            }
            mShutterButton.setEnabled(true);
        }

        // Maps a scan code to its hint text. Codes 2, 3 and 4 have their own strings, and every
        // other code, 0 included, shows Scanning.
        private int state2StringId(int code) {
            int textResId;
            switch (code) {
                case 2:
                    textResId = R.string.Move_closer;
                    break;
                case 3:
                    textResId = R.string.Fix_perspective;
                    break;
                case 4:
                    textResId = R.string.Do_not_move;
                    break;
                default:
                    textResId = R.string.Scanning;
                    break;
            }
            return textResId;
        }
    };

    private final CameraView.PreviewCallback mPreviewCallback = new CameraView.PreviewCallback() {
        @Override
        public void onDataAvailable(byte[] data, int cameraType, int imageWidth, int imageHeight, int displayOrientation) {
            if (data == null) {
                Log.w(TAG, "onDataAvailable, data is null!");
                return;
            }
            // Only frames with camera type 1 are scanned; any other type, like null data, is
            // logged and dropped without calling scanPreview.
            if (cameraType != 1) {
                Log.w(TAG, "onDataAvailable, unsupported camera type: {}", cameraType);
                return;
            }
            Size imageSize = new Size(imageWidth, imageHeight);
            // The view size is passed together with the image size and orientation, so scanPreview
            // has both the frame size and the on-screen size.
            Size viewSize = new Size(mCameraView.getWidth(), mCameraView.getHeight());
            Log.d(TAG, "onDataAvailable, imageSize={}, viewSize={}, displayOrientation={}", imageSize,
                    viewSize, displayOrientation);
            mViewModel.scanPreview(data, imageSize, viewSize, displayOrientation, mScanCallback);
        }
    };

    private final DocScanViewModel.Callback mAddPageCallback = new DocScanViewModel.Callback() {
        @Override
        public void onSuccess(boolean success) {
            if (success) {
                returnManageView();
            } else {
                mAnimation.stop();
                // A failed add restarts the preview, which onPictureTaken had stopped, and clears
                // the shutter animation.
                mCameraView.start();
            }
            mShutterButton.setEnabled(true);
        }
    };

    private final CameraView.Callback mCallback = new CameraView.Callback(){
        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
            // The preview callback is attached only while the camera is open and cleared in
            // onCameraClosed. If auto scan is already on, the first frame is requested right away.
            mCameraView.setManualPreviewCallback(mPreviewCallback);
            if (mViewModel.isAutoScan()) {
                nextPreviewFrame();
            }
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            Log.d(TAG, "onPictureTaken");
            mViewModel.addPage(data, mAddPageCallback);
            // Stopping the camera is posted to mHandler instead of being called inside the
            // camera's own callback.
            mHandler.post(() -> mCameraView.stop());
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            mCameraView.setManualPreviewCallback(null);
        }
    };

    private final DocScanFlashView.OnFlashModeChangedListener mOnFlashModeChangedListener =
            new DocScanFlashView.OnFlashModeChangedListener() {
        @Override
        public void onFlashModeSelected(int mode) {
            // The mode is saved in the view model, so onResume can restore it on the flash
            // control, and is applied to the camera at once.
            mViewModel.setFlashMode(mode);
            mCameraView.setFlash(mode);
        }
    };
    /**
     * Created with no looper argument, so posted work runs on the looper of the thread that
     * constructs the fragment.
     */
    private final Handler mHandler = new Handler();

    public ScanDocFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        if (getActivity() != null) {
            mViewModel = ViewModelProviders.of(getActivity()).get(DocScanViewModel.class);
            mCount = mViewModel.getPages().size();
        }
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_scan_doc, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        mFlashView = view.findViewById(R.id.scan_doc_flash);
        mFlashView.setOnFlashModeChangedListener(mOnFlashModeChangedListener);

        mAutoScanView = view.findViewById(R.id.scan_doc_auto);
        mAutoScanView.setOnClickListener(mAutoScanClickListener);
        mCameraView = view.findViewById(R.id.scan_doc_body);

        mDocDetectView = view.findViewById(R.id.scan_doc_detect);
        mDocDetectView.setTextView(view.findViewById(R.id.scan_doc_detect_text));
        mShutterButton = view.findViewById(R.id.scan_doc_shutter);
        mShutterButton.setOnClickListener(mShutterClickListener);
        mCloseButton = view.findViewById(R.id.scan_doc_close);
        mCloseButton.setOnClickListener(mCloseClickListener);

        mCameraView.addCallback(mCallback);
        mPagesTextView = view.findViewById(R.id.scan_doc_pages);
        mPagesTextView.setOnClickListener(mPagesClickListener);
        // The pages label appears only when the document already has pages, and tapping it goes
        // back to the manage screen.
        if (mCount > 0) {
            mPagesTextView.setVisibility(View.VISIBLE);
            mPagesTextView.setText(SdkDelegate.getQuantityString(R.plurals.x_pages, mCount, mCount));
        } else {
            mPagesTextView.setVisibility(View.GONE);
        }
        mAnimation = new ShutterAnimation(view.findViewById(R.id.scan_doc_overlay),
                view.findViewById(R.id.scan_doc_shutter_taking));
        // Applies the stored auto-scan flag to the toggle's look; the frame loop itself starts in
        // onCameraOpened.
        updateAutoScanView(mViewModel.isAutoScan());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        mFlashView.setFlashMode(mViewModel.getFlashMode());
        if (!mCameraView.isCameraOpened()) {
            try {
                // If the camera cannot be opened, the whole scan is cancelled through the view
                // model instead of leaving a blank preview.
                mCameraView.start();
            } catch (Exception e) {
                Log.w(TAG, "Open Camera failed!", e);
                mViewModel.cancel();
            }
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // The camera is released whenever the fragment leaves the foreground and reopened in
        // onResume.
        mCameraView.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the MediaActionSound; a new ShutterAnimation is built in each onViewCreated.
        mAnimation.release();
    }

    private void returnManageView() {
        // The pages label serves only as an anchor for finding the NavController; navigating up
        // pops back to the screen that opened scanning.
        Navigation.findNavController(mPagesTextView).navigateUp();
    }

    private void updateAutoScanView(boolean auto) {
        // The changed value is only logged; the flag is always written and the toggle restyled.
        boolean changed = mViewModel.isAutoScan() != auto;
        mViewModel.setAutoScan(auto);
        mAutoScanView.setBackgroundResource(auto ?
                R.drawable.doc_scan_white_bg : R.drawable.doc_scan_black_bg);
        int textColor = getResources().getColor(auto ? R.color.color_black : R.color.mxGrey60);
        mAutoScanView.setTextColor(textColor);
        Log.d(TAG, "changed={}, auto={}, open={}", changed, auto, mCameraView.isCameraOpened());
    }

    // Requests the next preview frame for auto scanning while the camera is open
    private void nextPreviewFrame() {
        if (mCameraView.isCameraOpened()) {
            mHandler.post(() -> {
                mCameraView.requestPreviewFrame();
            });
        }
    }

    /**
     * The capture feedback: a shutter sound, an overlay animation and a progress view. start and
     * stop are paired by the capture callbacks, and release must run once when the view is
     * destroyed.
     */
    private class ShutterAnimation{
        private View mOverlayView;
        private View mProgressView;
        private final MediaActionSound mSound = new MediaActionSound();

        ShutterAnimation(View overlay, View progress) {
            mOverlayView = overlay;
            mProgressView = progress;
        }

        void start() {
            // The shared MediaActionSound plays the shutter click.
            mSound.play(MediaActionSound.SHUTTER_CLICK);
            AnimationHelper.animate(mOverlayView, 0L);
            mProgressView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.scan_doc_shutter_progress);
            mProgressView.startAnimation(anim);
        }

        /**
         * Clears both animations and hides both views, so the preview is unobstructed when the
         * camera restarts after a failed capture.
         */
        void stop() {
            mOverlayView.clearAnimation();
            mProgressView.clearAnimation();
            mOverlayView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
        }

        void release() {
            mSound.release();
        }
    }
}
