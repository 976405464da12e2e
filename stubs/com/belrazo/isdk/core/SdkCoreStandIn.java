package com.belrazo.isdk.core;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native SDK core library behind MxBinderSdkCoreWrapper's native methods, an
 * engine that talks to the service's servers and can't be had here. The host calls it in place
 * of those methods (under Robolectric through a shadow of the wrapper). It gives each
 * initialization a handle, answers every request sent under a live handle as done, in the
 * wrapper's "[code]json" form, and answers property reads with empty values. It keeps no data
 * and makes none up.
 */
public final class SdkCoreStandIn {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Set<Long> HANDLES = ConcurrentHashMap.newKeySet();

    private SdkCoreStandIn() {
    }

    /** A new non-zero handle. */
    public static long init() {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.add(handle);
        return handle;
    }

    public static void uninit(long handle) {
        HANDLES.remove(handle);
    }

    /**
     * "[10000]" (done) with a success body for a live handle, "[10002]" (error) with an error
     * body for any other.
     */
    public static String sendRequest(long handle, String requestId) {
        if (HANDLES.contains(handle)) {
            return "[" + MxBinderSdkCore.ReturnCode.RET_DONE.getCode() + "]{\"code\":\"RESPONSE_SUCCESS\"}";
        }
        return "[" + MxBinderSdkCore.ReturnCode.RET_ERROR.getCode() + "]{\"code\":\"RESPONSE_FAILED\"}";
    }

    /** The return code of calls that only change a setting: done for a live handle. */
    public static long setting(long handle) {
        return HANDLES.contains(handle) ? MxBinderSdkCore.ReturnCode.RET_DONE.getCode()
                : MxBinderSdkCore.ReturnCode.RET_INVALID.getCode();
    }

    public static String stringProperty() {
        return "";
    }

    public static String[] stringArrayProperty() {
        return new String[0];
    }
}
