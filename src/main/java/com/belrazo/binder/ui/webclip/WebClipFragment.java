/*
 * Hosts a browser whose current page the user saves into a binder, either as a URL file (bookmark
 * button) or as a screenshot of a dragged region or the whole visible page (clip button). onCreate
 * turns launch arguments into the target folder and board for a presenter that does the uploads.
 * onCreateView wires the WebView, toolbar and address field and reopens the last page kept in
 * ConfigPrefs. Clipping runs startClipSelection (adds a SelectionView overlay), then
 * onRectSelected (shows an action popup), then onClick, which captures the WebView and hands the
 * bitmap to saveBitmap. For two action types the URL or image path goes back as an activity result
 * instead.
 */
package com.belrazo.binder.ui.webclip;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.proxy.ProxyManager;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.URISyntaxException;

import org.parceler.Parcels;

public class WebClipFragment extends PresenterFragment<WebClipView> implements
        View.OnClickListener, ActionBarProvider,
        MXClipWebView.Listener, SelectionView.OnRectSelectedListener {
    private static final String TAG = "b";

    /**
     * Lets the anonymous WebChromeClient below log under this fragment's tag.
     */
    static String getLogTag() {
        return TAG;
    }

    private ViewGroup rootView;
    private MXClipWebView webView;
    private ProgressBar progressBar;
    private ImageView clipButton;
    private ImageView bookmarkButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private EditText addressField;

    private FrameLayout clipFrame;
    private SelectionView clipOverlay;

    /**
     * Last rectangle reported by the selection overlay; the snap-area action reads it and treats
     * it as being in the same coordinates as the WebView's left and top, so onRectSelected must
     * have set it first.
     */
    private Rect selectionBounds;
    /**
     * Action popup, built anew for each reported rectangle and dismissed when a new selection
     * starts, when the selection is cleared and when the view is destroyed.
     */
    private PopupWindow controlPopup;

    private WebClipView presenter;

    /**
     * Folder the page is saved into; stays null when no folder was passed at launch.
     */
    private BinderFolder binderFolder = null;

    /**
     * Opens the clipper for saving into a board and folder; each argument becomes a parcelable
     * value object only when non-null, so onCreate may find either key absent.
     */
    public static void launchInBinder(UserBoard userBoard, BinderFolder binderFolder) {
        Bundle args = new Bundle();

        if (binderFolder != null) {
            PageItemVo binderFolderVo = new PageItemVo();
            binderFolderVo.loadFrom(binderFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVo));
        }
        if (userBoard != null) {
            BinderItemVo userBinderVO = new BinderItemVo();
            userBinderVO.loadFrom(userBoard);
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }

        NavigationUtils.startStackActivity(SdkDelegate.getContext(),
                FragmentTypes.getActivityClass(9), WebClipFragment.class.getName(), args);
    }

    /**
     * Opens the clipper so its result goes back to fragment under requestCode; actionType later
     * decides, in the bookmark action and saveBitmap, whether the URL or image path is returned
     * rather than uploaded.
     */
    public static void launchForResult(Fragment fragment, int requestCode, String actionType) {
        Bundle args = new Bundle();
        args.putString("action_type", actionType);
        NavigationUtils.startFragmentForResult(SdkDelegate.getContext(), fragment, requestCode,
                FragmentTypes.getActivityClass(9), WebClipFragment.class.getName(), args, "WebClipFragment");
    }

    /**
     * Reverses launchInBinder's wrapping; with no board the presenter receives null, and its
     * create calls are then only logged and skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PageItemVo binderFolderVo = null;
        BinderItemVo binderVo = null;

        if (super.getArguments() != null) {
            binderFolderVo = (PageItemVo) Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
            if (binderFolderVo != null) {
                binderFolder = binderFolderVo.toEntity();
            }
            binderVo = (BinderItemVo) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        }

        UserBoard binder = binderVo != null ? binderVo.toEntity() : null;

        // Initialize presenter
        WebClipPresenterImpl impl = new WebClipPresenterImpl();
        this.presenter = impl;
        presenter.attachData(binder);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webclip, container, false);

        webView = (MXClipWebView)view.findViewById(R.id.webview);
        rootView = (ViewGroup)view;
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        clipButton = (ImageView)view.findViewById(R.id.btnClip);
        bookmarkButton = (ImageView)view.findViewById(R.id.btnBookmark);
        backButton = (ImageButton)view.findViewById(R.id.btnBack);
        forwardButton = (ImageButton)view.findViewById(R.id.btnForward);
        refreshButton = (ImageButton)view.findViewById(R.id.btnRefresh);
        addressField = (EditText)view.findViewById(R.id.txtAddress);
        clipFrame = (FrameLayout)view.findViewById(R.id.clipFrameLayout);

        clipButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        webView.setListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Keeps http, https and ftp navigation inside this WebView, passes other schemes to
        // external apps, and mirrors the shown URL into the address field.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d(TAG, "shouldOverrideUrlLoading, url={}, currUrl={}",
                        url, view.getUrl());

                if (url == null) {
                    return false;
                }

                // A link to the page already shown clears the cache and returns false so the
                // WebView reloads it itself, without the cache-first mode set below serving the
                // old copy.
                if (url.equalsIgnoreCase(view.getUrl())) {
                    webView.clearCache(true);
                    return false;
                }

                // Special handle for schema url (e.g. weixin://wap/pay?...)
                if (!url.startsWith("http:") && !url.startsWith("https:")
                        && !url.startsWith("ftp:")) {
                    // Pages with any other scheme are not loaded here; handleExternalUrl returns
                    // true for them.
                    return handleExternalUrl(view, url);
                }
                // Loading it explicitly and returning true keeps the navigation in this view.
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                addressField.setText(webView.getUrl());
                AppUtils.hideKeyboard(addressField.getContext(), addressField);

                // Only web URLs are stored for restoring; pages with other schemes are not saved.
                if (url.startsWith("http:") || url.startsWith("https:")
                        || url.startsWith("ftp:")) {
                    ConfigPrefs.putString("WEB_CLIP_LAST_URL", url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                addressField.setText(webView.getUrl());
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String url, String realm) {
                // The host argument (named url here) is compared with the configured proxy
                // address; on a match the proxy's name and pass answer the challenge, otherwise
                // the default handling applies.
                if (ProxyManager.getInstance().getProxy() != null
                        && TextUtils.equals(ProxyManager.getInstance().getProxy().proxy, url)) {
                    handler.proceed(ProxyManager.getInstance().getProxy().name, ProxyManager.getInstance().getProxy().pass);
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, url, realm);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            private CustomViewCallback customViewCallback;
            private View customView;

            // At 100 the bar is hidden; any lower value shows it again, so each new load makes it
            // reappear.
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(progress);
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback)
            {
                Log.d(WebClipFragment.getLogTag(), "onShowCustomView...");
                super.onShowCustomView(view, callback);
                // Only one custom view (for example full-screen video) is hosted at a time: while
                // one is shown, a new request is ended at once through its own callback.
                if (this.customViewCallback != null) {
                    callback.onCustomViewHidden();
                }
                else {
                    this.customView = view;
                    // Placed over the page in rootView at full size; onHideCustomView removes it.
                    rootView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    this.customViewCallback = callback;
                }
            }


            @Override
            public Bitmap getDefaultVideoPoster() {
                Log.i(TAG, "=======create a default bitmap, when get the default resource null on 8.0+=======");
                // Returns a blank 50 by 50 bitmap in place of the default poster.
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }

            public void onHideCustomView() {
                Log.d(WebClipFragment.getLogTag(), "onHideCustomView...");
                super.onHideCustomView();
                // Removal and the callback happen only if a view was shown; both fields are
                // cleared so a later onShowCustomView is accepted.
                if (this.customView != null) {
                    rootView.removeView(this.customView);
                    this.customView = null;
                    if (this.customViewCallback != null) {
                        this.customViewCallback.onCustomViewHidden();
                        this.customViewCallback = null;
                    }
                }
            }
        });

        if (Build.VERSION.SDK_INT >= 19) {
            // Cached resources are used even when expired, and the network only when nothing is
            // cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Restore the last url
        String url = ConfigPrefs.getString("WEB_CLIP_LAST_URL", "");
        // An empty stored value means no page was saved, and the WebView starts blank.
        if (!TextUtils.isEmpty(url)) {
            addressField.setText(url);
            Log.d(TAG, "onCreateView, load saveUrl={}", url);
            webView.loadUrl(url);
        }

        addressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String url = v.getText().toString();
                if (!(url.toLowerCase().trim()).startsWith("http")) {
                    url = "http://" + url;
                }

                Log.d(TAG, "onCreateView, onEditorAction, loadUrl={}", url);

                webView.loadUrl(url);

                AppUtils.hideKeyboard(v.getContext(), v);

                return true;
            }
        });

        addressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * One handler for the toolbar, the clip popup's buttons and the action bar's right text
     * button, dispatched on view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnBack) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.btnForward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.btnRefresh) {
            Log.d(TAG, "onClick: refresh loadUrl={}",
                    webView.getUrl());
            // Reloads through loadUrl, which does not pass through shouldOverrideUrlLoading, so
            // the cache is not cleared here.
            webView.loadUrl(webView.getUrl());
        } else if (id == R.id.btnClip) {
            Log.d(TAG, "clip now");
            startClipSelection();
        } else if (id == R.id.btnBookmark) {
            Log.d(TAG, "bookmark: " + webView.getUrl());

            // For the live-meet and flow action types the URL goes back to the caller as web_url;
            // any other launch uploads it as a URL file named from the Web_Page string.
            if (getActionType() != null && (getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET") || getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW"))) {

                Intent resultIntent = new Intent();
                resultIntent.putExtra("web_url", webView.getUrl());
                finishWithResult(resultIntent);
            } else {

                if (presenter != null) {
                    presenter.createUrlFile(webView.getUrl(), binderFolder, SdkDelegate.getString(R.string.Web_Page));
                }

                // The activity finishes right after the request is issued; the presenter reports
                // the created file later through the event bus.
                NavigationUtils.finishActivity(getActivity());
            }
        } else if (id == R.id.btnSnapArea) {
            Log.d(TAG, "Snap Area");

            // Captures what the WebView currently draws, at its on-screen size, before cutting out
            // the selection.
            int w = webView.getWidth();
            int h = webView.getHeight();
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            webView.draw(c);

            // The selection may be inverted after dragging up or left, so the smaller edge is
            // taken, and the WebView's left and top are subtracted to get bitmap coordinates; e.g.
            // WebView top 120, selection left 300, right 100, top 400, bottom 600 gives x 100, y
            // 280.
            int x = selectionBounds.left - webView.getLeft();
            if (selectionBounds.left > selectionBounds.right) {
                x = selectionBounds.right - webView.getLeft();
            }
            int y = selectionBounds.top - webView.getTop();
            if (selectionBounds.top > selectionBounds.bottom) {
                y = selectionBounds.bottom - webView.getTop();
            }
            // Rect width and height are negative for an inverted selection, hence abs; in the
            // example both are 200. createBitmap throws if this region extends past the capture.
            int clipWidth = Math.abs(selectionBounds.width());
            int clipHeight = Math.abs(selectionBounds.height());
            Bitmap clippedBitmap = Bitmap.createBitmap(bmp, x, y, clipWidth, clipHeight);
            saveBitmap(clippedBitmap);
            // saveBitmap recycles the cropped copy when it succeeds; the full capture is recycled
            // here.
            bmp.recycle();

            // On success saveBitmap has already asked the activity to finish; on failure the user
            // stays on the page, and either way the overlay and popup are removed.
            clearClipSelection();
            controlPopup.dismiss();
        }else if (id == R.id.btnSnapPage) {
            Log.d(TAG, "Snap Page");

            int w = webView.getWidth();
            int h = webView.getHeight();
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            webView.draw(c);
            
            // The full capture is saved as is; saveBitmap recycles it when it succeeds.
            saveBitmap(bmp);
            
            clearClipSelection();
            controlPopup.dismiss();
        } else if (id == R.id.btnCancel) {
            clearClipSelection();
            controlPopup.dismiss();
        } else if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    /**
     * Hides the clip and bookmark buttons while the page scrolls down and shows them otherwise;
     * called through the WebView listener.
     */
    @Override
    public void setButtonsVisible(boolean scrolldown) {
        if (scrolldown) {
            clipButton.setVisibility(View.GONE);
            bookmarkButton.setVisibility(View.GONE);
        } else {
            clipButton.setVisibility(View.VISIBLE);
            bookmarkButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRectSelected(Rect rect) {
        Log.d(TAG, "Rect = " + rect);
        selectionBounds = rect;

        // A new popup is built for every reported rectangle.
        controlPopup = new PopupWindow(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_clip_control,null);

        controlPopup.setContentView(view);
        controlPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        controlPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Transparent background; not focusable and not outside-touchable, so it does not take
        // input away from the page and overlay.
        controlPopup.setBackgroundDrawable(new ColorDrawable(0));
        controlPopup.setOutsideTouchable(false);
        controlPopup.setFocusable(false);

        // Measured with unspecified specs to learn its natural size before it is positioned.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Centred horizontally on the selection: left 100, right 500 and width 200 give x 200.
        // Vertically it sits half a handle above the top edge but never less than half its own
        // height from the top, e.g. top 10, handle 40, popup height 60 gives y 30.
        int x = (rect.right + rect.left - view.getMeasuredWidth()) / 2;
        int y = rect.top - clipOverlay.handleHeight / 2;
        if (y < view.getMeasuredHeight() / 2) {
            y = view.getMeasuredHeight() / 2;
        }
        controlPopup.showAtLocation(webView, Gravity.TOP | Gravity.LEFT, x, y);
        // Routes the popup's buttons to onClick.
        view.findViewById(R.id.btnSnapArea).setOnClickListener(this);
        view.findViewById(R.id.btnSnapPage).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        // Multiplying by black zeroes the arrow's colour channels and the added colour replaces
        // them, tinting it background_dark while its alpha is kept.
        LightingColorFilter lighting = new LightingColorFilter(
                Color.BLACK, SdkDelegate.getColor(android.R.color.background_dark));
        arrow.setColorFilter(lighting);
    }

    /**
     * Hides any shown popup when the overlay reports that a new selection is starting.
     */
    @Override
    public void onSelectionStart() {
        if (controlPopup != null && controlPopup.isShowing()) {
            controlPopup.dismiss();
        }
    }

    /**
     * Dismisses the popup so it does not stay shown after the fragment's views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (controlPopup != null && controlPopup.isShowing()) {
            controlPopup.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the WebView before the fragment is destroyed.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Replaces any previous overlay, covers clipFrame with a new SelectionView limited to the
     * WebView's bounds within its parent, and registers this fragment for its callbacks.
     */
    private void startClipSelection() {
        clearClipSelection();
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        clipOverlay = new SelectionView(getActivity());
        clipFrame.addView(clipOverlay, layout);
        clipOverlay.setOnRectSelectedListener(this);

        Rect bounds = new Rect(webView.getLeft(), webView.getTop(),
                webView.getRight(), webView.getBottom());
        clipOverlay.setBounds(bounds);
        clipOverlay.createHandles();
    }

    /**
     * No-op without an overlay; otherwise dismisses the popup and removes the overlay so the next
     * clip starts fresh.
     */
    private void clearClipSelection() {
        if (clipOverlay != null) {
            if (controlPopup != null && controlPopup.isShowing()) {
                controlPopup.dismiss();
            }

            clipFrame.removeView(clipOverlay);
            clipOverlay = null;
        }
    }

    /**
     * Writes the full image and a thumbnail; if either path is empty an error toast is shown and
     * the clipper stays open.
     */
    private void saveBitmap(Bitmap bmp) {
        String imagePath = BitmapUtils.saveToFile(bmp, false);
        String thumbPath = BitmapUtils.saveThumbnail(bmp);

        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(thumbPath)) {
            Log.e(TAG, "Can't process the bitmap for webclip.");
            Toast.makeText(getActivity(), R.string.Error, Toast.LENGTH_LONG).show();
            return;
        }

        // For the live-meet and flow action types only the image path is returned, as
        // web_clip_path; the thumbnail is not passed on.
        if (getActionType() != null && (getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET") || getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW"))) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("web_clip_path", imagePath);
            bmp.recycle();
            finishWithResult(resultIntent);

        } else {

            if (presenter != null) {
                // The saved file's dimensions are read back and sent with the thumbnail; name and
                // task id are left null.
                Pair<Integer, Integer> size = ImageUtils.getImageSize(imagePath);
                presenter.createImageFile(binderFolder, imagePath, null, size.first, size.second, thumbPath, null);
            }

            bmp.recycle();
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean restore) {
        // Title from the web string, no left button, and a Cancel right text button handled in
        // onClick.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                String webClip = getString(R.string.web);
                actionBarView.showRightTextButton(R.string.Cancel);
                actionBarView.hideLeftButton();
                actionBarView.setTitle(webClip);
            }
        };
    }

    /**
     * Null when there are no arguments or when launched through launchInBinder, which sets no
     * action type.
     */
    private String getActionType() {
        return (super.getArguments() == null) ? null : super.getArguments().getString("action_type");
    }

    private void finishWithResult(Intent resultIntent) {
        // Result code -1 (RESULT_OK) with a non-null intent, 0 (RESULT_CANCELED) otherwise.
        NavigationUtils.setResultAndFinishQuietly(getActivity(), resultIntent != null
                ? -1 : 0, resultIntent);
    }

    private boolean handleExternalUrl(WebView view, String url) {

        // Anything starting with http or ftp, even without a colon, is left to the WebView by
        // returning false.
        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
            return false;
        }

        try {

            // Parses intent: URIs and plain scheme URIs alike; clearing the explicit component and
            // selector and adding the browsable category leaves the target to ordinary intent
            // matching among browsable activities.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            getContext().startActivity(intent);
        } catch (URISyntaxException e) {
            Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
        }

        // True even when parsing or launching failed, so the WebView does not try to load the URL;
        // failures are only logged.
        return true;
    }
}
