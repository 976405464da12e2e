package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.belrazo.binder.ui.page.image.ImagePageView;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * A page of a PDF file. The page image that the server renders is shown like any image page; when
 * the preview is the PDF file itself, the page is rendered on the device, by the system renderer
 * when systemRenderer is set.
 */
public class PdfPageView extends ImagePageView {
    private static final String TAG = "PdfPageView";
    private final boolean systemRenderer;

    public PdfPageView(Context context, boolean systemRenderer) {
        super(context);
        this.systemRenderer = systemRenderer;
    }

    /**
     * With the system renderer, a page whose vector (a one-page PDF) is on the device is rendered
     * from it; otherwise the server's page image is shown.
     */
    @Override
    public void showPreview(String path, int rotate, boolean isGif, boolean isRotated) {
        String vector = page != null ? page.getVectorPath() : null;
        if (systemRenderer && vector != null && vector.toLowerCase().endsWith(".pdf") && new File(vector).exists()) {
            Bitmap bitmap = renderPage(vector, 0);
            if (bitmap != null) {
                previewPath = path;
                annotationView.addBitmapWithRotation(bitmap, rotate, true);
                return;
            }
        }
        super.showPreview(path, rotate, isGif, isRotated);
    }

    private Bitmap renderPage(String path, int index) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            if (renderer.getPageCount() == 0) {
                return null;
            }
            PdfRenderer.Page pdfPage = renderer.openPage(Math.max(0, Math.min(index, renderer.getPageCount() - 1)));
            int width = pdfPage.getWidth() * 2;
            int height = pdfPage.getHeight() * 2;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pdfPage.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "renderPage failed for {}", path, e);
            return null;
        }
    }
}
