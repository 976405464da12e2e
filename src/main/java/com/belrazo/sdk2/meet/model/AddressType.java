package com.belrazo.sdk2.meet.model;

/**
 * What the peer of a call is reached at, as the call log's peer client type says: a phone number
 * through the PBX (code 10, as PBX calls are logged), or a user of the app (any other code).
 */
public enum AddressType {
    USER(0),
    PHONE(10);

    private final int code;

    AddressType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static AddressType fromCode(int code) {
        return code == PHONE.code ? PHONE : USER;
    }
}
