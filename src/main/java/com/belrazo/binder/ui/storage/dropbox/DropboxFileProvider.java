package com.belrazo.binder.ui.storage.dropbox;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.ui.filebrowser.DownloadException;
import com.belrazo.binder.ui.filebrowser.FileItem;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.filebrowser.LoadException;
import com.belrazo.binder.ui.filebrowser.ThumbnailException;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists, downloads and fetches thumbnails of the signed-in account's Dropbox files through the
 * Dropbox HTTP API. Every call blocks its (background) caller; a refused token is reported as
 * "INVALID_TOKEN", on which the browser asks for a new sign-in.
 */
public class DropboxFileProvider implements FileProvider {
    private static final String TAG = "DropboxFileProvider";

    private static final String API = "https://api.dropboxapi.com/2/files/";
    private static final String CONTENT = "https://content.dropboxapi.com/2/files/";
    private static final MediaType JSON = MediaType.parse("application/json");

    private final OkHttpClient client = new OkHttpClient();
    private final String token;

    DropboxFileProvider(String token) {
        this.token = token;
    }

    @Override
    public ProviderMode getMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public ProviderMode getThumbnailMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public ProviderMode getDownloadMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public void attach(Activity activity) {
    }

    @Override
    public void detach() {
    }

    /**
     * The entries of the folder ("/" is the account's top folder), following every page.
     */
    @Override
    public ArrayList<FileItem> listFiles(String path, Object extra) throws LoadException {
        if (token == null || path == null) {
            throw new LoadException("INVALID_PARAMETERS");
        }
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        try {
            JSONObject arg = new JSONObject().put("path", "/".equals(path) ? "" : path);
            JSONObject page = new JSONObject(post(API + "list_folder", arg.toString()));
            while (true) {
                JSONArray entries = page.getJSONArray("entries");
                for (int i = 0; i < entries.length(); i++) {
                    items.add(toItem(entries.getJSONObject(i)));
                }
                if (!page.optBoolean("has_more")) {
                    break;
                }
                JSONObject next = new JSONObject().put("cursor", page.getString("cursor"));
                page = new JSONObject(post(API + "list_folder/continue", next.toString()));
            }
        } catch (JSONException e) {
            throw new LoadException("ERROR");
        } catch (IOException e) {
            throw new LoadException(e.getMessage());
        }
        return items;
    }

    @Override
    public void loadThumbnail(FileItem file, String targetPath, ThumbnailListener listener) throws ThumbnailException {
        if (token == null || file == null || targetPath == null) {
            throw new ThumbnailException("INVALID_PARAMETERS");
        }
        try {
            String arg = new JSONObject().put("path", file.path).put("format", "jpeg").put("size", "w64h64").toString();
            fetch(CONTENT + "get_thumbnail", arg, targetPath, null);
        } catch (JSONException | IOException e) {
            throw new ThumbnailException(e.getMessage());
        }
    }

    @Override
    public void download(FileItem file, String targetPath, DownloadListener listener, Bundle args) throws DownloadException {
        if (token == null || file == null || targetPath == null) {
            throw new DownloadException("INVALID_PARAMETERS");
        }
        try {
            fetch(CONTENT + "download", new JSONObject().put("path", file.path).toString(), targetPath, listener);
        } catch (JSONException | IOException e) {
            throw new DownloadException(e.getMessage());
        }
    }

    private String post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url)
                .header("Authorization", "Bearer " + token)
                .post(RequestBody.create(JSON, json))
                .build();
        Response response = client.newCall(request).execute();
        try {
            check(response);
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * Writes the content that the endpoint answers for the Dropbox-API-Arg to the file, telling
     * the listener how far it got.
     */
    private void fetch(String url, String apiArg, String targetPath, DownloadListener listener) throws IOException {
        Request request = new Request.Builder().url(url)
                .header("Authorization", "Bearer " + token)
                .header("Dropbox-API-Arg", asciiJson(apiArg))
                .post(RequestBody.create(null, new byte[0]))
                .build();
        Response response = client.newCall(request).execute();
        try {
            check(response);
            long total = response.body().contentLength();
            long done = 0;
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(new File(targetPath));
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (listener != null) {
                        listener.onProgress(targetPath, done, total);
                    }
                }
            } finally {
                out.close();
            }
            if (listener != null) {
                listener.onSuccess(targetPath);
            }
        } finally {
            response.close();
        }
    }

    private static String asciiJson(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c > 0x7e) {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void check(Response response) throws IOException {
        if (response.code() == 401) {
            throw new IOException("INVALID_TOKEN");
        }
        if (!response.isSuccessful()) {
            Log.e(TAG, "request failed: {} {}", response.code(), response.message());
            throw new IOException("ERROR");
        }
    }

    private static FileItem toItem(JSONObject entry) throws JSONException {
        FileItem item = new FileItem();
        item.id = entry.optString("id");
        item.name = entry.getString("name");
        item.path = entry.getString("path_lower");
        item.isFolder = "folder".equals(entry.getString(".tag"));
        item.type = item.isFolder ? FileItem.EntryType.ENTRY_FOLDER : FileItem.EntryType.ENTRY_FILE;
        if (!item.isFolder) {
            item.size = entry.optLong("size");
            item.modifiedTime = entry.optString("client_modified");
            String extension = item.name.substring(item.name.lastIndexOf('.') + 1).toLowerCase();
            item.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            item.hasThumbnail = item.mimeType != null && item.mimeType.startsWith("image/");
            item.downloadable = true;
        }
        return item;
    }
}
