package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.sdk.R;

/**
 * The names that files, pages and folders go by in messages.
 */
public class EntityNameUtils {
    private static final String TAG = "EntityNameUtils";

    private EntityNameUtils() {
    }

    /**
     * A file's name as uploaded, or the name of a page, a folder or any other entity; null for
     * none.
     */
    public static String getDisplayName(Entity entity) {
        if (entity instanceof BinderFile) {
            return ((BinderFile) entity).getDisplayName();
        } else if (entity instanceof SignatureFile) {
            return ((SignatureFile) entity).getName();
        } else if (entity instanceof BinderPage) {
            return ((BinderPage) entity).getName();
        } else if (entity instanceof BinderFolder) {
            return ((BinderFolder) entity).getName();
        }
        return entity == null ? null : entity.getEntityName();
    }

    /**
     * What kind of page it is, such as "Whiteboard" or "Video File", for a page without a name.
     */
    public static String getTypeName(BinderPage page) {
        if (page == null) {
            return "";
        }
        switch (page.getPageType()) {
            case 0:
                return SdkDelegate.getString(R.string.Whiteboard);
            case 10:
            case 80:
                return SdkDelegate.getString(R.string.Image_File);
            case 20:
                return SdkDelegate.getString(R.string.Note);
            case 30:
            case 70:
                return SdkDelegate.getString(R.string.Video_File);
            case 60:
                return SdkDelegate.getString(R.string.Web_Page);
            case 90:
                return SdkDelegate.getString(R.string.Location);
            default:
                return SdkDelegate.getString(R.string.PDF_File);
        }
    }
}
