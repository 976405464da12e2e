package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The types of files by their names: extensions, mime types, and which files the app can import
 * and show.
 */
public class MimeTypeResolver {
    private static final String TAG = "MimeTypeResolver";

    private static final Set<String> IMAGE = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "tif", "tiff"));
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
            "mp4", "mov", "m4v", "3gp", "avi", "mkv", "webm", "wmv"));
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "amr", "ogg"));
    private static final Set<String> DOCUMENT = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "csv", "odt",
            "ods", "odp", "pages", "numbers", "key", "html", "htm"));

    private MimeTypeResolver() {
    }

    /**
     * The extension of the file name without the dot, such as "pdf" for "a.b.pdf"; "" for a name
     * without one.
     */
    public static String getExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String file = name.substring(name.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        return dot < 0 || dot == file.length() - 1 ? "" : file.substring(dot + 1);
    }

    /**
     * The mime type of the file name or path, such as "application/pdf"; null when unknown.
     */
    public static String getMimeType(String name) {
        String extension = getExtension(name).toLowerCase(Locale.US);
        return extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean isImageExtension(String extension) {
        return extension != null && IMAGE.contains(extension.toLowerCase(Locale.US));
    }

    public static boolean isVideoExtension(String extension) {
        return extension != null && VIDEO.contains(extension.toLowerCase(Locale.US));
    }

    /**
     * Whether the file name is of a document, such as a PDF, an office file or a text.
     */
    public static boolean isDocumentFile(String name) {
        return DOCUMENT.contains(getExtension(name).toLowerCase(Locale.US));
    }

    /**
     * Whether the app shows files of the extension: documents, pictures, videos and sound.
     */
    public static boolean isSupported(String extension) {
        if (extension == null) {
            return false;
        }
        String ext = extension.toLowerCase(Locale.US);
        return DOCUMENT.contains(ext) || IMAGE.contains(ext) || VIDEO.contains(ext) || AUDIO.contains(ext);
    }

    public static boolean isSupportedMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
        return isSupported(extension) || mimeType.startsWith("image/") || mimeType.startsWith("video/")
                || mimeType.startsWith("audio/") || mimeType.startsWith("text/");
    }
}
