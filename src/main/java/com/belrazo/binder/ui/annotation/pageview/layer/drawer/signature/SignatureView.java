package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The pad on which the user draws a signature or initials with a finger. The drawing is saved as
 * a PNG through the user's SignatureModel.
 */
public class SignatureView extends View {
    private static final String TAG = "SignatureView";

    private final SignatureDrawing drawing = new SignatureDrawing();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SignatureModel model;
    private String folder;

    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(12);
    }

    /**
     * Prepares the pad for the user's signature or initials, kept in the given folder.
     */
    public void setup(String dataFolder, String userId, boolean initials) {
        folder = dataFolder.endsWith(File.separator) ? dataFolder : dataFolder + File.separator;
        new File(folder).mkdirs();
        model = new SignatureModel(folder, userId, initials);
        clear();
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public List<SignatureDrawing.SignaturePoint> getAllPoints() {
        return drawing.getPoints();
    }

    public boolean hasDrawing() {
        return !drawing.isEmpty();
    }

    public void clear() {
        drawing.clear();
        invalidate();
    }

    public boolean handleTouchDown(MotionEvent event) {
        drawing.add(new SignatureDrawing.SignaturePoint(event.getX(), event.getY(), event.getEventTime(), true, false));
        invalidate();
        return true;
    }

    public boolean handleTouchMove(MotionEvent event) {
        for (int i = 0; i < event.getHistorySize(); i++) {
            drawing.add(new SignatureDrawing.SignaturePoint(event.getHistoricalX(i), event.getHistoricalY(i),
                    event.getHistoricalEventTime(i), false, true));
        }
        drawing.add(new SignatureDrawing.SignaturePoint(event.getX(), event.getY(), event.getEventTime(), false, true));
        invalidate();
        return true;
    }

    public boolean handleTouchUp(MotionEvent event) {
        drawing.add(new SignatureDrawing.SignaturePoint(event.getX(), event.getY(), event.getEventTime(), false, false));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(drawing.buildPath(), paint);
    }

    /**
     * Saves the drawing, cropped to its strokes, as a PNG and returns its path; null when there is
     * nothing to save or the file cannot be written.
     */
    public String getSignatureImageFile() {
        if (!hasDrawing()) {
            return null;
        }
        RectF bounds = new RectF();
        android.graphics.Path path = drawing.buildPath();
        path.computeBounds(bounds, true);
        float margin = paint.getStrokeWidth();
        bounds.inset(-margin, -margin);
        int width = Math.max(1, (int) Math.ceil(bounds.width()));
        int height = Math.max(1, (int) Math.ceil(bounds.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawPath(path, paint);
        String base = folder != null ? folder : getContext().getCacheDir().getAbsolutePath() + File.separator;
        File file = new File(base, "signature_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save signature", e);
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Cannot close signature file", e);
                }
            }
        }
        if (model == null) {
            return file.getAbsolutePath();
        }
        model.importSignature(file.getAbsolutePath());
        file.delete();
        return model.exportSignature();
    }
}
