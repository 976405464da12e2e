package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * The table of host activities by screen type: the screens start their fragments in the activity
 * that their type names. The activities are looked up by class name when first asked for, so the
 * table does not tie this class to every screen package.
 */
public class FragmentTypes {
    private static final String TAG = "FragmentTypes";

    /**
     * Browses cloud and repository files, with back climbing the folder levels.
     */
    public static final int FILE_BROWSER = 2;
    /**
     * Hosts a live meet or call.
     */
    public static final int LIVE_MEET = 4;
    /**
     * Hosts a stack of fragments under an action bar.
     */
    public static final int STACK = 8;
    /**
     * Full-screen stack that may rotate, for the web clipper.
     */
    public static final int WEB_CLIP = 9;
    /**
     * Stack for the web note editor.
     */
    public static final int WEB_NOTE = 10;
    /**
     * Rings an incoming call.
     */
    public static final int INCOMING_CALL = 17;

    private static final SparseArray<String> activityNames = new SparseArray<>();
    private static final SparseArray<Class> activityClasses = new SparseArray<>();

    static {
        activityNames.put(FILE_BROWSER, "com.belrazo.binder.ui.common.MXFileBrowserActivity");
        activityNames.put(LIVE_MEET, "com.belrazo.binder.ui.meet.LiveMeetActivity");
        activityNames.put(STACK, "com.belrazo.binder.ui.common.MXStackActivity");
        activityNames.put(WEB_CLIP, "com.belrazo.binder.ui.webclip.WebClipActivity");
        activityNames.put(WEB_NOTE, "com.belrazo.binder.ui.common.MXStackActivity");
        activityNames.put(INCOMING_CALL, "com.belrazo.binder.ui.call.uc.IncomingCallActivity");
    }

    /**
     * Opens a flow from a screen that has no flow screen of its own; the application answers it.
     */
    public interface OnOpenFlowListener {
        void openFlow(Context context, Bundle args);
    }

    private FragmentTypes() {
    }

    /**
     * Throws IllegalArgumentException for a type that has no activity, e.g. 3. It never returns
     * null.
     */
    public static synchronized Class getActivityClass(int type) {
        Class cls = activityClasses.get(type);
        if (cls == null) {
            String name = activityNames.get(type);
            if (name == null) {
                throw new IllegalArgumentException(String.format("Class not found for <%d>", type));
            }
            try {
                cls = Class.forName(name, false, FragmentTypes.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(String.format("Class not found for <%d>", type), e);
            }
            activityClasses.put(type, cls);
        }
        return cls;
    }

    // ---- the same lookup under the names the screens use ----

    public static Class getFragmentClass(int type) {
        return getActivityClass(type);
    }

    public static Class getStackActivityClass(int type) {
        return getActivityClass(type);
    }

    public static Class getHostActivity(int type) {
        return getActivityClass(type);
    }

    public static Class getClassForType(int type) {
        return getActivityClass(type);
    }

    public static Class classFor(int type) {
        return getActivityClass(type);
    }

    public static Class forType(int type) {
        return getActivityClass(type);
    }

    public static Class resolve(int type) {
        return getActivityClass(type);
    }

    public static Class get(int type) {
        return getActivityClass(type);
    }

    public static Class of(int type) {
        return getActivityClass(type);
    }

    public static Class getType(int type) {
        return getActivityClass(type);
    }

    public static Class getTypeId(int type) {
        return getActivityClass(type);
    }

    public static Class getFragmentType(int type) {
        return getActivityClass(type);
    }

    public static Class getStackId(int type) {
        return getActivityClass(type);
    }

    public static Class getFragmentTag(int type) {
        return getActivityClass(type);
    }

    public static Class toRequestCode(int type) {
        return getActivityClass(type);
    }
}
