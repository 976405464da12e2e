/*
 * Runs a rich-text HTML note editor in a WebView, with a toolbar of image buttons that send
 * editing command names to a script injected into the page. The fragment arguments supply the
 * starting HTML, title, action type and an optional folder and board. onResume loads the stored
 * HTML, and when the page finishes loading the client injects editor.js from assets and calls its
 * init. The script calls back through the JavaScript bridge: saveHtml stores the serialized
 * document and marks it changed when its text differs, and after the right text button it writes
 * the note to a cache file and finishes with a result; updateButtonStatus highlights the toolbar.
 * htmlContent, savingOnPause, finishAfterSave and waitingForSave are shared between UI-thread code
 * and the bridge callbacks.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FileNameUtil;
import com.belrazo.binder.ui.util.FileUriUtil;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.binder.ui.vo.TaskItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.parceler.Parcels;

import yuku.ambilwarna.AmbilWarnaDialog;

public class WEditorFragment extends PresenterFragment<WebNotePresenter> implements View.OnClickListener, ActionBarProvider, WebNoteCallback {

    private static final String TAG = "WEditorFragment";
    /**
     * Resolved in onCreateView from the theme's selectableItemBackground; updateButtonStates puts
     * this background back to clear a highlighted button.
     */
    TypedValue selectableBackground;
    private MXWebView editorView;
    /**
     * Set by the right text button so that the next saveHtml callback saves or finishes instead of
     * leaving the editor open; saveWebDoc clears it again.
     */
    private boolean finishAfterSave = false;
    /**
     * volatile because saveHtmlAndWait sets and polls it on the calling thread while the saveHtml
     * bridge callback, which the WebView invokes on its own thread, clears it.
     */
    private volatile boolean waitingForSave = false;
    /**
     * Applied to every toolbar button when it is created, and to the two heading buttons whenever
     * updateButtonStates re-enables them.
     */
    private LightingColorFilter normalFilter = new LightingColorFilter(0xFF000000, 0x0D6FC7);
    /**
     * Applied to the two heading buttons while the script reports that the selection is inside a
     * list.
     */
    private LightingColorFilter dimmedFilter = new LightingColorFilter(0xFF000000, 0x888888);

    /**
     * Every toolbar button keyed by view id; commandsById maps the same ids to command names, and
     * buttonsByCommand maps command names back to buttons for highlighting, without the two list
     * buttons.
     */
    private Map<Integer, ImageButton> buttonsById = new HashMap<>();
    private Map<Integer, String> commandsById = new HashMap<>();
    private Map<String, ImageButton> buttonsByCommand = new HashMap<>();

    /**
     * Id of the last clicked view; pickColor, its dialog callback and updateKeyboard read it to
     * tell the foreground color button from the background one.
     */
    private int clickedId;
    /**
     * Last colors picked in the dialog; zero means nothing was picked yet, so pickColor starts
     * from opaque black or opaque white.
     */
    private int foreColor;
    private int backColor;
    /**
     * Set by requestHtmlSave so that the setHtml call made by the following saveHtml callback
     * reloads the WebView; that setHtml clears it.
     */
    private boolean savingOnPause = false;
    private String htmlContent;
    /**
     * Only ever set to true, once a saved document's text differs from the stored text; it decides
     * whether the right text button writes a file or finishes with a cancel result.
     */
    public boolean htmlChanged = false;
    private WebNotePresenter webNotePresenter;
    private BinderFolder binderFolder;

    /**
     * onCreateView looks up each id in the inflated layout and casts it, so every id must exist
     * there as an ImageButton.
     */
    private static final int[] buttonIds = {
            R.id.cw_btn_h1,
            R.id.cw_btn_h2,
            R.id.cw_btn_unordered_list,
            R.id.cw_btn_ordered_list,
            R.id.cw_btn_fg_color,
            R.id.cw_btn_bg_color,
            R.id.cw_btn_bold,
            R.id.cw_btn_italic,
            R.id.cw_btn_strike_through,
            R.id.cw_btn_underline,
            R.id.cw_btn_hr,
            R.id.cw_btn_left_align,
            R.id.cw_btn_center_align,
            R.id.cw_btn_right_align,
            R.id.cw_btn_full_align,
            R.id.cw_btn_indent,
            R.id.cw_btn_outdent,
            R.id.cw_btn_link
    };

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        String html = getHtml();
        // The reload fires onPageFinished, which injects editor.js and calls init again, so the
        // editor script is set up anew after every resume.
        editorView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");

        // Asks the page to serialize itself; the HTML arrives later through the saveHtml bridge
        // callback, not before pause returns.
        requestHtmlSave();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the soft keyboard that focusEditor may have shown.
        AppUtils.hideKeyboard(getActivity(), editorView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing content starts an empty document; editorView does not exist yet here and
        // savingOnPause is false, so setHtml only stores the string.
        String content = super.getArguments().getString("action_content");
        if (content == null) {
            content = "";
        }

        setHtml(content);

        // The folder is kept for the createWebNote call in messageHandler; the board goes to the
        // presenter, which receives null when no board was passed.
        PageItemVo folderVo = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
        if (folderVo != null) {
            this.binderFolder = folderVo.toEntity();
        }

        BinderItemVo userBinderVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        UserBoard userBoard = null;
        if (userBinderVo != null)
            userBoard = userBinderVo.toEntity();
        this.webNotePresenter = new WebNotePresenterImpl();
        this.webNotePresenter.init(userBoard);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_editor, container, false);

        // The cast to MXWebView is what gives checkCursor access to inputConnection.
        editorView = (MXWebView) view.findViewById(R.id.cw_wv_editor);

        // hook up button handlers
        for (int id : buttonIds) {
            ImageButton btn = (ImageButton) view.findViewById(id);
            btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            btn.setColorFilter(normalFilter);
            // 40 dp converted to pixels by the display density; for example at density 2.0 each
            // button is 80 px wide.
            btn.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics());
            btn.requestLayout();
            btn.setOnClickListener(this);
            buttonsById.put(id, btn);

            // Command names that onClick passes to mx_editor.execCommand; the link button's entry
            // is never sent by onClick, which opens the link dialog instead, so it only feeds
            // buttonsByCommand.
            if (id == R.id.cw_btn_h1) {
                commandsById.put(id, "h1");
            } else if (id == R.id.cw_btn_h2) {
                commandsById.put(id, "h2");
            } else if (id == R.id.cw_btn_unordered_list) {
                commandsById.put(id, "insertUnorderedList");
            } else if (id == R.id.cw_btn_ordered_list) {
                commandsById.put(id, "insertOrderedList");
            } else if (id == R.id.cw_btn_fg_color) {
                commandsById.put(id, "foreColor");
            } else if (id == R.id.cw_btn_bg_color) {
                commandsById.put(id, "hiliteColor");
            } else if (id == R.id.cw_btn_bold) {
                commandsById.put(id, "bold");
            } else if (id == R.id.cw_btn_italic) {
                commandsById.put(id, "italic");
            } else if (id == R.id.cw_btn_strike_through) {
                commandsById.put(id, "strikeThrough");
            } else if (id == R.id.cw_btn_underline) {
                commandsById.put(id, "underline");
            } else if (id == R.id.cw_btn_hr) {
                commandsById.put(id, "insertHorizontalRule");
            } else if (id == R.id.cw_btn_left_align) {
                commandsById.put(id, "justifyLeft");
            } else if (id == R.id.cw_btn_center_align) {
                commandsById.put(id, "justifyCenter");
            } else if (id == R.id.cw_btn_right_align) {
                commandsById.put(id, "justifyRight");
            } else if (id == R.id.cw_btn_full_align) {
                commandsById.put(id, "justifyFull");
            } else if (id == R.id.cw_btn_indent) {
                commandsById.put(id, "indent");
            } else if (id == R.id.cw_btn_outdent) {
                commandsById.put(id, "outdent");
            } else if (id == R.id.cw_btn_link) {
                commandsById.put(id, "insertHtml");
            }
        }

        // The list buttons are left out of the reverse map, so they are never highlighted; their
        // reported command names instead disable the heading buttons in updateButtonStates.
        for (int id : commandsById.keySet()) {
            // list buttons are not looked up by command
            if (id == R.id.cw_btn_ordered_list || id == R.id.cw_btn_unordered_list) {
                continue;
            }
            buttonsByCommand.put(commandsById.get(id), buttonsById.get(id));
        }

        // enable javascript
        WebSettings webSettings = editorView.getSettings();
        // Both the injected editor script and every bridge call depend on JavaScript; DOM storage
        // is enabled alongside it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setLightTouchEnabled(true);

        // bind to javascript
        CWJavaScriptInterface jsInterface = new CWJavaScriptInterface(this.getActivity());
        // The page reaches this object as window.HtmlEditor, which is the name the save snippets
        // below call into.
        editorView.addJavascriptInterface(jsInterface, "HtmlEditor");

        // The custom client injects the editor after each load and blocks navigation away from the
        // note.
        editorView.setWebViewClient(new EditorWebViewClient());

        selectableBackground = new TypedValue();
        WEditorFragment.this.getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // Called last, after the views and bridge are in place.
        webNotePresenter.onViewCreate(this);

        return view;
    }

    public void requestHtmlSave() {
        savingOnPause = true;
        // The script wraps the html element's innerHTML in html tags and passes it to saveHtml;
        // the ValueCallback only logs, the content itself arrives through the bridge.
        // savingOnPause is set first so that this save also reloads the editor.
        evaluateJavascript("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');",
                new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        logSaveDone((String) value);
                    }

                    public void logSaveDone(String value) {
                        Log.d(TAG, "saveHtml done.");
                    }
                });
    }

    public void saveHtmlAndWait() {
        // Blocks the calling thread, polling every 50 ms, until the saveHtml callback clears
        // waitingForSave; an interrupt also ends the wait, with the content possibly not saved.
        waitingForSave = true;
        evaluateJavascript("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');",
                null);

        // wait sync until content saved
        while (waitingForSave) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                waitingForSave = false;
                Log.e(TAG, "updateModelSync", e);
            }
        }
    }


    private void runJavascript(String code) {
        evaluateJavascript(code, null);
    }

    private void evaluateJavascript(String code, ValueCallback<String> callback) {
        Log.d(TAG, "runJavascriptCode: {}", code);
        // On KitKat and later the result goes to the callback; older versions run the code as a
        // javascript: URL, and the callback is never invoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            editorView.evaluateJavascript(code, callback);
        } else {
            editorView.loadUrl("javascript:" + code);
        }
    }

    // escapes text for use inside a single-quoted JavaScript string
    private static String escapeJsString(String text) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b becomes a\'b.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void focusEditor() {
        // The keyboard is shown 200 ms after the focus request, in a posted runnable rather than
        // in the same step.
        editorView.requestFocusFromTouch();
        // show the keyboard after a short delay
        editorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(getActivity(), editorView);
            }
        }, 200);
    }

    private void updateKeyboard(boolean show) {
        if (show) {
            focusEditor();
        } else {
            // A hide request only refocuses on KitKat and later when the last click was a color
            // button, after the picker dialog; below KitKat every request, show or hide, refocuses
            // and shows the keyboard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // refocus the editor after the color buttons
                if (clickedId == R.id.cw_btn_fg_color || clickedId == R.id.cw_btn_bg_color) {
                    focusEditor();
                }
            } else {
                focusEditor();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Color and link buttons open dialogs, the right text button starts save-and-finish, and
        // any other click runs the command name stored for that id in commandsById.
        clickedId = view.getId();
        if (clickedId == R.id.cw_btn_fg_color) {
            pickColor();
        } else if (clickedId == R.id.cw_btn_bg_color) {
            pickColor();
        } else if (clickedId == R.id.cw_btn_link) {
            showLinkDialog();
        } else if (clickedId == R.id.btn_right_text) {
            finishAfterSave = true;
            requestHtmlSave();
        } else {
            String command = commandsById.get(clickedId);
            runJavascript("mx_editor.execCommand('" + command + "');");
        }
    }

    private void pickColor() {
        // Starts the dialog from the last color picked for the same button; for example the first
        // background pick starts at 0xFFFFFFFF, a later one at the previous backColor.
        int initialValue = 0;

        if (clickedId == R.id.cw_btn_bg_color) {
            initialValue = backColor != 0 ? backColor : 0xFFFFFFFF;
        } else if (clickedId == R.id.cw_btn_fg_color) {
            initialValue = foreColor != 0 ? foreColor : 0xFF000000;
        }

        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(getActivity(), initialValue, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Masks off the alpha byte and prints the remaining 24 bits as six uppercase hex
                // digits; for example 0xFF3366CC becomes #3366CC.
                String hex = String.format("#%06X", (0xFFFFFF & color));
                if (clickedId == R.id.cw_btn_fg_color) {
                    foreColor = color;
                    runJavascript("mx_editor.execCommand('foreColor', '" + hex + "');");
                } else if (clickedId == R.id.cw_btn_bg_color) {
                    backColor = color;
                    runJavascript("mx_editor.execCommand('hiliteColor', '" + hex + "');");
                }
            }
        });

        colorPicker.show();
    }

    public void insertLink(String href, String title) {
        // href and title are HTML-encoded, and an empty title shows the href as the link text; the
        // markup is then escaped for the single-quoted JavaScript string, so a title Tom's becomes
        // Tom&#39;s inside the anchor.
        String command = "<a href=\"" + TextUtils.htmlEncode(href) + "\">" + TextUtils.htmlEncode(TextUtils.isEmpty(title) ? href : title) + "</a>";
        String js = "mx_editor.execCommand('insertHTML', '" + escapeJsString(command) + "');";
        runJavascript(js);
    }

    private void showLinkDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        LinkEditDialogFragment linkDialog = LinkEditDialogFragment.newInstance(this);
        linkDialog.show(ft, "link_edit_dialog");
    }

    /**
     * Input is the comma-separated list of active command names from the script. Buttons are reset
     * first, then headings re-enabled; for example "bold,insertOrderedList" highlights the bold
     * button and dims and disables both heading buttons. An empty string splits to one empty name
     * and matches nothing.
     */
    private void updateButtonStates(String buttonsIdStr) {
        Log.d(TAG, buttonsIdStr);
        String[] buttonIds = buttonsIdStr.split(",");

        // first reset buttons
        for (ImageButton button : buttonsByCommand.values()) {
            button.setBackgroundResource(selectableBackground.resourceId);
        }

        buttonsById.get(R.id.cw_btn_h1).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h2).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h1).setColorFilter(normalFilter);
        buttonsById.get(R.id.cw_btn_h2).setColorFilter(normalFilter);

        for (String id : buttonIds) {
            if (id.equals(commandsById.get(R.id.cw_btn_ordered_list)) || id.equals(commandsById.get(R.id.cw_btn_unordered_list))) {
                buttonsById.get(R.id.cw_btn_h1).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h2).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h1).setColorFilter(dimmedFilter);
                buttonsById.get(R.id.cw_btn_h2).setColorFilter(dimmedFilter);
            }

            // Block format names are skipped, so headings and alignments are never highlighted
            // even when active.
            if (blockFormatCommands.contains(id)) {
                continue;
            }

            // highlight the buttons of active commands
            ImageButton button = buttonsByCommand.get(id);
            if (button != null) {
                button.setBackgroundResource(R.drawable.we_round_corner_bg);
            }
        }
    }

    /**
     * Names skipped by updateButtonStates when highlighting: both headings and all four
     * alignments.
     */
    private static List<String> blockFormatCommands = Arrays.asList(new String[]{
            "h1",
            "h2",
            "justifyLeft",
            "justifyCenter",
            "justifyRight",
            "justifyFull"
    });

    @Override
    public ActionBarConfig getActionBarConfig(boolean cancelEnable) {

        return new ActionBarConfig() {

            @Override
            public void configure(ActionBarView actionBar) {

                // An empty or missing title argument falls back to the Note string resource.
                String title = getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.Note);
                }

                actionBar.showRightTextButton(R.string.Done);
                actionBar.showRightButton();
                actionBar.setTitle(title);
            }
        };
    }

    //-------------------------------------------------------
    // CWJavaScriptInterface
    //-------------------------------------------------------

    class CWJavaScriptInterface {

        private Context context;

        CWJavaScriptInterface(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void showIME(final boolean show) {
            // Bridge methods run off the UI thread, so UI work is posted through runOnUiThread; a
            // detached fragment returns before touching the activity.
            if (isDetached()) {
                return;
            }
            WEditorFragment.this.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateKeyboard(show);
                }

            });
        }

        @JavascriptInterface
        public void saveHtml(String html) {
            // check if html has been changed.
            if (!htmlChanged && html != null) {
                String newText = extractText(html);
                String oldText = extractText(getHtml());
                if (!newText.equals(oldText)) {
                    htmlChanged = true;
                }
            }

            Log.d(TAG, "set html: {}", html);
            setHtml(html);
            // Releases the poll loop in saveHtmlAndWait.
            waitingForSave = false;

            if (finishAfterSave) {
                // With finishAfterSave set, a note whose text never changed finishes with
                // RESULT_CANCELED and no file is written.
                if (htmlChanged) {
                    // save the document only if it has been changed
                    saveWebDoc();
                } else {
                    finishWithResult(null);
                }
            }
        }

        @JavascriptInterface
        public void updateButtonStatus(final String buttonsString, final int cursorPos) {
            if (isDetached()) {
                return;
            }
            WEditorFragment.this.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateButtonStates(buttonsString);
                    // The cursor correction only runs below KitKat; newer versions only update the
                    // toolbar.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        checkCursor(cursorPos);
                    }
                }

                // Moves a collapsed cursor that sits before the position the script reported to
                // the end of the editable text; for example with pos 10 and the cursor at 4 in 30
                // characters it moves to 30, while a range selection is left alone.
                private void checkCursor(int pos) {
                    // moves a collapsed cursor that lies before the given position to the end
                    if (editorView == null
                            || editorView.inputConnection == null
                            || editorView.inputConnection.getEditable() == null) return;
                    int length = editorView.inputConnection.getEditable().length();
                    int selStartPos = Selection.getSelectionStart(editorView.inputConnection.getEditable());
                    int selEndPos = Selection.getSelectionEnd(editorView.inputConnection.getEditable());
                    if (selStartPos == selEndPos && selStartPos < pos) {
                        Log.d(TAG, "Adjust the position from {} to {}", selStartPos, length);
                        editorView.inputConnection.setSelection(length, length);
                    }
                }
            });
        }

    }

    //-------------------------------------------------------
    // EditorWebViewClient
    //-------------------------------------------------------

    class EditorWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Each load error is shown to the user as a short toast with the WebView's
            // description.
            Toast.makeText(view.getContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reads editor.js line by line, keeping line breaks, and runs it as one javascript:
            // URL; if reading fails the error is logged and mx_editor.init is still called.
            InputStream inputStream = null;
            BufferedReader br = null;

            // load the editor script
            StringBuilder buf = new StringBuilder();
            try {
                inputStream = view.getContext().getAssets().open("editor.js");
                br = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = br.readLine()) != null) {
                    buf.append(line);
                    buf.append("\n");
                }

                view.loadUrl("javascript:" + buf.toString());
            } catch (IOException e) {
                Log.e(TAG, "Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onPageFinished()", e);
                }
            }
            // init runs after the script load in the same callback, so it needs the script to have
            // defined mx_editor first.
            view.loadUrl("javascript:mx_editor.init();");
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels every navigation request, so tapping a link in the note never
            // leaves the editor page.
            return true;
        }
    }

    // extract text content from HTML
    private String extractText(String html) {
        // jsoup's text() joins the visible text of the whole document with tags removed; used for
        // change checks and file names.
        Document doc = Jsoup.parse(html);
        return doc.text();
    }

    private String stripBodyEditable(String html) {
        // Only the exact attribute spelling is replaced; any other form of the body tag is written
        // as is.
        return html.replace("<body contenteditable=\"true\">", "<body>");
    }

    private String addWebDocMarker(String html) {
        String MARKER = "<!--WEBDOCFORMOXTRA-->";

        // The marker is prepended once; HTML that already contains it anywhere is returned
        // unchanged.
        if (html.indexOf(MARKER) == -1) {
            html = MARKER + html;
        }
        return html;
    }

    private String buildFileName(String html) {
        // A title is used as the name, keeping an existing suffix case-insensitively: Plan.HTML
        // stays, Plan becomes Plan.html. Without a title the name comes from the first body node
        // with non-blank text, trimmed and cut to 50 characters, or else from Note plus a
        // yyyyMMddHHmmss timestamp.
        String suffix = ".html";
        String cacheName = this.getTitle();
        if (!TextUtils.isEmpty(cacheName)) {
            if (cacheName.toLowerCase().endsWith(suffix))
                return cacheName;
            else
                return cacheName + suffix;
        } else {
            Document doc = Jsoup.parse(html);
            List<Node> elements = doc.body().childNodes();
            boolean bFound = false;
            for (Node e : elements) /// grab the first node with text
            {
                // Nodes whose text is blank after trimming, such as empty paragraphs, are skipped
                // and the loop moves on.
                if (!TextUtils.isEmpty(e.toString())) {
                    cacheName = extractText(e.toString());
                    if (cacheName == null || TextUtils.isEmpty(cacheName.trim())) {
                        continue;
                    }
                    cacheName = cacheName.trim();
                    bFound = true;
                    if (cacheName.length() > 50) /// more than 50 characters, we just use the first 50 chars as the cache name
                    {
                        cacheName = cacheName.substring(0,50);
                    }
                    cacheName = FileNameUtil.toSafeFileName(cacheName);
                    break;
                }
            }

            if (bFound) {
                return cacheName + suffix;
            } else {
                return "Note" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".html";
            }

        }
    }

    private void saveWebDoc() {
        finishAfterSave = false;
        // The file goes into the app cache directory, so a note with the same name as an earlier
        // one overwrites it.
        File cacheFile = new File(SdkDelegate.getContext().getCacheDir(), buildFileName(getHtml()));
        FileOutputStream fos = null;
        boolean saved = false;

        try {
            fos = new FileOutputStream(cacheFile);
            // The saved HTML is stripped of its editable body attribute and marked before writing;
            // getBytes uses the platform default charset.
            fos.write(addWebDocMarker(stripBodyEditable(getHtml())).getBytes());
            saved = true;
        } catch (IOException e) {
            Log.e(TAG, "Error when saveWebDoc", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when saveWebDoc - finally", e);
                saved = false;
            }

            // The result is built in finally; if writing failed, the fragment finishes with
            // RESULT_CANCELED.
            if (!saved) {
                finishWithResult(null);
                return;
            }
            Intent result = new Intent();
            String actionType = getActionType();
            if (!TextUtils.isEmpty(actionType)) {
                // The update action copies all the launch arguments into the result; the create
                // action also queues a message for messageHandler; any other action only sets the
                // intent action.
                if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(actionType)) {
                    result.putExtras(super.getArguments());
                } else if ("com.belrazo.action.CREATE_WEB_NOTE".equals(actionType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", cacheFile.getAbsolutePath());
                    bundle.putString("file_name", org.apache.commons.io.FilenameUtils.getBaseName(cacheFile.getName()));
                    bundle.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE");

                    // The message is handled later from the handler's queue, so createWebNote runs
                    // after finishWithResult below has returned.
                    Message m = new Message();
                    m.setData(bundle);
                    messageHandler.sendMessage(m);
                }
                result.setAction(actionType);
            }
            // Both branches set the file URI and base file name; from API 24 the result also
            // grants read and write permission on that URI.
            if (Build.VERSION.SDK_INT >= 24) {
                result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                result.setData(FileUriUtil.getUri(getActivity(), cacheFile));
                result.putExtra("file_name", org.apache.commons.io.FilenameUtils.getBaseName(cacheFile.getName()));
                finishWithResult(result);
            } else {
                result.setData(FileUriUtil.getUri(getActivity(), cacheFile));
                result.putExtra("file_name", org.apache.commons.io.FilenameUtils.getBaseName(cacheFile.getName()));
                finishWithResult(result);
            }
        }
    }

    public void updateWebNote() {
        // Returns the launch arguments with the update action, under RESULT_CANCELED.
        Intent result = new Intent();
        result.putExtras(super.getArguments());
        result.setAction("com.belrazo.action.UPDATE_WEB_NOTE");
        NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_CANCELED, result);
    }


    //-- static methods

    public static void launchCreateForFlow(Context context, Fragment fragment, int requestCode, BinderFolder binderFolder, UserBoard boardObj) {
        // Starts with empty content and the flow action type; the folder and board are wrapped as
        // parcels that onCreate unwraps.
        Bundle args = new Bundle();
        String htmlString = "";
        args.putString("action_content", htmlString);
        args.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW");
        if (binderFolder != null) {
            PageItemVo parcel = new PageItemVo();
            parcel.loadFrom(binderFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(parcel));
        }
        if (boardObj != null) {
            BinderItemVo parcel = new BinderItemVo();
            parcel.loadFrom(boardObj);
            args.putParcelable("UserBinderVO", Parcels.wrap(parcel));
        }

        NavigationUtils.startFragmentForResult(context, fragment, requestCode, FragmentTypes.getActivityClass(10), WEditorFragment.class.getName(), args, "WEditorFragment");
    }

    /**
     * Builds the same arguments as the flow launcher with the live meet action type and starts the
     * same activity class.
     */
    public static void launchCreateForLiveMeet(Context context, Fragment fragment, int requestCode, BinderFolder binderFolder, UserBoard boardObj) {
        Bundle args = new Bundle();
        String htmlString = "";
        args.putString("action_content", htmlString);
        args.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET");
        if (binderFolder != null) {
            PageItemVo parcel = new PageItemVo();
            parcel.loadFrom(binderFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(parcel));
        }
        if (boardObj != null) {
            BinderItemVo parcel = new BinderItemVo();
            parcel.loadFrom(boardObj);
            args.putParcelable("UserBinderVO", Parcels.wrap(parcel));
        }


        NavigationUtils.startFragmentForResult(context, fragment, requestCode, FragmentTypes.getActivityClass(10), WEditorFragment.class.getName(), args, "WEditorFragment");
    }

    /**
     * Same arguments with the create action, the one action for which saveWebDoc asks the
     * presenter to create the note.
     */
    public static void launchCreateWebNote(Context context, Fragment fragment, int requestCode, BinderFolder binderFolder, UserBoard boardObj) {
        Bundle args = new Bundle();
        String htmlString = "";
        args.putString("action_content", htmlString);
        args.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE");
        if (binderFolder != null) {
            PageItemVo parcel = new PageItemVo();
            parcel.loadFrom(binderFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(parcel));
        }
        if (boardObj != null) {
            BinderItemVo parcel = new BinderItemVo();
            parcel.loadFrom(boardObj);
            args.putParcelable("UserBinderVO", Parcels.wrap(parcel));
        }

        NavigationUtils.startFragmentForResult(context, fragment, requestCode, FragmentTypes.getActivityClass(10), WEditorFragment.class.getName(), args, "WEditorFragment");
    }


    public static void launchUpdateWebNote(Context context, Fragment fragment, int requestCode, String title, String content, TaskItemVo task) {
        // Empty or null content returns without launching, so the update editor always opens with
        // some HTML.
        if (TextUtils.isEmpty(content)) return;

        Bundle args = new Bundle();
        args.putString("action_type", "com.belrazo.action.UPDATE_WEB_NOTE");
        args.putString("title", title);
        args.putString("action_content", content);
        if (task != null) {
            args.putParcelable("entity", Parcels.wrap(task));
        }

        NavigationUtils.startFragmentForResult(context, fragment, requestCode, FragmentTypes.getActivityClass(10), WEditorFragment.class.getName(), args, "WEditorFragment");
    }

    private String getActionType() {
        // Both getters return null when the fragment has no arguments; getTitle is also null when
        // no title was passed, as in the create launchers.
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("action_type");
    }

    private String getTitle() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("title");
    }

    public String getHtml() {
        // Never returns null, so callers can parse or compare it directly.
        if (htmlContent == null) {
            return "";
        }
        return htmlContent;
    }

    private void setHtml(String html) {
        htmlContent = html;

        // Only the save started by requestHtmlSave reloads the page, and only while the editor is
        // on screen; the reload is posted to messageHandler because saveHtml calls this from the
        // WebView's bridge thread.
        if (savingOnPause) {
            savingOnPause = false;
            if (editorView != null && editorView.isShown()) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editorView != null) {
                            String html = getHtml();
                            editorView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the fragment.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String actionType = bundle.getString("action_type");
            String filePath = bundle.getString("path");
            String filename = bundle.getString("file_name");
            // Only a create message with a presenter present creates the note, using the folder
            // from the arguments and the saved file's path and base name.
            if ("com.belrazo.action.CREATE_WEB_NOTE".equals(actionType) && webNotePresenter != null) {
                webNotePresenter.createWebNote(binderFolder, filePath, filename, 0, 0, null);
            }
        }
    };

    private void finishWithResult(Intent result) {
        // A null intent finishes with RESULT_CANCELED and any other with RESULT_OK.
        NavigationUtils.setResultAndFinishQuietly(getActivity(), result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }
}
