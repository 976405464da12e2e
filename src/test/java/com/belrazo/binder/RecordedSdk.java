package com.belrazo.binder;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's SDK, in BinderSdk's place, behind a view that writes each call made on it as
 * "name[args]" and then makes it; restore() puts the SDK back.
 */
final class RecordedSdk {
    final List<String> calls = new ArrayList<>();
    final SdkApi sdk = BinderSdk.getSdk();
    private final Field field;

    RecordedSdk() throws Exception {
        field = BinderSdk.class.getDeclaredField("sdk");
        field.setAccessible(true);
        field.set(null, Proxy.newProxyInstance(SdkApi.class.getClassLoader(), new Class<?>[]{SdkApi.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    try {
                        return method.invoke(sdk, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }

    void restore() throws Exception {
        field.set(null, sdk);
    }

    /** The calls made on the method of that name. */
    List<String> callsOf(String name) {
        List<String> made = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith(name + "[")) {
                made.add(call);
            }
        }
        return made;
    }
}
