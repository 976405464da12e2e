package app.network;

import android.os.Build;

import com.belrazo.binder.ui.app.SdkDelegate;

/**
 * What the requests tell the server of this device and app.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * @return the Android API level of the device
     */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * @return the app's package name, which keys its reports, or null before the app is set up
     */
    public static String getAppKey() {
        return SdkDelegate.isInitialized() ? SdkDelegate.getPackageName() : null;
    }
}
