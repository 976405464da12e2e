package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.ui.files.FileActionListener;

import java.util.List;

public class FileDisplayUtils {

    /**
     * Returns FileHelper.getFileName(resource); when that is empty, falls back to
     * the signature file name and then to the type name of the first page.
     *
     * @param resource BinderFile
     * @return String
     */
    public static String getFileDisplayName(BinderFile resource) {
        String name = FileHelper.getFileName(resource);
        if (TextUtils.isEmpty(name) && resource != null) {
            if (resource instanceof SignatureFile) {
                name = ((SignatureFile) resource).getName();
            }
            if (TextUtils.isEmpty(name)) {
                name = BinderItemUtils.getTypeName(resource.getFirstPage());
            }
        }
        return name;
    }

    /**
     * Returns FileHelper.getFileName(resource); when that is empty, falls back to
     * the type key of the first page.
     *
     * @param resource BinderFile
     * @return String
     */
    public static String getFileTitle(BinderFile resource) {
        String title = FileHelper.getFileName(resource);
        if (TextUtils.isEmpty(title) && resource != null) {
            title = BinderItemUtils.getTypeKey(resource.getFirstPage());
        }
        return title;
    }

    /**
     * True as soon as any page has at least one annotation from the listener. getAnnotations must
     * not return null.
     */
    public static boolean hasDisplayableItems(FileActionListener listener, BinderFile resource) {
        if (listener == null || resource == null) return false;
        List<BinderPage> pages = resource.fetchPages();
        if (pages != null) {
            for (BinderPage page : pages) {
                int count = listener.getAnnotations(page).size();
                if (count > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only pages, folders and documents get a name; any other entity gives "". A folder's name is
     * returned as is, even if null.
     */
    public static String getItemName(Entity item) {
        if (item == null) {
            return "";
        }
        String fileName = "";
        if (item instanceof BinderPage) {
            fileName = BinderItemUtils.getDisplayName(item);
        } else if (item instanceof BinderFolder) {
            fileName = ((BinderFolder) item).getName();
        } else if (item instanceof BinderFile) {
            fileName = ((BinderFile) item).getName();
            // An unnamed document falls back to its first page's display name, or "" when it has
            // no pages.
            if (TextUtils.isEmpty(fileName)) {
                fileName = "";
                BinderPage page = ((BinderFile) item).getFirstPage();
                if (page != null) {
                    fileName = BinderItemUtils.getDisplayName((Entity) page);
                }
            }
        }
        return fileName;
    }

    /**
     * doc must not be null.
     */
    public static boolean isSupportedFile(BinderFile doc) {
        return isSupportedNode(doc.getOriginalResource());
    }

    public static boolean isSupportedNode(Attachment node) {
        if (node != null) {
            return isSupportedType(node.getName());
        }
        return false;
    }

    /**
     * Only video extensions count as supported. The extension is lower-cased before the lookup.
     */
    private static boolean isSupportedType(String name) {
        if (name == null) {
            return false;
        }

        if (!TextUtils.isEmpty(name)) {
            // Get the file extension
            String ext = MimeTypeResolver.getExtension(name).toLowerCase();
            if (MimeTypeResolver.isVideoExtension(ext)) {
                return true;
            }
        }
        return false;
    }


    public static String getEncodedName(Entity item) {
        String name = getItemName(item);
        // A null or empty name returns "" without encoding.
        if (!TextUtils.isEmpty(name)) {
            return org.apache.commons.io.FilenameUtils.getBaseName(name);
        }
        return "";
    }

    public static String getFileName(BinderFile resource) {
        return getFileDisplayName(resource);
    }

    /**
     * The kind of a file as its extension in capitals, e.g. "PDF"; "" for a name without one.
     */
    public static String getFileExtension(BinderFile resource) {
        String name = resource == null ? null : getFileDisplayName(resource);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toUpperCase(java.util.Locale.ROOT);
    }
}
