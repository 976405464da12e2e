package com.radaee.reader;

import android.widget.RelativeLayout;

/**
 * Stand-in for the Radaee PDF library's PDFViewController: the reader's toolbars over the layout
 * view; with nothing rendered there is nothing to control.
 */
public class PDFViewController {
    public PDFViewController(RelativeLayout parent, PDFLayoutView view) {
    }

    public void onDestroy() {
    }
}
