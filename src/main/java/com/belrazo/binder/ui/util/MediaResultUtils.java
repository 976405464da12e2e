package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.imagepicker.ImageResult;
import com.belrazo.binder.ui.location.PlaceInfo;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the result of a media picker or camera into the picked media, handed to the screen as a
 * message: what is {@link #MSG_MEDIA}, arg1 the kind of media and obj the media itself.
 * <p>
 * The request codes the screens start the pickers with: 2 and 7 pick pictures, 3 takes a picture,
 * 5 picks a video, 6 takes a video and 10 picks a place.
 */
public class MediaResultUtils {
    private static final String TAG = "MediaResultUtils";

    public static final int MSG_MEDIA = 1012;

    /**
     * arg1 of a taken picture; obj is an ImageInfo.
     */
    public static final int KIND_PHOTO_TAKEN = 1;
    /**
     * arg1 of picked pictures; obj is a List of ImageInfo.
     */
    public static final int KIND_PHOTOS_PICKED = 2;
    /**
     * arg1 of a picked video; obj is a VideoInfo.
     */
    public static final int KIND_VIDEO_PICKED = 4;
    /**
     * arg1 of a taken video; obj is a VideoInfo.
     */
    public static final int KIND_VIDEO_TAKEN = 5;
    /**
     * arg1 of a picked place; obj is an ImageInfo of the map snapshot.
     */
    public static final int KIND_LOCATION = 8;

    public interface ResultCallback {
        void onResult(Message message);
    }

    private MediaResultUtils() {
    }

    /**
     * Hands a successful media result to the callback. Other request codes, and cancelled or
     * empty results, are left alone.
     */
    public static void handleResult(Context context, ResultCallback callback, int requestCode, int resultCode, Intent data) {
        if (callback == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        Message message = toMessage(context, requestCode, data);
        if (message != null) {
            callback.onResult(message);
        }
    }

    static Message toMessage(Context context, int requestCode, Intent data) {
        int kind;
        Object media;
        switch (requestCode) {
            case 2:
            case 7:
                kind = KIND_PHOTOS_PICKED;
                media = pickedPhotos(context, data);
                break;
            case 3:
                kind = KIND_PHOTO_TAKEN;
                media = takenPhoto();
                break;
            case 5:
                kind = KIND_VIDEO_PICKED;
                media = video(context, data);
                break;
            case 6:
                kind = KIND_VIDEO_TAKEN;
                media = video(context, data);
                break;
            case 10:
                kind = KIND_LOCATION;
                media = place(data);
                break;
            default:
                return null;
        }
        if (media == null) {
            Log.w(TAG, "toMessage(), no media in the result of request {}", requestCode);
            return null;
        }
        Message message = Message.obtain();
        message.what = MSG_MEDIA;
        message.arg1 = kind;
        message.obj = media;
        Bundle bundle = new Bundle();
        bundle.putInt("request_code", requestCode);
        message.setData(bundle);
        return message;
    }

    private static List<MediaInfo.ImageInfo> pickedPhotos(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        List<MediaInfo.ImageInfo> photos = new ArrayList<>();
        List<String> paths = new ImageResult(data).getPaths();
        if (paths != null && !paths.isEmpty()) {
            for (String path : paths) {
                photos.add(image(path));
            }
            return photos;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String suffix = "image/gif".equals(context.getContentResolver().getType(uri)) ? ".gif" : "";
            File file = copyToCache(context, uri, "picked_" + System.nanoTime() + suffix);
            if (file != null) {
                photos.add(image(file.getAbsolutePath()));
            }
        }
        return photos.isEmpty() ? null : photos;
    }

    /**
     * The camera writes into taken_picture.jpg in the data folder; it is moved aside, so that the
     * next picture does not overwrite it before it is uploaded.
     */
    private static MediaInfo.ImageInfo takenPhoto() {
        File taken = new File(SdkDelegate.getDataFolder(), "taken_picture.jpg");
        if (!taken.isFile() || taken.length() == 0) {
            return null;
        }
        File photo = new File(SdkDelegate.getDataFolder(), "photo_" + System.currentTimeMillis() + ".jpg");
        return image(taken.renameTo(photo) ? photo.getAbsolutePath() : taken.getAbsolutePath());
    }

    private static MediaInfo.ImageInfo image(String path) {
        MediaInfo.ImageInfo info = new MediaInfo.ImageInfo();
        info.path = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        info.width = Math.max(options.outWidth, 0);
        info.height = Math.max(options.outHeight, 0);
        if (path != null && path.toLowerCase().endsWith(".gif")) {
            info.gifPath = path;
        }
        return info;
    }

    /**
     * The video stays at its uri; its size, length and two frames are read here.
     */
    private static MediaInfo.VideoInfo video(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        MediaInfo.VideoInfo info = new MediaInfo.VideoInfo();
        if ("file".equals(uri.getScheme())) {
            info.path = uri.getPath();
        } else {
            info.uri = uri;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            info.width = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                long stamp = System.currentTimeMillis();
                info.name = saveJpeg(frame, new File(context.getCacheDir(), "video_frame_" + stamp + ".jpg"));
                Bitmap small = ThumbnailUtils.extractThumbnail(frame, 160, 160);
                info.thumbnail = saveJpeg(small, new File(context.getCacheDir(), "video_thumb_" + stamp + ".jpg"));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "video(), cannot read {}", uri, e);
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "video(), release", e);
            }
        }
        return info;
    }

    /**
     * The map snapshot of the picked place, tagged with the place as "geo_location".
     */
    private static MediaInfo.ImageInfo place(Intent data) {
        PlaceInfo place = data == null ? null : (PlaceInfo) data.getSerializableExtra("place");
        if (place == null || TextUtils.isEmpty(place.getOriginalPath())) {
            return null;
        }
        MediaInfo.ImageInfo info = image(place.getOriginalPath());
        info.name = place.getThumbnailPath();
        JSONObject location = new JSONObject();
        try {
            location.put("title", place.getTitle());
            location.put("address", place.getAddress());
            location.put("latitude", place.getLatitude());
            location.put("longitude", place.getLongitude());
        } catch (JSONException e) {
            Log.w(TAG, "place()", e);
        }
        Map<String, String> tags = new HashMap<>();
        tags.put("geo_location", location.toString());
        info.attributes = tags;
        return info;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String saveJpeg(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "saveJpeg(), {}", file, e);
            return null;
        }
    }

    private static File copyToCache(Context context, Uri uri, String name) {
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "copyToCache(), {}", uri, e);
            return null;
        }
    }
}
