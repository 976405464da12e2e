package com.belrazo.binder.model.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * File names, type icons and local copies of the files of a binder.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * The page type of a web link page.
     */
    private static final int PAGE_TYPE_URL = 60;

    private FileHelper() {
    }

    /**
     * Gets the icon for the type of a file, told by the extension of its name.
     *
     * @param file  the file, may be null
     * @param large true for the large icon of a grid or preview, false for the small one of a list
     * @return the drawable resource id; the default icon when the type is unknown
     */
    public static int getFileTypeIcon(BinderFile file, boolean large) {
        String name = getFileName(file);
        return getIconForExtension(getExtension(name), large);
    }

    /**
     * Gets the icon for a page of a file: a web link page has the link icon, any other the icon
     * of the file type.
     *
     * @param page      the page, may be null
     * @param extension the extension of the file name, may be null
     * @param large     true for the large icon
     * @return the drawable resource id
     */
    public static int getFileIcon(BinderPage page, String extension, boolean large) {
        if (page != null && page.getPageType() == PAGE_TYPE_URL) {
            return large ? R.drawable.file_type_url_large : R.drawable.file_type_url;
        }
        return getIconForExtension(extension, large);
    }

    private static int getIconForExtension(String extension, boolean large) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        switch (ext) {
            case "pdf":
                return large ? R.drawable.file_type_pdf_large : R.drawable.file_type_pdf;
            case "doc":
            case "docx":
            case "rtf":
            case "txt":
            case "pages":
                return large ? R.drawable.file_type_doc_large : R.drawable.file_type_doc;
            case "xls":
            case "xlsx":
            case "csv":
            case "numbers":
                return large ? R.drawable.file_type_xls_large : R.drawable.file_type_xls;
            case "ppt":
            case "pptx":
            case "key":
                return large ? R.drawable.file_type_ppt_large : R.drawable.file_type_ppt;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "heic":
            case "webp":
                return large ? R.drawable.file_type_image_large : R.drawable.file_type_image;
            case "mp4":
            case "mov":
            case "3gp":
            case "avi":
            case "mkv":
            case "webm":
                return large ? R.drawable.file_type_video_large : R.drawable.file_type_video;
            case "mp3":
            case "m4a":
            case "aac":
            case "wav":
            case "amr":
            case "ogg":
                return large ? R.drawable.file_type_audio_large : R.drawable.file_type_audio;
            case "zip":
            case "rar":
            case "7z":
            case "gz":
                return large ? R.drawable.file_type_zip_large : R.drawable.file_type_zip;
            case "eml":
            case "msg":
                return large ? R.drawable.file_type_eml_large : R.drawable.file_type_eml;
            case "url":
            case "html":
            case "htm":
                return large ? R.drawable.file_type_url_large : R.drawable.file_type_url;
            default:
                return large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
        }
    }

    /**
     * Gets the name of a file: the name of the resource it was uploaded from, else its own name.
     *
     * @param file the file, may be null
     * @return the name, null when the file has none
     */
    public static String getFileName(BinderFile file) {
        if (file == null) {
            return null;
        }
        Attachment resource = file.getOriginalResource();
        String name = resource != null ? resource.getName() : null;
        if (TextUtils.isEmpty(name)) {
            name = file.getName();
        }
        return name;
    }

    /**
     * Checks if a file can be opened only with a password.
     *
     * @param file the file, may be null
     * @return true if the file is password protected
     */
    public static boolean isPasswordProtected(BinderFile file) {
        return file != null && file.isPasswordProtected();
    }

    /**
     * Removes the extension from a file name: "report.final.pdf" gives "report.final". A name
     * without a dot, or whose only dot starts it, is returned as it is.
     *
     * @param name the file name, may be null
     * @return the name without its extension
     */
    public static String stripExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        int separator = name.lastIndexOf('/');
        if (dot <= 0 || dot < separator || dot == separator + 1) {
            return name;
        }
        return name.substring(0, dot);
    }

    /**
     * Gets the last part of a path, to name a file with inside a folder of the app's own.
     *
     * @param path the path or name given by another app, may be null
     * @return the last part, or null when there is none or it is "." or ".."
     */
    public static String lastPathPart(String path) {
        String name = TextUtils.isEmpty(path) ? "" : new File(path).getName();
        return name.isEmpty() || name.equals(".") || name.equals("..") ? null : name;
    }

    /**
     * Gets the local file for a path: an absolute path stands for itself, a relative one is taken
     * in the data folder.
     *
     * @param path   the path
     * @param folder the data folder of the SDK
     * @return the file
     */
    public static File toFile(String path, String folder) {
        File file = new File(path);
        if (file.isAbsolute() || TextUtils.isEmpty(folder)) {
            return file;
        }
        return new File(folder, path);
    }

    /**
     * Copies the content at a uri into a local file. When the destination is a folder, the file
     * is made in it under the content's display name, or a random name if it has none.
     *
     * @param context the context to read the content with
     * @param uri     the content
     * @param dest    the file, or the folder, to copy into
     * @return the file written, or null when the content could not be read or written
     */
    public static File copyUriToFile(Context context, Uri uri, File dest) {
        File target = dest;
        if (dest.isDirectory()) {
            String name = getDisplayName(context.getContentResolver(), uri);
            name = name == null ? null : new File(name).getName();
            target = new File(dest, TextUtils.isEmpty(name) ? UUID.randomUUID().toString() : name);
        } else if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                Log.w(TAG, "copyUriToFile(), no content at {}", uri);
                return null;
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return target;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copyUriToFile() failed", e);
            return null;
        }
    }

    private static String getDisplayName(ContentResolver resolver, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                    null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    private static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }
}
