/*
 * Read-only PDF viewer built on the Radaee reader. The file path, password and title come from the
 * arguments bundle; onViewCreated opens the file, and the open result either attaches the document
 * to the layout view with a controller or shows a toast and finishes the activity.
 * RadaeePluginCallback is told when the reader will show, has shown on the first rendered page,
 * will close and has closed, and onDestroy releases the controller, view and document in that
 * order before removing temp files.
 */
package com.belrazo.binder.ui.app;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.reader.PDFViewController;
import com.radaee.util.RadaeePluginCallback;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PdfViewerFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider, PDFLayoutView.PDFLayoutListener {
    private static final String TAG = "v";
    private PDFLayoutView pdfLayoutView;
    private PDFViewController controller;
    private Document document;
    /**
     * Set on the first rendered page so didShowReader fires once per fragment instance.
     */
    private boolean pageRendered;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the Document is created in onViewCreated.
        Global.Init(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in mRootView because openDocument casts it to RelativeLayout for the
        // controller.
        mRootView = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pdfLayoutView = (PDFLayoutView) view.findViewById(com.radaee.viewlib.R.id.pdf_view);
        RadaeePluginCallback.getInstance().willShowReader();

        String path = getPdfPath();
        // With no path no document is opened; the view stays empty and the activity stays open.
        if (!TextUtils.isEmpty(path)) {
            document = new Document();
            // The password is null when no "PDFPwd" argument is set.
            String password = getPdfPassword();
            int ret = document.Open(path, password);
            Log.i(TAG, "onViewCreated: ret={}", ret);
            handleOpenResult(ret);
        }

    }

    @Override
    public void onDestroy() {
        RadaeePluginCallback.getInstance().willCloseReader();
        if (controller != null) {
            controller.onDestroy();
        }
        // The layout view is closed before the document it shows; document is already null when
        // opening failed, since showErrorAndClose clears it.
        if (document != null) {
            pdfLayoutView.PDFClose();
            document.Close();
            document = null;
        }
        // Temporary files are removed only after the document is closed.
        Global.RemoveTmp();
        RadaeePluginCallback.getInstance().didCloseReader();
        super.onDestroy();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean visible) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                // The title is set only for a non-empty "PDFName"; the right button always shows
                // the Close string.
                if (!TextUtils.isEmpty(getPdfName())) {
                    actionBar.setTitle(getPdfName());
                }
                actionBar.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Closing the viewer finishes the whole host activity, which leads to onDestroy's cleanup.
        if (view.getId() == R.id.btn_right_text) {
            getActivity().finish();
        }
    }

    @Override
    public boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y) {
        return false;
    }

    /**
     * This and the following reader callbacks up to onPDFPageRendered have empty bodies, so those
     * events have no effect here.
     */
    @Override
    public void OnPDFLongPressed(PDFLayout layout, float x, float y) {

    }

    @Override
    public void OnPDFSelectEnd(String text) {

    }

    @Override
    public void OnPDFPageModified(int pageNo) {

    }

    @Override
    public void OnPDFAnnotTapped(VPage page, Page.Annotation annotation) {

    }

    @Override
    public void OnPDFBlankTapped() {

    }

    @Override
    public void OnPDFOpenURI(String uri) {

    }

    @Override
    public void OnPDFOpenJS(String js) {

    }

    @Override
    public void OnPDFOpen3D(String path) {

    }

    @Override
    public void OnPDFOpenMovie(String path) {

    }

    @Override
    public void OnPDFOpenSound(int[] params, String path) {

    }

    @Override
    public void OnPDFOpenAttachment(String path) {

    }

    @Override
    public void OnPDFPageChanged(int pageNo) {

    }

    @Override
    public void OnPDFZoomStart() {

    }

    @Override
    public void OnPDFZoomEnd() {

    }

    @Override
    public void onPDFPageDisplayed(Canvas canvas, VPage page) {

    }

    @Override
    public void onPDFPageRendered(int pageNo) {
        if (!pageRendered) {
            RadaeePluginCallback.getInstance().didShowReader();
            pageRendered = true;
        }
    }

    @Override
    public void onPDFCacheRendered(int pageNo) {

    }

    @Override
    public void onPDFSearchFinished(boolean found) {

    }

    private String getPdfPath() {
        // Each getter returns null when the fragment has no arguments or its key is absent.
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("PDFPath");
    }

    private String getPdfPassword() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("PDFPwd");
    }

    private String getPdfName() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("PDFName");
    }

    private void handleOpenResult(int ret_code) {
        // Open codes: 0 attaches the document; -1 takes no action; -10, -3 and -2 show the
        // library's invalid path, invalid format and encryption messages; any other code shows the
        // unknown-failure message, and every message path closes the document and finishes the
        // activity.
        switch (ret_code) {
            default:
                showErrorAndClose(getString(com.radaee.viewlib.R.string.failed_unknown));
                break;
            case 0:
                openDocument();
                break;
            case -1:
                break;
            case -10:
                showErrorAndClose(getString(com.radaee.viewlib.R.string.failed_invalid_path));
                break;
            case -3:
                showErrorAndClose(getString(com.radaee.viewlib.R.string.failed_invalid_format));
                break;
            case -2:
                showErrorAndClose(getString(com.radaee.viewlib.R.string.failed_encryption));
                break;
        }
    }

    private void openDocument() {
        // The fragment is the layout listener, so onPDFPageRendered arrives from this view; the
        // view is then set read-only.
        pdfLayoutView.PDFOpen(document, this);
        pdfLayoutView.setReadOnly(true);
        // The controller needs the root as a RelativeLayout; a layout whose root is another type
        // would throw ClassCastException here.
        controller = new PDFViewController((RelativeLayout) mRootView, pdfLayoutView);
    }

    private void showErrorAndClose(String msg) {
        // document is set to null so onDestroy skips PDFClose and Close for it.
        document.Close();
        document = null;
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }
}
