package com.belrazo.binder.model.entity;

/**
 * A name and value pair kept on a binder. Names that start with "API_" carry settings set through
 * the API, such as "API_MXCallFlag".
 */
public class Tag extends Entity {

    public String getName() {
        return super.getStringProperty("name");
    }

    public String getValue() {
        return super.getStringProperty("string_value");
    }
}
