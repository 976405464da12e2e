/*
 * A Member with nothing added; both constructors pass straight to Member's.
 */
package com.belrazo.binder.model.entity;

public class DefaultMember extends Member {
    public DefaultMember() {}

    public DefaultMember(String objectId, String memberId) {
        super(objectId, memberId);
    }
}
