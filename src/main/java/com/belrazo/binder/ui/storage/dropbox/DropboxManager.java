package com.belrazo.binder.ui.storage.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.filebrowser.AuthManager;
import com.belrazo.binder.ui.filebrowser.CloudFileBrowserFragment;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in Dropbox account of the file browser: its access token, kept in the app's
 * preferences so that a later import goes straight to the files, and the provider that lists and
 * downloads them.
 */
public class DropboxManager implements AuthManager.AuthProvider {
    private static final String TAG = "DropboxManager";

    static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    private static final String TOKEN_URL = "https://api.dropboxapi.com/oauth2/token";
    private static final String PREFS = "dropbox";
    private static final String KEY_TOKEN = "access_token";

    private static volatile DropboxManager instance;

    private final OkHttpClient client = new OkHttpClient();

    public static DropboxManager getInstance() {
        if (instance == null) {
            synchronized (DropboxManager.class) {
                if (instance == null) {
                    instance = new DropboxManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return SdkDelegate.getPrefs(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return getAccessToken() != null;
    }

    String getAccessToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    void setAccessToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * Trades the code of the sign-in page for an access token, which is kept; the callback hears
     * on the main thread.
     */
    void requestToken(String code, final ApiCallbacks.Callback<String> callback) {
        Request request = new Request.Builder().url(TOKEN_URL)
                .post(new FormBody.Builder()
                        .add("code", code)
                        .add("grant_type", "authorization_code")
                        .add("client_id", APP_KEY)
                        .add("client_secret", APP_SECRET)
                        .build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "requestToken failed: {}", e.getMessage());
                deliver(callback, null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                String token = null;
                if (response.isSuccessful()) {
                    try {
                        token = new JSONObject(body).getString("access_token");
                    } catch (JSONException e) {
                        Log.e(TAG, "requestToken: no token in {}", body);
                    }
                }
                if (token != null) {
                    setAccessToken(token);
                }
                deliver(callback, token, body);
            }
        });
    }

    private static void deliver(final ApiCallbacks.Callback<String> callback, final String token, final String error) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    callback.onCompleted(token);
                } else {
                    callback.onError(0, error);
                }
            }
        });
    }

    @Override
    public FileProvider createFileProvider(CloudFileBrowserFragment client) {
        return new DropboxFileProvider(getAccessToken());
    }

    /**
     * Signs out: the token is dropped and the browser closes.
     */
    @Override
    public void authorize(Activity activity) {
        setAccessToken(null);
        NavigationUtils.finishActivity(activity);
    }

    /**
     * The token is no longer valid: it is dropped and the sign-in screen opens again, for the
     * same download folder and caller.
     */
    @Override
    public void showAuthDialog(FragmentManager fragmentManager, Context context, String initCallback, String requestFrom) {
        setAccessToken(null);
        Bundle args = new Bundle();
        args.putString("downloads", initCallback);
        args.putString("REQUEST_FROM", requestFrom);
        NavigationUtils.startStackActivity(context, FragmentTypes.getActivityClass(2),
                DropboxAuthFragment.class.getName(), args);
    }

    @Override
    public int getSignOutTextRes() {
        return R.string.Sign_Out;
    }

    /**
     * The name the browser shows above the account's top folder.
     */
    @Override
    public String getRootPath() {
        return SdkDelegate.getString(R.string.Dropbox);
    }
}
