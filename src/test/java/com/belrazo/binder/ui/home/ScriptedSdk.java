package com.belrazo.binder.ui.home;

import android.support.v4.content.FileProvider;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.core.subscription.SubscriptionRepository;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the server for the screens' tests: takes the place of the SDK that BinderSdk hands to the
 * services, answers each request with the body set for its type (a plain success otherwise), and
 * keeps the requests sent. The signed-in user is "me".
 */
public final class ScriptedSdk {
    public static final String SUCCESS = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{}}";

    public final List<Request> sent = new ArrayList<>();
    private final Map<String, String> answers = new HashMap<>();
    /** Answers by type and a text that the request holds: {type, text, body}. */
    private final List<String[]> answersHolding = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    private final Map<String, SdkApi.DetailedResponseListener> subscribers = new HashMap<>();
    private final List<String> answeredAtOnce = new ArrayList<>();
    private SdkApi previous;

    /** Answers requests of the type with the body, e.g. an error or data. */
    public ScriptedSdk answer(String type, String body) {
        answers.put(type, body);
        return this;
    }

    /** Answers requests of the type whose content holds the text (a page's id, say) with the body, before the type's own answer. */
    public ScriptedSdk answer(String type, String containing, String body) {
        answersHolding.add(new String[]{type, containing, body});
        return this;
    }

    /** A property of an entity, read as objectId/entityId/key. */
    public ScriptedSdk property(String objectId, String entityId, String key, Object value) {
        properties.put(objectId + "/" + entityId + "/" + key, value);
        return this;
    }

    public List<String> types() {
        List<String> types = new ArrayList<>();
        for (Request request : sent) {
            types.add(request.getType());
        }
        return types;
    }

    /**
     * Subscriptions of the type get their first answer as soon as they are sent, as the SDK core
     * answers them (SdkCoreStandIn answers every request at once).
     */
    public ScriptedSdk answerAtOnce(String type) {
        answeredAtOnce.add(type);
        return this;
    }

    /** The server answers the last subscription of the type again, as its changes arrive. */
    public void push(String type, String body) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            Request request = sent.get(i);
            if (request.getType().equals(type)) {
                subscribers.get(request.getRequestId()).onResponse(new JsonResponse(body), request.getRequestId());
                return;
            }
        }
        throw new AssertionError("no " + type + " in " + types());
    }

    /** The last request of the type whose content holds the text (a subscription's property, say). */
    public Request last(String type, String containing) {
        Request found = null;
        for (Request request : sent) {
            if (request.getType().equals(type) && request.toJson().toString().contains(containing)) {
                found = request;
            }
        }
        return found;
    }

    /** The server's answer to a subscription: its first one, or a change that it pushes later. */
    public void answer(Request subscription, String body, boolean pushed) {
        SdkApi.DetailedResponseListener listener = subscribers.get(subscription.getRequestId());
        if (pushed) {
            listener.onResponse(new JsonResponse(body), subscription.getRequestId());
        } else {
            listener.onDetailedResponse(new JsonResponse(body), subscription.getRequestId());
        }
    }

    /** The server's first answer to the last subscription of the type. */
    public void answerSubscription(String type, String body) {
        Request request = sent.get(types().lastIndexOf(type));
        subscribers.get(request.getRequestId()).onDetailedResponse(new JsonResponse(body), request.getRequestId());
    }

    private String answerFor(Request request) {
        for (String[] answer : answersHolding) {
            if (answer[0].equals(request.getType()) && request.toJson().toString().contains(answer[1])) {
                return answer[2];
            }
        }
        return answers.containsKey(request.getType()) ? answers.get(request.getType()) : SUCCESS;
    }

    public ScriptedSdk install() throws Exception {
        SdkApi client = (SdkApi) Proxy.newProxyInstance(SdkApi.class.getClassLoader(),
                new Class<?>[]{SdkApi.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    Class<?> type = method.getReturnType();
                    if (name.equals("getUserId")) {
                        return "me";
                    }
                    if (name.startsWith("getProperty")) {
                        Object value = properties.get(args[0] + "/" + args[1] + "/" + args[2]);
                        if (value != null) {
                            return value;
                        }
                    } else if (name.equals("sendRequestWithCallback")) {
                        // a subscription: its answers reach this listener under the request id
                        subscribers.put((String) args[0], (SdkApi.DetailedResponseListener) args[1]);
                    } else if (name.equals("sendRequest") && args.length == 1 && args[0] instanceof Request) {
                        Request request = (Request) args[0];
                        sent.add(request);
                        SdkApi.DetailedResponseListener listener = subscribers.get(request.getRequestId());
                        if (listener != null) {
                            listener.onDetailedResponse(new JsonResponse(answerFor(request)), request.getRequestId());
                        }
                    } else if (name.startsWith("sendRequest") && args.length == 2 && args[0] instanceof Request) {
                        Request request = (Request) args[0];
                        sent.add(request);
                        JsonResponse response = new JsonResponse(answerFor(request));
                        if (args[1] != null) {
                            ((SdkApi.CallbackListener) args[1]).onResponse(response, request.getRequestId());
                        } else if (answeredAtOnce.contains(request.getType()) && subscribers.containsKey(request.getRequestId())) {
                            subscribers.get(request.getRequestId()).onDetailedResponse(response, request.getRequestId());
                        }
                        return response;
                    }
                    return type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                            : type == long.class ? (Object) 0L : type == String.class ? "" : null;
                });
        Field sdk = BinderSdk.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        previous = (SdkApi) sdk.get(null);
        sdk.set(null, client);
        // the signed-in user's profile is kept by a singleton that holds the SDK it was made with
        MyProfileInteractorImpl.getInstance().startUpgrade();
        // a new one subscribes to the user at once; the tests look at what comes after
        MyProfileInteractorImpl.getInstance();
        forgetOrgSettings();
        sent.clear();
        return this;
    }

    public void uninstall() throws Exception {
        Field sdk = BinderSdk.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        MyProfileInteractorImpl.getInstance().startUpgrade();
        sdk.set(null, previous);
        // the subscriptions that the screens listed from this server go with it
        Field repository = SubscriptionRepository.class.getDeclaredField("instance");
        repository.setAccessible(true);
        repository.set(null, null);
        // as do the folders that the file provider shares: each test's app has folders of its own
        Field sharedFolders = FileProvider.class.getDeclaredField("sCache");
        sharedFolders.setAccessible(true);
        ((Map<?, ?>) sharedFolders.get(null)).clear();
        forgetOrgSettings();
    }

    /** The organization's settings are kept by a singleton in a store that holds the SDK it was made with. */
    private static void forgetOrgSettings() throws Exception {
        Field store = CoverLoader.class.getDeclaredField("settingStore");
        store.setAccessible(true);
        store.set(CoverLoader.getInstance(), null);
    }

    /** A view of the given interface that writes each call as "name(args)" into calls. */
    public static <T> T recorder(Class<T> type, final List<String> calls) {
        return recorder(type, calls, new ArrayList<Object[]>());
    }

    /** As above, also keeping each call's arguments in received. */
    public static <T> T recorder(Class<T> type, final List<String> calls, final List<Object[]> received) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            received.add(args == null ? new Object[0] : args);
            List<String> shown = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                shown.add(String.valueOf(arg));
            }
            calls.add(method.getName() + "(" + String.join(", ", shown) + ")");
            Class<?> ret = method.getReturnType();
            return ret == boolean.class ? (Object) false : ret == int.class ? (Object) 0 : null;
        }));
    }
}
