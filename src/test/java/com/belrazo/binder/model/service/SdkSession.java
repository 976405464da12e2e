package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.impl.SdkApiImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's SDK (BinderSdk) started over the SDK core stand-in, as SdkDelegate starts it, with
 * what a test needs to play the server: the ids of the subscriptions that a service opens, and
 * the core's later answers to them. Also records the calls that reach a listener.
 */
final class SdkSession {
    private SdkSession() {
    }

    static SdkApiImpl start(File cacheDir) {
        SdkApiImpl sdk = (SdkApiImpl) BinderSdk.getSdk();
        SdkConfig config = new SdkConfig();
        config.appName = "test";
        config.cachePath = cacheDir.getAbsolutePath();
        sdk.initialize(config);
        return sdk;
    }

    static Set<String> subscriptions() throws Exception {
        return new HashSet<>((Set<String>) field(SdkApiImpl.class, "subscriptions").get(BinderSdk.getSdk()));
    }

    /** The one subscription opened since {@code before} was taken. */
    static String newSubscription(Set<String> before) throws Exception {
        Set<String> now = subscriptions();
        now.removeAll(before);
        if (now.size() != 1) {
            throw new AssertionError("new subscriptions: " + now);
        }
        return now.iterator().next();
    }

    /** The core answers the request again, as the server's changes arrive. */
    static void answer(String requestId, String json) throws Exception {
        MxBinderSdkCoreWrapper core = (MxBinderSdkCoreWrapper) field(SdkApiImpl.class, "core").get(BinderSdk.getSdk());
        core.onResponse(json, requestId);
    }

    /** A listener of the given type that writes each call as "name(args)" into calls. */
    static <T> T recorder(Class<T> type, final List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                List<String> shown = new ArrayList<>();
                for (Object arg : args == null ? new Object[0] : args) {
                    shown.add(describe(arg));
                }
                calls.add(method.getName() + "(" + String.join(", ", shown) + ")");
                return null;
            }
        }));
    }

    private static String describe(Object arg) {
        if (arg instanceof List) {
            List<String> ids = new ArrayList<>();
            for (Object item : (List<?>) arg) {
                ids.add(describe(item));
            }
            return ids.toString();
        }
        if (arg instanceof com.belrazo.binder.model.entity.Entity) {
            // an entity by its id, or by its object id when it has none
            com.belrazo.binder.model.entity.Entity entity = (com.belrazo.binder.model.entity.Entity) arg;
            return entity.getId() == null || entity.getId().isEmpty() ? entity.getObjectId() : entity.getId();
        }
        return String.valueOf(arg);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
