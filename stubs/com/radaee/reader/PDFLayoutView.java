package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

/**
 * Stand-in for the Radaee PDF library's PDFLayoutView, a PDF renderer that no registry serves:
 * it holds the open document and its listener, and draws nothing.
 */
public class PDFLayoutView extends View {

    public interface PDFLayoutListener {
        boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y);

        void OnPDFLongPressed(PDFLayout layout, float x, float y);

        void OnPDFSelectEnd(String text);

        void OnPDFPageModified(int pageNo);

        void OnPDFAnnotTapped(VPage page, Page.Annotation annotation);

        void OnPDFBlankTapped();

        void OnPDFOpenURI(String uri);

        void OnPDFOpenJS(String js);

        void OnPDFOpen3D(String path);

        void OnPDFOpenMovie(String path);

        void OnPDFOpenSound(int[] params, String path);

        void OnPDFOpenAttachment(String path);

        void OnPDFPageChanged(int pageNo);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        void onPDFPageDisplayed(Canvas canvas, VPage page);

        void onPDFPageRendered(int pageNo);

        void onPDFCacheRendered(int pageNo);

        void onPDFSearchFinished(boolean found);
    }

    private Document document;
    private PDFLayoutListener listener;
    private boolean readOnly;

    public PDFLayoutView(Context context) {
        super(context);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void PDFOpen(Document document, PDFLayoutListener listener) {
        this.document = document;
        this.listener = listener;
        invalidate();
    }

    public void PDFClose() {
        document = null;
        listener = null;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
