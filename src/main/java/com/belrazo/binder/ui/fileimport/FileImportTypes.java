package com.belrazo.binder.ui.fileimport;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.ui.app.ScreenProvider;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.contract.ItemListContract;
import com.belrazo.sdk.R;

import java.util.List;
import java.util.Map;

/**
 * The file sources of the add-file panel, by type, and the rules that decide which ones a screen
 * shows: 0 upload, 10 scan, 20 photos and videos, 30 camera, 40 files on the device, 60 web note,
 * 70 note, 80 web clip, 100 contact, 110 location, 120 binder files, 130 desktop, 140-170 the
 * cloud storages that the app lists, 500 more.
 */
public final class FileImportTypes {

    static final int[] TYPES = {0, 10, 20, 30, 40, 60, 70, 80, 100, 110, 120, 130, 140, 150, 160, 170, 500};

    private FileImportTypes() {
    }

    /**
     * The photo, camera and device sources are always offered, so the user cannot switch them
     * off.
     */
    public static boolean isSelectableType(int type) {
        return type == 20 || type == 30 || type == 40;
    }

    /**
     * The app's own sources (the cloud storages), with their icons and titles; null when the app
     * lists none.
     */
    static ItemListContract getStorages() {
        ScreenProvider provider = SdkDelegate.getInstance().getMeetSdkDelegate();
        return provider == null ? null : provider.getSearchScreen();
    }

    /**
     * Icons and titles of the sources; the cloud storages' come from the app's list.
     */
    public static final class Presentation {
        private Presentation() {
        }

        public static int getIconRes(int type) {
            switch (type) {
                case 10:
                    return R.drawable.add_file_scan;
                case 20:
                    return R.drawable.add_file_photos;
                case 30:
                    return R.drawable.add_file_camera;
                case 40:
                    return R.drawable.add_file_device;
                case 60:
                    return R.drawable.add_file_web_note;
                case 70:
                    return R.drawable.add_file_note;
                case 80:
                    return R.drawable.add_file_web_clip;
                case 100:
                    return R.drawable.add_file_contact;
                case 110:
                    return R.drawable.add_file_location;
                case 120:
                    return R.drawable.add_file_binder;
                case 130:
                    return R.drawable.add_file_desktop;
                case 500:
                    return R.drawable.add_file_more;
                default:
                    ItemListContract storages = getStorages();
                    int icon = storages == null ? 0 : storages.getItemWidth(type);
                    return icon != 0 ? icon : R.drawable.add_file_upload;
            }
        }

        public static int getTitleRes(int type) {
            switch (type) {
                case 10:
                    return R.string.Scan_Document;
                case 20:
                    return R.string.Photos_and_Videos;
                case 30:
                    return R.string.Camera;
                case 40:
                    return R.string.Files_on_Device;
                case 60:
                    return R.string.Web_Note;
                case 70:
                    return R.string.Note;
                case 80:
                    return R.string.Web_Clip;
                case 100:
                    return R.string.Contact;
                case 110:
                    return R.string.Location;
                case 120:
                    return R.string.Files_in_Binder;
                case 130:
                    return R.string.Desktop;
                case 500:
                    return R.string.More;
                default:
                    ItemListContract storages = getStorages();
                    int title = storages == null ? 0 : storages.getItemHeight(type);
                    return title != 0 ? title : R.string.Upload;
            }
        }
    }

    /**
     * What the screen that opened the panel offers: notes only in a flow, the binder's files not
     * in the binder's own file list, and no note, contact or desktop sources in a meeting.
     */
    public static final class SourceFilter {
        private final String requestFrom;

        public SourceFilter(String requestFrom) {
            this.requestFrom = requestFrom;
        }

        public boolean accepts(int type) {
            switch (type) {
                case 70:
                    return "FLOW".equals(requestFrom);
                case 120:
                    return !"FILES".equals(requestFrom);
                case 100:
                case 130:
                    return !"MEET".equals(requestFrom);
                default:
                    return true;
            }
        }
    }

    /**
     * The binder's tags can switch sources off: a tag "Show_Add_File" of "0" leaves only upload.
     */
    public static final class TagFilter {
        private final Map tags;

        public TagFilter(Map tags) {
            this.tags = tags;
        }

        public boolean accepts(int type) {
            if (tags == null || !tags.containsKey("Show_Add_File")) {
                return true;
            }
            return type == 0 || !"0".equals(String.valueOf(tags.get("Show_Add_File")));
        }
    }

    /**
     * Only the known source types are shown.
     */
    public static final class TypeFilter {
        private TypeFilter() {
        }

        public static boolean accepts(int type) {
            for (int known : TYPES) {
                if (known == type) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * This product offers every source that the other filters let through.
     */
    public static final class ProductFilter {
        private ProductFilter() {
        }

        public static boolean accepts(int type) {
            return true;
        }
    }

    /**
     * Adding the binder's own files needs a binder that has files.
     */
    public static final class AvailabilityFilter {
        private AvailabilityFilter() {
        }

        public static boolean accepts(List<Attachment> resources, int type) {
            if (type == 120) {
                return resources != null && !resources.isEmpty();
            }
            return true;
        }
    }
}
