/*
 * Holds the process-wide SdkApi, built on first use with double-checked locking, and a plain
 * static user id. When the SDK is first built, native tracer log output is routed into the app's
 * Log: Info goes to d, Warn to w and Error to e. A level not listed in the switch is not printed.
 */
package com.belrazo.binder.model;

import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.impl.SdkApiImpl;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.util.Log;

public class BinderSdk {

    /**
     * volatile makes the fully built instance visible to threads that skip the lock at the outer
     * null check.
     */
    private static volatile SdkApi sdk;

    private static String userId;

    public static SdkApi getSdk() {
        if (sdk == null) {
            synchronized (SdkApi.class) {
                if (sdk == null) {
                    sdk = new SdkApiImpl();
                    MXTracer.setNativeLogListener(new OnNativeLogListener() {
                        @Override
                        public void onOutputLocalLog(String tag, MXLogLevel level, String message) {
                            switch (level) {
                                case Info:
                                    Log.d(tag, message);
                                    break;
                                case Warn:
                                    Log.w(tag, message);
                                    break;
                                case Error:
                                    Log.e(tag, message);
                                    break;
                            }
                        }
                    });
                }
            }
        }
        return sdk;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        BinderSdk.userId = userId;
    }

}
