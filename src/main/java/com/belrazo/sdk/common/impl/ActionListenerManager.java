package com.belrazo.sdk.common.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the SDK objects that the host app created (controllers, sessions), so that the
 * screens can find them. An object is registered under the id of what it serves (a chat id, a
 * session id, or null for the global ones) and a name such as "ChatController".
 */
public class ActionListenerManager {

    private static final String TAG = "ActionListenerManager";

    private static volatile ActionListenerManager instance;

    private final Map<String, Object> objects = new HashMap<>();

    private ActionListenerManager() {
    }

    public static ActionListenerManager getInstance() {
        if (instance == null) {
            synchronized (ActionListenerManager.class) {
                if (instance == null) {
                    instance = new ActionListenerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the object, replacing whatever was registered under the same id and name.
     */
    public synchronized void putObject(String id, String name, Object object) {
        objects.put(keyOf(id, name), object);
    }

    /**
     * Returns the object registered under the id and name, or null when there is none.
     */
    public synchronized Object getObject(String id, String name) {
        return objects.get(keyOf(id, name));
    }

    public synchronized void removeObject(String id, String name) {
        objects.remove(keyOf(id, name));
    }

    private static String keyOf(String id, String name) {
        // A null id (the global objects) and an empty one share a key.
        return (id == null ? "" : id) + "/" + name;
    }
}
