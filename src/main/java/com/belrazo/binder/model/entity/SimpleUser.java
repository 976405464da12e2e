/*
 * Describes a user from fixed values given at construction instead of stored properties. The
 * shorter constructors fill the missing email, name and last field with empty strings. The
 * overridden getters return these fields or constants without reading the property store.
 */
package com.belrazo.binder.model.entity;

import java.util.UUID;

public class SimpleUser extends Member {
    private final String orgId;
    private final String uniqueId;
    private final String email;
    private final String name;
    private final String field4;

    public SimpleUser(String orgId, String uniqueId) {
        this(orgId, uniqueId, "");
    }

    public SimpleUser(String orgId, String uniqueId, String email) {
        this(orgId, uniqueId, email, "", "");
    }

    public SimpleUser(String orgId, String uniqueId,
                String email, String name, String field4) {
        this.orgId = orgId;
        this.uniqueId = uniqueId;
        this.email = email;
        this.name = name;
        this.field4 = field4;
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getGroupId() {
        return orgId;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getFirstName() {
        // The unique id stands in as the first name, paired with an empty last name.
        return uniqueId;
    }

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPicture() {
        return null;
    }

    @Override
    public void uploadPicture(PropertyCallback callback) {
        // No picture is fetched: a given callback is called at once with a fresh random UUID and a
        // null value, and a null callback makes this a no-op.
        if (callback != null) {
            callback.onStringPropertyChanged(UUID.randomUUID().toString(), null);
        }
    }

    @Override
    public boolean isTemporary() {
        return false;
    }

    @Override
    public boolean isMyself() {
        return false;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
