/*
 * Entity is the base for objects addressed inside the SDK client by a parent object id and their
 * own entity id. Subclass getters read typed values by property key through the client, optionally
 * through a per-instance cache that setCacheEnabled switches and clears. retrieveProperty sends a
 * RETRIEVE_PROPERTY request and routes its response both to the caller's listener and to every
 * callback registered through addPropertyCallback or setPropertyCallback. Equality and hash codes
 * follow the runtime class and the two ids.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;

import com.belrazo.isdk.util.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Entity {
    protected String objectId;  // the parent object id
    protected String entityId;  // the self entity id
    protected SdkApi client;

    public Entity(SdkApi client, String objectId, String entityId) {
        this.client = client;
        this.objectId = objectId;
        this.entityId = entityId;
    }

    /**
     * Chains through the two-id constructor, so the client comes from BinderSdk.getSdk() and both
     * ids start empty.
     */
    public Entity() {
        this("", "");
    }

    public Entity(String objectId, String entityId) {
        this(BinderSdk.getSdk(), objectId, entityId);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getId() {
        return entityId;
    }

    public void setId(String entityId) {
        this.entityId = entityId;
    }

    /**
     * Caching is off by default, so every getter call asks the client again.
     */
    private boolean cacheEnabled = false;
    /**
     * Holds one value per key. A key read once stays fixed until setCacheEnabled is called again.
     */
    private Map<String, Object> cache = new HashMap<>();

    protected int getIntProperty(String key) {
        int value;
        // A missing client yields 0 without asking the client or touching the cache.
        if (client == null) {
            return 0;
        }

        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                // Unboxes the Integer stored when this key was first read.
                value = (Integer) cache.get(key);
            } else {
                value = client.getPropertyIntValue(objectId, entityId, key);
                cache.put(key, value);
            }
        } else {
            value = client.getPropertyIntValue(objectId, entityId, key);
        }
        return value;
    }

    protected long getLongProperty(String key) {
        long value;
        if (client == null) {
            return 0;
        }

        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                value = (Long) cache.get(key);
            } else {
                value = client.getPropertyLongValue(objectId, entityId, key);
                cache.put(key, value);
            }
        } else {
            value = client.getPropertyLongValue(objectId, entityId, key);
        }
        return value;
    }

    /**
     * Reads the property as text and parses it. For example, "2.5" gives 2.5f, and empty text
     * gives defaultValue.
     */
    protected float getFloatProperty(String key, float defaultValue) {
        float value;
        if (client == null) {
            return defaultValue;
        }

        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                value = (Float) cache.get(key);
            } else {
                String tmp = client.getPropertyStringValue(objectId, entityId, key);
                if (StringUtils.isEmpty((CharSequence) tmp)) {
                    // Empty text returns the default without caching it, so the client is asked
                    // again on the next call.
                    return defaultValue;
                }
                // Text that is not a number makes Float.valueOf throw NumberFormatException.
                value = Float.valueOf(tmp);
                cache.put(key, value);
            }
        } else {
            String tmp = client.getPropertyStringValue(objectId, entityId, key);
            if (StringUtils.isEmpty((CharSequence) tmp)) {
                return defaultValue;
            }
            value = Float.valueOf(tmp);
        }
        return value;
    }

    protected String getStringProperty(String key) {
        String value;
        if (client == null) {
            return null;
        }

        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                value = (String) cache.get(key);
            } else {
                value = client.getPropertyStringValue(objectId, entityId, key);
                cache.put(key, value);
            }
        } else {
            value = client.getPropertyStringValue(objectId, entityId, key);
        }
        return value;
    }

    protected boolean getBooleanProperty(String key) {
        boolean value;
        if (client == null) {
            return false;
        }

        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                value = (Boolean) cache.get(key);
            } else {
                value = client.getPropertyBoolValue(objectId, entityId, key);
                cache.put(key, value);
            }
        } else {
            value = client.getPropertyBoolValue(objectId, entityId, key);
        }
        return value;
    }

    /**
     * appData becomes the request id, so listeners receive it back as the requestId of the
     * response.
     */
    protected void retrieveProperty(String property, String appData, SdkApi.CallbackListener callback) {
        if (client == null) {
            return;
        }
        Request request = new Request("RETRIEVE_PROPERTY");
        request.setRequestId(appData);
        request.setObjectId(objectId);
        request.setItemId(entityId);
        request.addParam("properties", Arrays.asList(property));
        if (callback != null) {
            // The request is marked silent only when the caller supplies its own listener.
            request.setSilent(true);
        }
        // The listener sent is either the caller's own or a wrapper that also notifies the
        // registered property callbacks.
        client.sendRequest(request, notifyPropertyCallbacks(property, callback));
    }

    /**
     * Callbacks that hear of every property this entity retrieves, besides the callback of each
     * retrieval.
     */
    private final List<PropertyCallback> propertyCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Adds a callback that hears of every property this entity retrieves from now on. Adding the
     * same callback twice has no effect.
     */
    public void addPropertyCallback(PropertyCallback callback) {
        if (callback != null && !propertyCallbacks.contains(callback)) {
            propertyCallbacks.add(callback);
        }
    }

    /**
     * Makes the callback the only one that hears of the properties this entity retrieves; null
     * removes them all.
     */
    public void setPropertyCallback(PropertyCallback callback) {
        propertyCallbacks.clear();
        addPropertyCallback(callback);
    }

    private SdkApi.CallbackListener notifyPropertyCallbacks(final String property,
                                                           final SdkApi.CallbackListener callback) {
        // With no registered callbacks, the caller's listener goes out unwrapped, even when it is
        // null.
        if (propertyCallbacks.isEmpty()) {
            return callback;
        }
        return new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (callback != null) {
                    // The per-request listener runs first, then each registered callback in the
                    // order it was added.
                    callback.onResponse(jsonResponse, requestId);
                }
                // The copy-on-write list lets callbacks be added or removed while this loop runs,
                // without disturbing the iteration.
                for (PropertyCallback propertyCallback : propertyCallbacks) {
                    new ResourcePropertyCallback(property, propertyCallback).onResponse(jsonResponse, requestId);
                }
            }
        };
    }


    /**
     * Short forms of the typed property getters, for subclasses that read plain values.
     */
    protected String getString(String key) {
        return getStringProperty(key);
    }

    protected int getInt(String key) {
        return getIntProperty(key);
    }

    protected long getLong(String key) {
        return getLongProperty(key);
    }

    protected boolean getBoolean(String key) {
        return getBooleanProperty(key);
    }

    protected ArrayList<String> getStringList(String key) {
        return getListProperty(key);
    }

    /**
     * Gets the name that stands for the entity in lists and messages.
     *
     * @return the "name" property, or null when the entity has none
     */
    public String getEntityName() {
        return getStringProperty("name");
    }

    @Override
    public String toString() {
        // Produces text of the form EntityBase{mId='<entity id>', mObjectId='<object id>'}.
        return new StringBuffer("EntityBase{")
                .append("mId='")
                .append(this.entityId)
                .append('\'')
                .append(", mObjectId='")
                .append(this.objectId)
                .append('\'')
                .append('}')
                .toString();
    }

    /**
     * The cache is cleared on both enabling and disabling, so a newly enabled cache starts empty.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        this.cache.clear();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Instances of different subclasses are never equal, even when they share both ids.
        if (obj == null || getClass() != obj.getClass())
            return false;

        Entity other = (Entity)obj;
        return new EqualsBuilder()
                .append(entityId, other.entityId)
                .append(objectId, other.objectId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(entityId)
                .append(objectId)
                .toHashCode();
    }

    public interface PropertyCallback {
        void onIntPropertyChanged(String property, int value, String appData);

        void onLongPropertyChanged(String property, long value, long sequence);

        void onStringPropertyChanged(String property, String value);
    }

    protected ArrayList<String> getListProperty(String key) {
        ArrayList<String> value;
        if (client == null) {
            return null;
        }

        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                // With caching on, every call returns the same list instance that was first
                // stored, so changes made to it by a caller persist.
                value = (ArrayList<String>) cache.get(key);
            } else {
                value = client.getPropertyStringArrayValue(objectId, entityId, key);
                cache.put(key, value);
            }
        } else {
            value = client.getPropertyStringArrayValue(objectId, entityId, key);
        }
        return value;
    }
}
