/*
 * Drives a document-scan screen: camera preview frames, captured photos and crop requests go as
 * messages to one worker HandlerThread, which decodes, shrinks, detects the page border and writes
 * PNG page files. Results come back through a handler on the thread that built the view model,
 * where page paths are appended to mPages and listeners and callbacks are told. The constructor
 * starts the worker and prepares the scan folder; onCleared drops queued work, releases the
 * RenderScript objects and deletes the page files. createPdf later draws the listed pages, in list
 * order, into one PDF named from mFileName.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Size;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.pqpo.smartcropperlib.SmartCropper;

public class DocScanViewModel extends ViewModel {
    private static final String TAG = DocScanViewModel.class.getSimpleName();

    /**
     * States reported through ScanCallback.onScanned, from no usable border, through too small or
     * too tilted, to an acceptable border.
     */
    static final int SCAN_STATE_INVALID_BORDER = 0;
    static final int SCAN_STATE_SMALL_BORDER = 2;
    static final int SCAN_STATE_IMPROPER_PERSPECTIVE = 3;
    static final int SCAN_STATE_VALID_BORDER = 4;

    /**
     * Message codes handled by mWorkerCallback; the payload for each travels in msg.obj.
     */
    private static final int MSG_INIT = 4361;
    private static final int MSG_ADD_PAGE = 4368;
    private static final int MSG_CROP_PAGE = 4369;
    private static final int MSG_SCAN_PREVIEW = 4374;

    private static final String SCAN_DIR = "scan";
    private static final String WORKER_NAME = "DocScanWorkerThread";

    /**
     * Bounding box for resized pages; processBitmap passes the long side as width, so the long
     * side is measured against MEAN_WIDTH and the short side against MEAN_HEIGHT.
     */
    private static final int MEAN_WIDTH = 1080;
    private static final int MEAN_HEIGHT = 1440;
    private static final int QUALITY = 80;
    private static final int MAX_DENSITY = 280;
    /**
     * Minimum pixel gap, in processed-bitmap coordinates, between crop points and from a point to
     * a frame corner.
     */
    private static final int MIN_CROP_POINTS_DISTANCE = 8;

    /**
     * Absolute paths of page PNGs in the order they were added; getPages hands this same list out.
     */
    private final List<String> mPages = new ArrayList<>();
    /**
     * Folder for page PNGs and generated PDFs; initDir empties it of regular files.
     */
    private final File mDir = new File(new File(SdkDelegate.getDataFolder()), SCAN_DIR);
    @SuppressWarnings("FieldCanBeLocal")
    private final Handler.Callback mWorkerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    initDir();
                    return true;
                case MSG_SCAN_PREVIEW:
                    ScanPreviewInfo preview = (ScanPreviewInfo) msg.obj;
                    mPreviewScanner.scan(preview.data, preview.imageSize, preview.viewSize,
                            preview.displayOrientation, preview.callback);
                    return true;
                case MSG_ADD_PAGE:
                    AddPageInfo addPageInfo = (AddPageInfo) msg.obj;
                    addPageImpl(addPageInfo.data, addPageInfo.callback);
                    return true;
                case MSG_CROP_PAGE:
                    CropPageInfo cpi = (CropPageInfo) msg.obj;
                    cropPageImpl(cpi.srcBitmap, cpi.cropPoints, cpi.file, cpi.callback);
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Built with no looper argument, so it is bound to the looper of the thread that constructs
     * the view model; every result and callback is posted through it.
     */
    private final Handler mMainHandler = new Handler();
    private Handler mWorkerHandler;
    /**
     * Created on the constructing thread, but its scan and release run only as worker messages.
     */
    private final PreviewScanner mPreviewScanner = new PreviewScanner();

    private Listener mListener;
    private EventListener mEventListener;

    /**
     * Held for the UI between screens; the scanning code here does not read it.
     */
    private int mFlashMode;
    private boolean mAutoScan;

    /**
     * Base name for the PDF; null until getFileName or updateFileName sets it.
     */
    private String mFileName;

    /**
     * initDir is queued on the worker and also run directly, so the scan folder is ready before
     * the constructor returns.
     */
    public DocScanViewModel() {
        mFlashMode = 3;
        mAutoScan = true;

        final HandlerThread thread = new HandlerThread(WORKER_NAME);
        thread.start();

        mWorkerHandler = new Handler(thread.getLooper(), mWorkerCallback);
        mWorkerHandler.obtainMessage(MSG_INIT).sendToTarget();
        initDir();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // messages still queued are dropped, so pending scans or crops never call back; the
        // scanner's RenderScript objects are released on the worker after the current message.
        mWorkerHandler.removeCallbacksAndMessages(null);
        mWorkerHandler.post(mPreviewScanner::release);
        mWorkerHandler.getLooper().quitSafely();
        // Runs on the calling thread; only paths in mPages are deleted, so PDFs already written to
        // mDir are kept.
        removePages();
    }

    void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Returns the backing list itself, so callers see later additions and removals.
     */
    List<String> getPages() {
        return mPages;
    }

    void cancel() {
        if (mListener != null) {
            mListener.onCanceled();
        }
    }

    /**
     * The frame is NV21-style YUV data converted by the scanner's RenderScript intrinsic; the
     * array is read later on the worker, so what it holds at that time is what gets scanned.
     */
    void scanPreview(byte[] data, Size imageSize, Size viewSize, int displayOrientation,
                     ScanCallback callback) {
        ScanPreviewInfo spi = new ScanPreviewInfo();
        spi.data = data;
        spi.imageSize = imageSize;
        spi.viewSize = viewSize;
        spi.displayOrientation = displayOrientation;
        spi.callback = callback;
        mWorkerHandler.obtainMessage(MSG_SCAN_PREVIEW, spi).sendToTarget();
    }

    /**
     * data must be an encoded image that BitmapFactory can decode; the page is stored on the
     * worker and reported via callback.
     */
    void addPage(byte[] data, Callback callback) {
        AddPageInfo api = new AddPageInfo();
        api.data = data;
        api.callback = callback;
        mWorkerHandler.obtainMessage(MSG_ADD_PAGE, api).sendToTarget();
    }

    /**
     * Rewrites an existing page file in place with the cropped image; the entry in mPages keeps
     * the same path.
     */
    void cropPage(Bitmap srcBitmap, Point[] cropPoints, String pageFile, Callback callback) {
        CropPageInfo cpi = new CropPageInfo();
        cpi.srcBitmap = srcBitmap;
        cpi.cropPoints = cropPoints;
        cpi.file = new File(pageFile);
        cpi.callback = callback;
        mWorkerHandler.obtainMessage(MSG_CROP_PAGE, cpi).sendToTarget();
    }

    /**
     * onPageDeleted fires only when the path was in the list, but the file is deleted whenever it
     * exists.
     */
    void removePage(String page) {
        if (mPages.remove(page) && mEventListener != null) {
            mEventListener.onPageDeleted(page);
        }

        final File file = new File(page);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                Log.w(TAG, "removePage, delete file({}) failed!", page);
            }
        }
    }

    /**
     * Built once as the Doc_scan string, a space and the current date and time, then cached; an
     * empty name passed to updateFileName makes the next call build a fresh one.
     */
    String getFileName() {
        if (TextUtils.isEmpty(mFileName)) {
            final Context c = SdkDelegate.getInstance().getApplication();
            final int flags = AppUtils.getTimeFormatFlags(c)
                    | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL;
            mFileName = c.getString(R.string.Doc_scan) + " " +
                    DateUtils.formatDateTime(c, System.currentTimeMillis(), flags);
        }
        return mFileName;
    }

    void updateFileName(String fileName) {
        mFileName = fileName;
    }

    int getFlashMode() {
        return mFlashMode;
    }

    void setFlashMode(int flashMode) {
        mFlashMode = flashMode;
    }

    boolean isAutoScan() {
        return mAutoScan;
    }

    void setAutoScan(boolean autoScan) {
        mAutoScan = autoScan;
    }

    /**
     * Runs on the calling thread and decodes every page at once. PdfDocument sizes are in
     * 1/72-inch units; scaling by 160/densityDpi shrinks each bitmap, e.g. at 480 dpi scale is
     * 0.333, so a 1080x1440 page becomes a 360x480 PDF page, and the same matrix shrinks the
     * drawing to fit.
     */
    void createPdf() {
        final PdfDocument pdf = new PdfDocument();
        final Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        final float scale =
                160.0f / (float) SdkDelegate.getContext().getResources().getDisplayMetrics().densityDpi;
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        int pageNumber = 1;
        for (final String page : mPages) {
            final Bitmap bitmap = BitmapFactory.decodeFile(page);
            final PdfDocument.PageInfo pi = new PdfDocument.PageInfo.Builder(
                    (int)((float) bitmap.getWidth() * scale), (int)((float) bitmap.getHeight() * scale),
                    pageNumber++).create();
            final PdfDocument.Page pdfPage = pdf.startPage(pi);
            pdfPage.getCanvas().drawBitmap(bitmap, matrix, paint);
            pdf.finishPage(pdfPage);
        }

        // A PDF with the same name in mDir is overwritten.
        final File file = new File(mDir, mFileName + ".pdf");
        try {
            // The inner finally closes the document even when writing fails; the outer catch only
            // logs, so the listener hears of success only.
            try (OutputStream output = new FileOutputStream(file)) {
                pdf.writeTo(output);
            } finally {
                pdf.close();
            }
            Log.d(TAG, "PDF document created at " + file.getAbsolutePath());

            if (mListener != null) {
                mListener.onFileCreated(file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.w(TAG, "create PDF document failed!", e);
        }
    }

    /**
     * Deletes each listed page file, then empties the list without sending onPageDeleted events.
     */
    private void removePages() {
        for (final String page : mPages) {
            final File file = new File(page);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    Log.w(TAG, "removePage, delete file({}) failed!", page);
                }
            }
        }

        mPages.clear();
    }

    /**
     * Leaves subdirectories in place and deletes only regular files; a missing folder is created,
     * and any error is logged rather than thrown.
     */
    private void initDir() {
        try {
            if (mDir.exists()) {
                final File[] files = mDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return !file.isDirectory();
                    }
                });
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            } else {
                mDir.mkdirs();
            }
        } catch (Exception e) {
            Log.w(TAG, "Initialize scan directory error caught!", e);
        }
    }

    /**
     * Worker side of addPage: decode, shrink and turn to portrait via processBitmap, write a PNG,
     * then append the path on the main handler.
     */
    private void addPageImpl(byte[] data, Callback callback) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        final Bitmap resize = processBitmap(bitmap);
        final File file = writePage2File(resize);

        // The callback runs in both outcomes, before onPageAdded, which fires only when a file was
        // written.
        mMainHandler.post(() -> {
            boolean result = file != null;
            if (result) {
                mPages.add(file.getAbsolutePath());
            }
            callback.onSuccess(result);
            if (result && mEventListener != null) {
                mEventListener.onPageAdded(file.getAbsolutePath());
            }
        });
    }

    /**
     * Returns null when no file could be made, compression fails or writing throws; PNG is
     * lossless, so the quality argument of 100 has no effect.
     */
    private File writePage2File(Bitmap pageBitmap) {
        File file = nextFile();
        if (file != null) {
            try {
                try (OutputStream output = new FileOutputStream(file)) {
                    if (pageBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                        output.flush();
                        output.close();
                        Log.d(TAG, "new page write to " + file.getAbsolutePath());
                    } else {
                        Log.w(TAG, "compress new page failed!");
                        file = null;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "write new page to file failed!", e);
                file = null;
            }
        } else {
            Log.w(TAG, "create file for new page failed!");
        }
        return file;
    }

    /**
     * Worker side of cropPage: the old file must be deleted first; if deleting fails nothing is
     * written, the old image stays and the result is false.
     */
    private void cropPageImpl(Bitmap srcBitmap, Point[] cropPoints, final File file,
                              Callback callback) {
        boolean success = false;
        try {
            final Bitmap crop = SmartCropper.crop(srcBitmap, cropPoints);
            if (file.delete()) {
                try (OutputStream output = new FileOutputStream(file)) {
                    if (crop.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                        output.flush();
                        output.close();
                        success = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "crop page failed!", e);
        }

        final boolean result = success;
        // onPageCropped fires only after a successful rewrite; the callback is told in both cases.
        mMainHandler.post(() -> {
            callback.onSuccess(result);
            if (result && mEventListener != null) {
                mEventListener.onPageCropped(file.getAbsolutePath());
            }
        });
    }

    /**
     * Returns null when the folder can neither be found nor created; otherwise a path that did not
     * exist when checked.
     */
    private File nextFile() {
        boolean created = mDir.exists();
        if (!created) {
            created = mDir.mkdirs();
        }
        if (!created) {
            return null;
        }
        // names come from the clock with one-second resolution and end in .png; a counter suffix
        // keeps names taken within the same second apart.
        final String name = generateName();
        File file = new File(mDir, name + ".png");
        for (int i = 1; file.exists(); ++i) {
            file = new File(mDir, name + "_" + i + ".png");
        }
        return file;
    }

    /**
     * Ratio by which a size exceeds the box, never below 1. Example: width 4000, height 3000 gives
     * 4000/1080 = 3.70 and 3000/1440 = 2.08, so 3.70.
     */
    private static float calculateScale(int width, int height) {
        final float scaleHeight = 1.0f * (float) height / (float) MEAN_HEIGHT;
        final float scaleWidth = 1.0f * (float) width / (float) MEAN_WIDTH;
        return Math.max(1.0f, Math.max(scaleHeight, scaleWidth));
    }

    /**
     * Shrinks to fit the box and makes the result portrait. Example: a 4000x3000 bitmap scales by
     * 1/3.70 = 0.27 to about 1080x810, then is turned 90 degrees to 810x1080; a 3000x4000 input
     * gives 810x1080 with no turn.
     */
    private static Bitmap processBitmap(Bitmap bitmap) {
        final Size originalSize;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            originalSize = new Size(bitmap.getWidth(), bitmap.getHeight());
        } else {
            originalSize = new Size(bitmap.getHeight(), bitmap.getWidth());
        }

        float scale = 1.0f / calculateScale(originalSize.getWidth(), originalSize.getHeight());
        if (scale > 1) {
            // never enlarge the original bitmap
            scale = 1;
        }

        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap,
                0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (resizeBitmap.getWidth() > resizeBitmap.getHeight()) {
            // always portrait
            final Matrix rotate = new Matrix();
            rotate.setRotate(90);
            resizeBitmap = Bitmap.createBitmap(resizeBitmap,
                    0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight(), rotate, false);
        }
        return resizeBitmap;
    }

    @SuppressWarnings("unused")
    private static int calculateQuality(int originalWidth, int originalHeight, int displayDensity) {
        float scale = Math.min(MEAN_WIDTH / (float)(originalWidth * displayDensity),
                MEAN_HEIGHT / (float)(originalHeight * displayDensity));
        scale = Math.min(1.0f, scale);
        return (int)(scale * 100);
    }

    /**
     * Default-locale digits and one-second resolution; nextFile adds a counter for names taken
     * within the same second.
     */
    private static String generateName() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * Payloads carried in msg.obj from the public methods to the worker.
     */
    private static class AddPageInfo {
        byte[] data;
        Callback callback;
    }

    private static class CropPageInfo {
        Bitmap srcBitmap;
        Point[] cropPoints;
        File file;
        Callback callback;
    }

    private static class ScanPreviewInfo {
        byte[] data;
        Size imageSize;
        Size viewSize;
        int displayOrientation;
        ScanCallback callback;
    }

    /**
     * Screen-level results: the path of a written PDF, or a cancel request.
     */
    interface Listener {
        void onFileCreated(String path);
        void onCanceled();
    }

    /**
     * Page list changes, always sent on the main handler after the list has been updated.
     */
    interface EventListener {
        void onPageAdded(String file);
        void onPageDeleted(String file);
        void onPageCropped(String file);
    }

    /**
     * onScanned arrives for each preview frame with border points in view coordinates, or null
     * when no border was accepted; onAutoTakePicture follows only when a frame triggered an
     * automatic capture.
     */
    interface ScanCallback {
        void onScanned(int state, Point[] bounds, boolean doAutoScan);
        void onAutoTakePicture(boolean success);
    }

    interface Callback {
        void onSuccess(boolean success);
    }

    /**
     * Keeps the RenderScript YUV-to-RGB state and the auto-capture timer across preview frames on
     * the worker thread.
     */
    private class PreviewScanner {
        private RenderScript rs;
        private ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;
        /**
         * Byte length of the frame the allocations were built for; they are rebuilt only when it
         * changes.
         */
        private int mPreviousFrameSize;
        private Allocation in, out;

        private int scanState;
        /**
         * Time a valid border was first seen in an unbroken run of valid frames; Long.MAX_VALUE
         * means no run is in progress.
         */
        private long timestamp;

        PreviewScanner() {
            rs = RenderScript.create(SdkDelegate.getContext());
            yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));

            mPreviousFrameSize = 0;
            scanState = SCAN_STATE_INVALID_BORDER;
            timestamp = Long.MAX_VALUE;
        }

        /**
         * Must run on the worker after the last scan, as onCleared arranges, since scan uses these
         * objects.
         */
        private void release() {
            if (in != null) {
                in.destroy();
            }
            if (out != null) {
                out.destroy();
            }
            yuvToRgbIntrinsic.destroy();
            rs.destroy();
        }

        /**
         * Converts the frame, finds the border, checks it, maps it to view coordinates and tracks
         * how long it has stayed valid; any frame without a valid border resets the timer.
         */
        private void scan(byte[] data, Size imageSize, Size viewSize, int displayOrientation,
                          ScanCallback callback) {
            int state;
            Point[] cp = null, vp = null; // initial vp is null so we won't draw border on view

            boolean autoTake = false;
            final Bitmap bitmap = data2Bitmap(data, imageSize);
            if (bitmap == null) {
                Log.w(TAG, "PreviewScanner.scan: create bitmap failed!");

                timestamp = Long.MAX_VALUE;
                state = SCAN_STATE_INVALID_BORDER;
            } else {
                //noinspection SuspiciousNameCombination
                imageSize = new Size(bitmap.getWidth(), bitmap.getHeight());
                cp = SmartCropper.scan(bitmap);
                if (isValidCropPoints(cp, imageSize)) {
                    vp = getViewPoints(cp, imageSize, viewSize);
                    Log.d(TAG, "Crop:{}, view:{}", Arrays.toString(cp), Arrays.toString(vp));

                    if (isSmallArea(vp, viewSize)) {
                        Log.d(TAG, "PreviewScanner.scan: doc is not large enough!");

                        timestamp = Long.MAX_VALUE;
                        state = SCAN_STATE_SMALL_BORDER;
                    } else if (isImproperPerspective(vp, viewSize)) {
                        Log.d(TAG, "PreviewScanner.scan: improper perspective!");

                        timestamp = Long.MAX_VALUE;
                        state = SCAN_STATE_IMPROPER_PERSPECTIVE;
                    } else {
                        state = SCAN_STATE_VALID_BORDER;

                        // take the picture once a valid border has been held for 1.5 seconds
                        final long now = SystemClock.elapsedRealtime();
                        // Example: first valid frame at t = 0 starts the run; a frame at 1000 ms
                        // gives no capture; a frame at 1600 ms gives delta 1600, so autoTake is
                        // true.
                        if (timestamp == Long.MAX_VALUE) {
                            timestamp = now;
                        } else {
                            final long delta = now - timestamp;
                            autoTake = delta >= 1500;
                        }
                    }
                } else {
                    Log.d(TAG, "PreviewScanner.scan: invalid crop points({}) scanned!",
                            Arrays.toString(cp));

                    timestamp = Long.MAX_VALUE;
                    state = SCAN_STATE_INVALID_BORDER;
                    cp = null;
                }
            }

            final int stateNotify = state;
            final Point[] vpNotify = vp;
            final boolean autoTakeNotify = autoTake;
            // The frame result is posted before any capture, so the UI gets onScanned first.
            mMainHandler.post(() -> callback.onScanned(stateNotify, vpNotify, autoTakeNotify));

            if (!autoTake) {
                return;
            }

            // The automatic capture crops the processed preview bitmap, not a full photo;
            // resetting the timer means another 1.5 seconds of valid frames is needed for the next
            // one.
            final Bitmap resize = SmartCropper.crop(bitmap, cp);
            final File file = writePage2File(resize);
            timestamp = Long.MAX_VALUE;

            // The page is added and onPageAdded fires only when writing worked, before
            // onAutoTakePicture reports the result.
            mMainHandler.post(() -> {
                if (file != null) {
                    mPages.add(file.getAbsolutePath());
                    if (mEventListener != null) {
                        mEventListener.onPageAdded(file.getAbsolutePath());
                    }
                }

                callback.onAutoTakePicture(file != null);
            });
        }

        /**
         * The output allocation takes its dimensions from the size given with the first frame of a
         * new byte length. On an RSIllegalArgumentException it returns null; otherwise it returns
         * the processBitmap result, so the bitmap is portrait and within the box.
         */
        private Bitmap data2Bitmap(byte[] data, Size size) {
            if (mPreviousFrameSize != data.length) {
                Type.Builder yuvType =
                        new Type.Builder(rs, Element.U8(rs)).setX(data.length);
                in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

                Type.Builder rgbaType =
                        new Type.Builder(rs, Element.RGBA_8888(rs)).setX(size.getWidth())
                                .setY(size.getHeight());
                out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);

                mPreviousFrameSize = data.length;
            }

            final Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
            try {
                in.copyFrom(data);
                yuvToRgbIntrinsic.setInput(in);
                yuvToRgbIntrinsic.forEach(out);
                out.copyTo(bitmap);

                return processBitmap(bitmap);
            } catch (RSIllegalArgumentException e) {
                Log.e(TAG, "PreviewScanner.data2Bitmap failed!", e);
            }

            return null;
        }

        /**
         * Uses the larger of the two ratios and scales from the top-left corner with no offset.
         * Example: image 810x1080 and view 1080x1920 give ratios 1.333 and 1.778, so 1.778, and
         * point (405, 540) maps to (720, 960).
         */
        private Point[] getViewPoints(Point[] cropPoints, Size imageSize, Size viewSize) {
            final float scale = Math.max(1.0f * (float) viewSize.getWidth() / (float) imageSize.getWidth(),
                    1.0f * (float) viewSize.getHeight() / (float) imageSize.getHeight());

            final Point[] viewPoints = new Point[cropPoints.length];
            for (int i = 0; i < cropPoints.length; ++i) {
                viewPoints[i] = new Point((int)(cropPoints[i].x * scale), (int)(cropPoints[i].y * scale));
            }
            return viewPoints;
        }

        private boolean isImproperPerspective(Point[] points, Size viewSize) {
            // mid02 and mid13 are the midpoints of the two diagonals, with points in order around
            // the quadrangle. For a parallelogram they meet; a gap over 10% of the view width (108
            // px on a 1080-wide view) counts as a tilted shot.
            Point mid02 = new Point((points[0].x + points[2].x) / 2, (points[0].y + points[2].y) / 2);
            Point mid13 = new Point((points[1].x + points[3].x) / 2, (points[1].y + points[3].y) / 2);
            return distance(mid02, mid13) > 0.1f * (float) viewSize.getWidth();
        }

        /**
         * Small means both diagonals are under 70% of the view diagonal. Example: a 1080x1920 view
         * has a diagonal of about 2202.9, so both must be under about 1542 px.
         */
        private boolean isSmallArea(Point[] points, Size viewSize) {
            double d1 = distance(points[0], points[2]);
            double d2 = distance(points[1], points[3]);

            double length = Math.sqrt(Math.pow(viewSize.getWidth(), 2) + Math.pow(viewSize.getHeight(), 2));
            double smallLength = length * 0.7;

            boolean small = d1 < smallLength && d2 < smallLength;
            if (small) {
                Log.d(TAG, "PreviewScanner.isSmallArea: d01={}, d13={}, MIN={}", d1, d2, smallLength);
            }
            return small;
        }

        /**
         * Rejects, in order: null points, a quadrangle whose four points all lie within 8 px of
         * frame corners, any two points closer than 8 px, and non-convex shapes. The pair loop
         * reads indexes 0 to 3, so cp must hold at least four points.
         */
        private boolean isValidCropPoints(Point[] cp, Size imageSize) {
            // 可能会存在某个点为null的情况，因为使用点的序号作为校验，
            // 要求内部所有的点都非null，这样校验就容易了
            for (final Point p : cp) {
                if (p == null) {
                    Log.d(TAG, "PreviewScanner.isValidCropPoints: null point found!");
                    return false;
                }
            }

            // 四条边的位置非法值
            final Point[] corners = {
                    new Point(0, 0),
                    new Point(imageSize.getWidth(), 0),
                    new Point(imageSize.getWidth(), imageSize.getHeight()),
                    new Point(0, imageSize.getHeight())
            };

            // Counts points lying within 8 px of any frame corner; only a count of four rejects
            // the shape.
            int assembleCount = 0;
            for (final Point p : cp) {
                double minLength = imageSize.getHeight();
                for (final Point c : corners) {
                    minLength = Math.min(minLength, distance(p, c));
                }
                if (minLength < MIN_CROP_POINTS_DISTANCE) {
                    ++assembleCount;
                }
            }
            if (assembleCount == 4) {
                Log.d(TAG, "PreviewScanner.isValidCropPoints: four crop points are near the border!");
                return false;
            }

            // 要求crop内部的4个点之间保持一定的距离
            for (int i = 0; i < 4; ++i) {
                for (int j = i + 1; j < 4; ++j) {
                    if (distance(cp[i], cp[j]) < MIN_CROP_POINTS_DISTANCE) {
                        Log.d(TAG, "PreviewScanner.isValidCropPoints: too near crop points found!");
                        return false;
                    }
                }
            }

            if (!isConvex(cp)) {
                Log.d(TAG, "PreviewScanner.isValidCropPoints: concave quadrangle scanned!");
                return false;
            }

            return true;
        }

        private double distance(Point p0, Point p1) {
            return Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
        }

        /**
         * A convex quadrangle turns the same way at every vertex. Positive cross products set
         * flag1, zero or negative set flag2, and the result is true only when exactly one flag was
         * set. Example: square (0,0),(10,0),(10,10),(0,10) gives +100 at every vertex, so true.
         */
        private boolean isConvex(Point[] points) {
            int flag1 = 0;
            int flag2 = 0;
            for (int i = 0; i < points.length; i++) {
                int cross = crossProduct(points[i], points[(i + 1) % points.length], points[(i + 2) % points.length]);
                if (cross > 0) {
                    flag1 = 1;
                } else {
                    flag2 = 1;
                }
            }
            return (flag1 != flag2);
        }

        /**
         * Z component of the cross product of edge start-to-end1 with edge end1-to-end2; its sign
         * tells the turn direction at end1.
         */
        private int crossProduct(Point start, Point end1, Point end2) {
            int v1x = end1.x - start.x;
            int v1y = end1.y - start.y;
            int v2x = end2.x - end1.x;
            int v2y = end2.y - end1.y;
            return (v1x * v2y - v1y * v2x);
        }
    }
}
