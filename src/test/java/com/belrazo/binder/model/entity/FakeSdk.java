package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Test client: answers property reads from a map and every request with the given response, and
 * takes the place of the SDK that BinderSdk hands to the entities.
 */
class FakeSdk {
    final Map<String, Object> properties = new HashMap<>();
    String response = "{\"code\":\"RESPONSE_SUCCESS\"}";
    private SdkApi previous;

    void put(String objectId, String entityId, String key, Object value) {
        properties.put(objectId + "/" + entityId + "/" + key, value);
    }

    void install() throws Exception {
        SdkApi client = (SdkApi) Proxy.newProxyInstance(SdkApi.class.getClassLoader(),
                new Class<?>[]{SdkApi.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.startsWith("getProperty")) {
                        Object value = properties.get(args[0] + "/" + args[1] + "/" + args[2]);
                        Class<?> type = method.getReturnType();
                        if (value != null) {
                            return value;
                        }
                        return type == int.class ? 0 : type == long.class ? 0L
                                : type == boolean.class ? (Object) false : null;
                    }
                    if (name.equals("sendRequest") && args.length == 2) {
                        JsonResponse answer = new JsonResponse(response);
                        if (args[1] != null) {
                            ((SdkApi.CallbackListener) args[1]).onResponse(answer, "request");
                        }
                        return answer;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type == int.class ? 0
                            : type == long.class ? 0L : null;
                });
        Field sdk = BinderSdk.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        previous = (SdkApi) sdk.get(null);
        sdk.set(null, client);
    }

    void uninstall() throws Exception {
        Field sdk = BinderSdk.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        sdk.set(null, previous);
    }
}
