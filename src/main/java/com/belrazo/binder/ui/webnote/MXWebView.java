package com.belrazo.binder.ui.webnote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

/**
 * The web view of the note editor. It keeps the input connection of the keyboard, so the editor
 * can read and move the caret of the text being typed.
 */
public class MXWebView extends WebView {
    /**
     * The keyboard's connection to the page, null until the keyboard attaches or when the page's
     * connection keeps no editable text.
     */
    public BaseInputConnection inputConnection;

    public MXWebView(Context context) {
        super(context);
    }

    public MXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        inputConnection = connection instanceof BaseInputConnection ? (BaseInputConnection) connection : null;
        return connection;
    }
}
